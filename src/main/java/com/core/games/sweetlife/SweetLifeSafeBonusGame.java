/*
 * A safe-style bonus round in which the player picks a door and a bear reveals a winning or losing
 * apiary behind it. A click blocks the screen, marks the door open, swaps the hint bear for a
 * waiting bear at the door and turns the game on in the data source. onReady then reads the
 * outcome and, on the update thread, replaces the door animation with apiary and bear animations.
 * After a delay, the bear's animation triggers bearHit, and the apiary's finish leads to doWin or
 * doLose. A win either unblocks the screen for the next pick or, for a super bonus, hands off to
 * the reused door bonus game after its start delay.
 */
package com.core.games.sweetlife;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.response.BonusSafeResponse;

import java.io.IOException;
import java.util.Arrays;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;

public class SweetLifeSafeBonusGame extends AbstractSafeBonusGame {

    /**
     * Asset names for the loaders; each win/lose pair is chosen in onReady by the captured isWin
     * value.
     */
    public static final String APIARY_WIN = "apiary_win";
    public static final String APIARY_LOSE = "apiary_lose";

    public static final String BEAR_BEATS_WIN = "bear_beats_win";
    public static final String BEAR_BEATS_LOSE = "bear_beats_lose";
    public static final String BEAR_BEATS_WAIT = "bear_beats_wait";
    public static final String SCORE_INFO = "scoreInfo";

    public static final String BEAR_ANIMATION = "bear_left_animation";

    /**
     * Event names passed to the activity's sound holder through playSound.
     */
    public static final String SOUND_HIT = "hit";
    public static final String SOUND_BEES = "bees";
    public static final String SOUND_WIN = "win";

    /**
     * Waiting bear shown at the picked door; it is replaced on each click and disposed in onReady
     * once the result animations are attached.
     */
    private Sprite mBearWaitSprite;
    /**
     * Stays null if loading failed, which is why showHintBear and hideHintBear check it before
     * touching mBearAnimHolder.
     */
    private SlotAnimation mBearAnimation;
    private BearAnimHolder mBearAnimHolder;
    /**
     * One instance is created with this game and reused for every super bonus; startSuperBonus
     * resets and reloads it before each show.
     */
    private SweetLifeDoorBonusGame mDoorBonusGame = new SweetLifeDoorBonusGame();

