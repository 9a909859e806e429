/*
 * Builds a button through the component factory inside a panel on a popup scene over the lobby,
 * then feeds raw touch events to the engine. A press switches the button to its second tile, and a
 * release inside it restores the first tile and fires the click handler once. Taps outside it, a
 * press dragged off before release, and any tap once it is disabled add no clicks.
 */
package com.core.engine.controls;

import static org.junit.Assert.assertEquals;

import com.core.AppTest;
import com.core.R;
import com.core.engine.activities.StartActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.junit.Test;

public class ComponentFactoryTest extends AppTest {

    @Test
    public void aButtonAlignedInItsParentClicksOnATapAtItsPlaceOnly() {
        StartActivity lobby = startLobby();
        Scene popup = new Scene();
        lobby.getTopScene().setChildScene(popup, false, true, true);
        Rectangle panel = new Rectangle(100, 60, 400, 300, lobby.getVertexBufferObjectManager());
        popup.attachChild(panel);
        AtomicInteger clicks = new AtomicInteger();
        ButtonSprite button = lobby.getComponentFactory().createButton(popup, panel, new int[] {1, 2}, R.drawable.button_yes,
                HorizontalAlignment.Right, 20, VerticalAlignment.Bottom, 10, (b, x, y) -> clicks.incrementAndGet());

        // button_yes is 140x100 in two tiles, so the button is 140x50, its middle at 100+400-20-70, 60+300-10-25.
        assertEquals(140, button.getWidth(), 0);
        assertEquals(50, button.getHeight(), 0);
        float x = 410, y = 325;
        lobby.getEngine().onTouch(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        assertEquals(1, button.getCurrentTileIndex());
        lobby.getEngine().onTouch(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        assertEquals(0, button.getCurrentTileIndex());
        assertEquals(1, clicks.get());

        // The button spans 340..480 across and 300..350 down, so x+75 = 485 lands right of it and
        // y-30 = 295 lands above it.
        tap(lobby, x + 75, y);
        tap(lobby, x, y - 30);
        lobby.getEngine().onTouch(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        // The press starts on the button but is released 100 to the right, past its 70 half width,
        // so it must not click.
        lobby.getEngine().onTouch(TouchEvent.obtain(x + 100, y, TouchEvent.ACTION_MOVE));
        lobby.getEngine().onTouch(TouchEvent.obtain(x + 100, y, TouchEvent.ACTION_UP));
        button.setEnabled(false);
        tap(lobby, x, y);
        assertEquals(1, clicks.get());
    }
}
