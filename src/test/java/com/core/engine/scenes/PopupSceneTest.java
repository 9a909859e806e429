/*
 * Tests that a popup shown over a slot takes every touch until it is closed. The show helper opens
 * the reconnect popup, waits until its background is visible and the wait sprite is gone, then
 * checks that the popup is the top scene. A tap on the main field while the popup is open leaves
 * the field able to restart, so the tap never got there. Once back closes the popup, the same tap
 * reaches the field.
 */
package com.core.engine.scenes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.core.AppTest;
import com.core.R;
import com.core.engine.activities.SlotActivity;
import com.core.engine.scenes.real.RealPopupsFactory;

import org.andengine.entity.scene.Scene;
import org.junit.Test;

public class PopupSceneTest extends AppTest {

    private static SimplePopupScene show(SlotActivity slot) {
        SimplePopupScene popup = RealPopupsFactory.createReconnectPopup(slot.getComponentFactory());
        popup.showPopup();
        waitUntil("the popup", () -> popup.mBackground != null && popup.mBackground.isVisible()
                && sprites(slot, R.drawable.wait_wait).isEmpty(), 5);
        assertSame(popup, top(slot));
        return popup;
    }

    @Test
    public void aPopupTakesTheTouchesUntilBackOrItsCloseButtonClosesIt() {
        SlotActivity slot = openSlot("dolphins");
        Scene scene = slot.getEngine().getScene();

        show(slot);
        tapDrawable(slot, R.drawable.common_close);
        assertNull(scene.getChildScene());
        assertTrue(sprites(slot, R.drawable.button_reconnect).isEmpty());

        show(slot);
        tap(slot, slot.getMainField());
        assertTrue(slot.getMainField().canRestart());
        slot.onBackPressed();
        run(0.1);
        assertNull(scene.getChildScene());
        // Back with a popup open only closes the popup and leaves the activity running.
        assertFalse(slot.isFinishing());
        tap(slot, slot.getMainField());
        assertFalse(slot.getMainField().canRestart());
    }
}
