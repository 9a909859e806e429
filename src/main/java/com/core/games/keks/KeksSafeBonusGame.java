/*
 * Runs the oven-style safe bonus round, in which a grandma animation opens the chosen oven and can
 * hand over to a KeksDoorBonusGame as a super bonus. A click swaps the static grandma for an
 * opening animation. onReady() plays that animation: at frame 4 it triggers the lock animation,
 * and when the animation ends it opens the oven. The oven reveals an item according to the win
 * result, then doWin() or doLose() finishes the round. On a win with a positive start door,
 * doWin() waits for the door game's start delay, shows that game in the same scene with the same
 * data source and listener, and hides this one. Most scene changes are posted to the update
 * thread.
 */
package com.core.games.keks;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

public class KeksSafeBonusGame extends AbstractSafeBonusGame {

    private Sprite mGrandma;
    private SlotAnimation mGrandmaOpenAnimation;
    private SlotAnimation mUnLockAnimation;
    /**
     * A single instance, reused across rounds; doWin() resets and reloads it each time before
     * showing it.
     */
    private KeksDoorBonusGame mDoorBonusGame = new KeksDoorBonusGame();

    @Override
    protected AbstractDoorBonusGame getDoorBonusGame() {
        return mDoorBonusGame;
    }

    @Override
    protected String getBonusDoorTagName() {
        return "safeOven";
    }

    @Override
    protected boolean shouldAnimateDoor() {
        // Returns false, because the opening here is played by the grandma animation and
        // openLock() instead.
        return false;
    }

    @Override
    protected void prepare() {
        super.prepare();
        mGrandma = createAndShowImageForName("grandma");
    }

