/*
 * Adds a key to the shared static key count when a winning special symbol is handled (the count
 * stops growing at 9), then shows the keys over the main field. On the update thread it attaches
 * the "superkey" background, draws one "key" sprite per counted key, and blinks the newest one.
 * When the blinking ends, the background is removed and the listener is told.
 */
package com.core.games.garage.bonus.handler;

import com.core.engine.activities.SlotActivity;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.garage.data.GarageDataSource;
import com.core.games.interfaces.ISpecialSymbolHandler;
import com.core.games.interfaces.data.ISlotsDataSource;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.LoopModifier;

public class GarageBonusSpecialSymbolHandler implements ISpecialSymbolHandler {

    /**
     * Blink cycles for the newest key. Each cycle is a 0.1 s hide, a 0.1 s show and a 0.4 s pause,
     * so 5 cycles last about 3 s.
     */
    private final static int LOOP_COUNT = 5;

    @Override
    public void handle(final SlotActivity activity, ISlotsDataSource.WinningData data, final ISpecialSymbolHandlerListener listener) {
        // Skipping the increment at 9 keeps the strip from growing beyond nine keys.
        if (GarageDataSource.getKeyCount() != 9) {
            GarageDataSource.increaseKeyCount();
        }
        activity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                Sprite superKeyBackground = activity.getGameHolder().getCustomTexture("superkey").getSprite(activity.getVertexBufferObjectManager());
                activity.getMainField().attachChild(superKeyBackground);
                TextureHolder keyHolder = activity.getGameHolder().getCustomTexture("key");
                for (int i = 0; i < GarageDataSource.getKeyCount(); i++) {
                    float x = keyHolder.getCoordinate().getX();
                    float y = keyHolder.getCoordinate().getY();
                    // Keys step 12 px along x from the key texture's position: with base x 100,
                    // three keys land at 100, 112 and 124.
                    x += i * 12;
                    Sprite key = keyHolder.getSprite(new Coordinate(x, y), activity.getVertexBufferObjectManager());
                    superKeyBackground.attachChild(key);
                    // Only the last key drawn, the newest, carries the blink and the listener that
                    // ends the display.
                    if (i == GarageDataSource.getKeyCount() - 1) {
                        AlphaModifier hideModifier = new AlphaModifier(0.1f, 1f, 0f);
                        AlphaModifier showModifier = new AlphaModifier(0.1f, 0f, 1f);
                        DelayModifier delayModifier = new DelayModifier(0.4f);
                        key.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(hideModifier, showModifier, delayModifier), LOOP_COUNT, new LoopEntityModifier.ILoopEntityModifierListener() {
                            @Override
                            public void onLoopStarted(LoopModifier<IEntity> iEntityLoopModifier, int i, int loopCount) {

                            }

                            @Override
                            public void onLoopFinished(LoopModifier<IEntity> iEntityLoopModifier, int i, int loopCount) {
                                // Treating the loop index as zero-based, index 4 is the final
                                // cycle. Detaching the background takes its key children with it.
                                if (i == LOOP_COUNT - 1) {
                                    superKeyBackground.detachSelf();
                                    if (listener != null) {
                                        listener.onFinished();
                                    }
                                }
                            }
                        }));
                    }
                }
            }
        });
    }
}
