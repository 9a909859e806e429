/*
 * Runs the follow-on "super door" bonus round, in which the reveal is driven by the result in the
 * data source rather than by a player's click. prepare() adds the grandma image and two arrows,
 * then starts a repeating timer that blinks the arrows. onReady() stops that timer, removes the
 * arrows and grandma, and plays the door opening animation. When it finishes, the round either
 * plays the win animation or runs the two-step wolf sequence in lose(). In both cases a close is
 * scheduled four seconds later.
 */
package com.core.games.keks;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class KeksDoorBonusGame extends AbstractDoorBonusGame {

    @Override
    protected String getBonusDoorTagName() {
        return "superDoor";
    }

    private Sprite mGrandma;
    /**
     * Holds exactly two arrows once prepare() has run; the timer reads indexes 0 and 1, so it must
     * not be registered before then.
     */
    private List<Sprite> mArrowList = new ArrayList<Sprite>(2);
    /**
     * Fires every 0.5 seconds. The first arrow flips, and the second is then set to the inverse of
     * the first's new state. So if both start visible, after one tick the first is hidden and the
     * second shown, and from then on they alternate.
     */
    private TimerHandler mArrowTimerHandler = new TimerHandler(0.5f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            Sprite arrowSprite1 = mArrowList.get(0);
            Sprite arrowSprite2 = mArrowList.get(1);
            arrowSprite1.setVisible(!arrowSprite1.isVisible());
            arrowSprite2.setVisible(!arrowSprite1.isVisible());
        }
    });

    @Override
    protected void prepare() {
        // Set before super.prepare() so the base class already sees the new value while it
        // prepares.
        mNeedPrepareBonus = false;
        super.prepare();
        mGrandma = createAndShowImageForName("grandma");
        SpriteInfo arrowInfo = getSpriteInfo("arrow");
        // Cleared first so a repeated prepare() replaces the arrows instead of adding more; the
        // timer would otherwise keep blinking the two stale ones at indexes 0 and 1.
        mArrowList.clear();
        mArrowList.add(createAndShowImage(arrowInfo, this, new Coordinate(180, 90)));
        mArrowList.add(createAndShowImage(arrowInfo, this, new Coordinate(500, 90)));
        registerUpdateHandler(mArrowTimerHandler);
        mActivity.getSoundHolder().playEvent("superstart");
    }

    @Override
    protected void onDoorClick() {
        // do nothing
    }

    @Override
    public void onReady() {
        super.onReady();
        // The timer is unregistered before the arrows are detached, so no later tick touches
        // removed sprites.
        unregisterUpdateHandler(mArrowTimerHandler);
        mArrowList.get(0).detachSelf();
        mArrowList.get(1).detachSelf();
        try {
            // The result is read once, before the animation, and captured as final for use in the
            // callback.
            final boolean win = getDataSource().getWinResult() == WinResult.Win;
            mGrandma.detachSelf();
            final SlotAnimation open = createAnimationAtDoorForName("superdoor_open");
            attachChild(open);
            open.animate(new AnimationAdapter() {

                @Override
                public void onAnimationFinished(AnimatedSprite sprite) {
                    super.onAnimationFinished(sprite);
                    if (win) {
                        open.detachSelf();
                        mActivity.getSoundHolder().playEvent("superwin");
                        mOnGameListener.onWin(getDataSource().getResultData().getScore());
                        win();
                    } else {
                        lose(open);
                    }
                    // Runs after both branches and right after lose() returns, so the close
                    // countdown overlaps the one-second wolf sequence.
                    scheduleClose(win, 4f);
                }
            });
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void win() {
        try {
            SlotAnimation win = createAnimationAtDoorForName("superdoor_win");
            attachChild(win);
            win.animate();
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void lose(final SlotAnimation open) {
        SpriteInfo wolf1SpriteInfo = getSpriteInfo("wolf1");
        Sprite wolf1 = createAndShowImageAtDoor(wolf1SpriteInfo);
        // The first wolf moves from its configured Y shift to -200 over 0.5 seconds. When it
        // finishes, it is removed and the second wolf moves from its own shift to 200.
        wolf1.registerEntityModifier(new MoveYModifier(0.5f, wolf1SpriteInfo.getShiftY(), -200f, new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
                pItem.detachSelf();
                SpriteInfo wolf2SpriteInfo = getSpriteInfo("wolf2");
                Sprite wolf2 = createAndShowImageAtDoor(wolf2SpriteInfo);
                wolf2.registerEntityModifier(new MoveYModifier(0.5f, wolf2SpriteInfo.getShiftY(), 200f, new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        try {
                            // After the second wolf finishes, the open animation and the wolf are
                            // both replaced by the "superdoor_lose" animation.
                            mActivity.getSoundHolder().playEvent("superlose");
                            open.detachSelf();
                            SlotAnimation animation = createAnimationAtDoorForName("superdoor_lose");
                            pItem.detachSelf();
                            attachChild(animation);
                            animation.animate();
                        } catch (AnimationNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }));
            }
        }));
    }
}