    @Override
    protected void onDoorClick() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // A repeated click first removes the previous grandma animation, so only one stays
                // attached.
                if (mGrandmaOpenAnimation != null) {
                    mGrandmaOpenAnimation.detachSelf();
                }
                try {
                    mGrandmaOpenAnimation = createAnimationAtDoorForName("grandma_open");
                    mGrandmaOpenAnimation.setY(150f);
                    mGrandma.detachSelf();
                    attachChild(mGrandmaOpenAnimation);
                } catch (AnimationNotFoundException e) {
                    // Load failures here end the game through onFail(). This is why onReady() can
                    // find the animation still null.
                    onFail(e);
                } catch (IOException e) {
                    onFail(e);
                }
            }
        });
    }

    @Override
    public void onReady() {
        super.onReady();
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Without a grandma animation onDoorClick has already failed the game.
                if (mGrandmaOpenAnimation == null) {
                    return;
                }
                // The current door animation is removed so that the grandma animation stands in
                // for the door opening.
                mCurrentDoorAnimation.detachSelf();
                mGrandmaOpenAnimation.animate(new AnimationAdapter() {
                    @Override
                    public void onAnimationFrameChanged(AnimatedSprite sprite, int oldFrameIndex, int newFrameIndex) {
                        super.onAnimationFrameChanged(sprite, oldFrameIndex, newFrameIndex);
                        // Frame 4 is where the lock and its sound start, so the lock opens midway
                        // through the grandma animation rather than after it.
                        if (newFrameIndex == 4) {
                            mActivity.getSoundHolder().playEvent("open");
                            openLock();
                        }
                    }

                    @Override
                    public void onAnimationFinished(AnimatedSprite sprite) {
                        super.onAnimationFinished(sprite);
                        openOven();
                    }
                });
            }
        });
    }

    private void openLock() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ComponentFactory factory = mActivity.getComponentFactory();
                    String id = GameManager.getInstance().getCurrentHolder().getId();
                    // Placed 9 pixels right of and 20 pixels below the current door's origin. It
                    // uses the door's own open animation, loaded under the current holder's id.
                    mUnLockAnimation = factory.createAnimation(mCurrentDoor.getX() + 9, mCurrentDoor.getY() + 20, id, mCurrentDoor.getOpenAnimation());
                    attachChild(mUnLockAnimation);
                    // Detaching and re-attaching moves the grandma to the end of the child list,
                    // so it is drawn over the lock animation just added.
                    mGrandmaOpenAnimation.detachSelf();
                    attachChild(mGrandmaOpenAnimation);
                    mUnLockAnimation.animate();
                } catch (AnimationNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openOven() {
        final boolean win = getDataSource().getWinResult() == WinResult.Win;
        // A super bonus needs both a win and a start door greater than 0. A win with start door 0
        // is an ordinary win.
        final boolean isSuperBonus = getDataSource().getResultData().getStartDoor() > 0 && win;
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SlotAnimation openOvenAnimation = createAnimationAtDoorForName("open_oven");
                    attachChild(openOvenAnimation);

                    SlotAnimation itemAnimation;
                    // Item choice works as follows. A super-bonus win shows "keks", any other win
                    // picks a random animation from the "items" list, and a loss shows "lose".
                    if (win) {
                        if (isSuperBonus) {
                            itemAnimation = createAnimationAtDoorForName("keks");
                        } else {
                            itemAnimation = createRandomListAnimationAtDoor("items");
                        }
                    } else {
                        itemAnimation = createAnimationAtDoorForName("lose");
                    }
                    attachChild(itemAnimation);
                    itemAnimation.animate();
                    // The grandma is re-attached again so it stays drawn above the oven and item
                    // animations.
                    mGrandmaOpenAnimation.detachSelf();
                    attachChild(mGrandmaOpenAnimation);
                    // mUnLockAnimation is still null if openLock() never ran or failed to load,
                    // hence the check.
                    if (mUnLockAnimation != null) {
                        mUnLockAnimation.detachSelf();
                    }
                    // The round ends only after the oven has finished opening; the item animation
                    // keeps playing alongside it.
                    openOvenAnimation.animate(new AnimationAdapter() {
                        @Override
                        public void onAnimationFinished(AnimatedSprite sprite) {
                            super.onAnimationFinished(sprite);
                            if (win) {
                                doWin();
                            } else {
                                doLose();
                            }
                        }
                    });
                } catch (AnimationNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doWin() {
        // The same condition as in openOven(), read again from the data source.
        final boolean isSuperBonus = getDataSource().getResultData().getStartDoor() > 0
                && getDataSource().getWinResult().equals(WinResult.Win);

        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                unblockScreen();
                // The score is reported before any super bonus starts, so the listener hears this
                // round's win first.
                mOnGameListener.onWin(getDataSource().getResultData().getScore());
                mGrandmaOpenAnimation.detachSelf();
                attachChild(mGrandmaOpenAnimation);
                // Shows the result's coefficient at the "scoreInfo" position over the door.
                createAndShowScoreAtDoorForName("scoreInfo", getDataSource().getResultData().getCoef());
                if (isSuperBonus) {
                    // Delayed by the door game's own start delay before handing over the shared
                    // scene, parent, data source, activity and listener.
                    registerUpdateHandler(new TimerHandler(mDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {
                        @Override
                        public void onTimePassed(TimerHandler timerHandler) {
                            mDoorBonusGame.reset();
                            mDoorBonusGame.reload(mActivity);
                            mDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
                            // This round is hidden only after the door game has been shown, so the
                            // scene is never left empty between them.
                            hide();
                            unblockScreen();
                        }
                    }));
                }
            }
        });
    }

    private void doLose() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity.getSoundHolder().playEvent("lose");
                    mGrandmaOpenAnimation.detachSelf();
                    SlotAnimation grandmaLoseAnimation1 = createAnimationAtDoorForName("grandmalose");
                    // The lose animation is given a fixed size of 183 by 168 instead of the size
                    // it loads with.
                    grandmaLoseAnimation1.setWidth(183);
                    grandmaLoseAnimation1.setHeight(168);
                    attachChild(grandmaLoseAnimation1);
                    grandmaLoseAnimation1.animate(new AnimationAdapter() {
                        @Override
                        public void onAnimationFinished(AnimatedSprite sprite) {
                            super.onAnimationFinished(sprite);
                            // The close is scheduled with a loss and a three-second delay, counted
                            // from the end of the lose animation.
                            scheduleClose(false, 3f);
                        }
                    });
                    // Shows a score of "0" at the same "scoreInfo" position that doWin() uses for
                    // the coefficient.
                    attachChild(createTextAtDoor(getSpriteInfo("scoreInfo"), "0"));
                } catch (AnimationNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