    @Override
    protected void prepare() {
        // The screen stays blocked until the runnable below has built and attached the hint bear,
        // which then unblocks it.
        blockScreen();
        super.prepare();
        LogUtil.d(SweetLifeSafeBonusGame.class, "prepare()");
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mBearAnimation = createAnimationForNameNoEx(BEAR_ANIMATION);
                mBearAnimHolder = new BearAnimHolder(mBearAnimation);
                attachChild(mBearAnimation);
                unblockScreen();
                showHintBear();
            }
        });
    }

    /**
     * Turns both checked load exceptions into a log entry plus onFail and returns null, so
     * update-thread runnables need no try/catch but must tolerate a null result.
     */
    private SlotAnimation createAnimationForNameNoEx(String name) {
        SlotAnimation slotAnimation = null;
        try {
            slotAnimation = createAnimationForName(name);
        } catch (AnimationNotFoundException e) {
            LogUtil.e(SweetLifeSafeBonusGame.class, e);
            onFail(e);
        } catch (IOException e) {
            LogUtil.e(SweetLifeSafeBonusGame.class, e);
            onFail(e);
        }
        return slotAnimation;
    }

    @Override
    protected ButtonSprite.OnClickListener getOnDoorClickListener(final BonusDoor bonusDoor, final boolean shouldAnimate, final SlotAnimation finalDoorAnimation) {
        return new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // addOpenDoor runs before the request, so a second tap on the same door while its
                // result is pending does nothing.
                if (!isDoorOpen(bonusDoor)) {
                    blockScreen();
                    addOpenDoor(bonusDoor);
                    // onReady reads these two fields later, to place the result animations and to
                    // dispose the door animation.
                    mCurrentDoor = bonusDoor;
                    mCurrentDoorAnimation = finalDoorAnimation;
                    onDoorClick();
                    getDataSource().turnOnGame();
                }
            }
        };
    }

    @Override
    protected void onDoorClick() {
        LogUtil.d(SweetLifeSafeBonusGame.class, "onDoorClick()");
        hideHintBear();
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier waiting bear is disposed first, so at most one stays attached.
                ComponentFactory.detachAndDisposeEntity(mBearWaitSprite);
                mBearWaitSprite = createAndShowImageAtDoorForName(BEAR_BEATS_WAIT);
            }
        });
    }

    private void showHintBear() {
        if (mBearAnimation != null) {
            mBearAnimHolder.showAnimation();
            // A z-index of 90 followed by sortChildren draws the bear above children with lower
            // z-index.
            mBearAnimation.setZIndex(90);
            sortChildren();
        }
    }

    private void hideHintBear() {
        if (mBearAnimation != null) {
            mBearAnimHolder.hideAnimation();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        LogUtil.d(SweetLifeSafeBonusGame.class, "onReady()");
        // Win and super-bonus state and the result are read here, before posting to the update
        // thread, so every callback below uses this pick's result even after the next pick's.
        final boolean isWin = isWin();
        final boolean isSuperBonus = isSuperBonus();
        final BonusSafeResponse result = getDataSource().getResultData();
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Create animation
                final SlotAnimation bearOpen = createAnimationAtDoorByName(isWin ? BEAR_BEATS_WIN : BEAR_BEATS_LOSE);
                final SlotAnimation apiaryOpen = createAnimationAtDoorByName(isWin ? APIARY_WIN : APIARY_LOSE);

                // hide door animation
                ComponentFactory.detachAndDisposeEntity(mCurrentDoorAnimation);
                // show animations
                attachChild(apiaryOpen);
                attachChild(bearOpen);
                // hide bear sprite if needed
                if (mBearWaitSprite != null) {
                    ComponentFactory.detachAndDisposeEntity(mBearWaitSprite);
                }

                // The bear and apiary are attached at once, but the bear only starts animating 2
                // seconds later.
                bearOpen.registerEntityModifier(new DelayModifier(2) {
                    @Override
                    protected void onModifierFinished(IEntity pItem) {
                        bearOpen.animate(new AnimationAdapter() {

                            // Makes bearHit run once per pick: frame index 9 fires it, and if the
                            // animation ends without firing it (for example an 8-frame animation
                            // whose indices never reach 9), onAnimationFinished fires it instead.
                            volatile boolean isStarted = false;

                            @Override
                            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                                LogUtil.d(SweetLifeSafeBonusGame.class, "bear open animation started isWIn=" + isWin);
                            }

                            @Override
                            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                                LogUtil.d(SweetLifeSafeBonusGame.class, "bear open animation newFrameIndex=" + pNewFrameIndex);
                                if (pNewFrameIndex >= 9 && !isStarted) {
                                    isStarted = true;
                                    bearHit(apiaryOpen, isWin, isSuperBonus, result);
                                }
                            }

                            @Override
                            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                                LogUtil.d(SweetLifeSafeBonusGame.class, "bear open animation finished isWIn=" + isWin);
                                if (!isStarted) {
                                    bearHit(apiaryOpen, isWin, isSuperBonus, result);
                                }
                                // On a win the bear is removed and the hint bear returns for the
                                // next pick; on a loss the bear keeps looping its last 3 frames at
                                // 60 ms each.
                                if (isWin) {
                                    ComponentFactory.detachAndDisposeEntity(pAnimatedSprite);
                                    showHintBear();
                                } else {
                                    repeatAnimate(pAnimatedSprite, 3, 60);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void bearHit(SlotAnimation apiaryOpen, boolean isWin, boolean isSuperBonus, BonusSafeResponse result) {
        openApiary(apiaryOpen, isWin, isSuperBonus, result);
        playSound(SOUND_HIT);
    }

    /**
     * Loops the sprite's last `duration` tiles, so the sprite needs at least that many tiles.
     * Example: 20 tiles and duration 3 give startIndex 17, endIndex 19 and durations {60, 60, 60}.
     */
    private void repeatAnimate(AnimatedSprite sprite, int duration, int probFrameDuration) {
        int endIndex = sprite.getTileCount() - 1;
        int startIndex = sprite.getTileCount() - duration;
        long[] durations = new long[duration];
        Arrays.fill(durations, probFrameDuration);
        sprite.animate(durations, startIndex, endIndex, true);
    }

    /**
     * The sound matches the outcome at the start; at the end, a loss first loops the apiary's last
     * 4 frames at 150 ms each, and both outcomes then continue to afterOpenApiary.
     */
    private void openApiary(final SlotAnimation apiaryOpen, final boolean isWin, final boolean isSuperBonus, final BonusSafeResponse result) {
        apiaryOpen.animate(new AnimationAdapter() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                LogUtil.d(SweetLifeSafeBonusGame.class, "open apiary animation started");
                playSound(isWin ? SOUND_WIN : SOUND_BEES);
            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                LogUtil.d(SweetLifeSafeBonusGame.class, "apiary open animation newFrameIndex=" + pNewFrameIndex);
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                LogUtil.d(SweetLifeSafeBonusGame.class, "open apiary animation finished");
                if (!isWin) {
                    repeatAnimate(pAnimatedSprite, 4, 150);
                }
                afterOpenApiary(isWin, isSuperBonus, result);
            }
        });
    }

    private void afterOpenApiary(boolean isWin, boolean isSuperBonus, BonusSafeResponse result) {
        LogUtil.d(SweetLifeSafeBonusGame.class, "afterOpenApiary(isWin=" + isWin + ", isSuperBonus=" + isSuperBonus + ")");
        if (isWin) {
            doWin(isSuperBonus, result);
        } else {
            doLose();
        }
    }

    private void doWin(boolean isSuperBonus, BonusSafeResponse result) {
        // The score goes to the listener first; the coefficient is then shown as a score label at
        // the current door.
        mOnGameListener.onWin(result.getScore());
        createAndShowScoreAtDoorForName(SCORE_INFO, result.getCoef());
        // For a super bonus the screen stays blocked here and is unblocked only when
        // startSuperBonus's timer fires.
        if (isSuperBonus) {
            startSuperBonus();
        } else {
            unblockScreen();
        }
    }

    private void doLose() {
        // The screen is not unblocked on this path, so no further door can be picked before the
        // scheduled close.
        scheduleClose(false, 1);
    }

    /**
     * Same handling as createAnimationForNameNoEx, but the animation is placed at the current
     * door; null on failure.
     */
    private SlotAnimation createAnimationAtDoorByName(String name) {
        try {
            return createAnimationAtDoorForName(name);
        } catch (AnimationNotFoundException e) {
            LogUtil.e(SweetLifeSafeBonusGame.class, e);
            onFail(e);
        } catch (IOException e) {
            LogUtil.e(SweetLifeSafeBonusGame.class, e);
            onFail(e);
        }
        return null;
    }

    private void startSuperBonus() {
        // After the door game's own start delay, that game is rebuilt and shown on this game's
        // scene, parent, data source and listener, then this game hides and the screen is
        // unblocked.
        registerUpdateHandler(new TimerHandler(mDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                mDoorBonusGame.reset();
                mDoorBonusGame.reload(mActivity);
                mDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
                hide();
                unblockScreen();
            }
        }));
    }

    private boolean isWin() {
        return getDataSource().getWinResult() == WinResult.Win;
    }

    private boolean isSuperBonus() {
        // The start door only counts on a win. Example: a start door of 2 with a lose result gives
        // false, and a start door of 0 gives false even on a win.
        return getDataSource().getResultData().getStartDoor() > 0 && isWin();
    }

    private void playSound(String name) {
        mActivity.getSoundHolder().playEvent(name);
    }

    @Override
    protected AbstractDoorBonusGame getDoorBonusGame() {
        // Returns the same instance that startSuperBonus shows.
        return mDoorBonusGame;
    }

    @Override
    protected String getBonusDoorTagName() {
        return "safeApiary";
    }

    @Override
    protected boolean shouldAnimateDoor() {
        return true;
    }
}
