/*
 * Runs a monkey-and-rope safe bonus, with the result data choosing which scenes play. prepare
 * shows a starting monkey, and onDoorClick swaps it for a rope-pulling animation. onReady then
 * drops a prize from above. A positive coef together with either a Win result or a positive start
 * door leads to the banana path: score, eating, then a standing monkey. Any other result leads to
 * the bad-item path: boom, dizziness, then win or lose. Both paths end in startDoorBonusGame,
 * which hands the scene to the nested door game only when startDoor is positive. mIsHasHelmet
 * selects the "_h" asset variant at every step.
 */
package com.core.games.monkey.bonus;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.enums.WinResult;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class MonkeySafeBonusGame extends AbstractSafeBonusGame {

  private static final String INIT_MONKEY_NAME = "init_monkey";
  private static final String INIT_MONKEY_NAME_H = "init_monkey_h";
  private static final String EAT_BANANA_NAME = "eatBanana";
  private static final String EAT_BANANA_NAME_H = "eatBanana_h";
  private static final String PULL_ROPE_NAME = "pullTheRope";
  private static final String BANANA_NAME = "banana";
  private static final String MONKEY_NAME = "monkey";
  private static final String SCORE_INFO_NAME = "scoreInfo";
  private static final String PRE_DIZZINESS_NAME = "preDizziness";
  private static final String PRE_DIZZINESS_NAME_H = "preDizziness_h";
  private static final String BAD_THINGS_NAME = "badThings";
  private static final String DIZZINESS_NAME = "dizziness";
  private static final String DIZZINESS_NAME_H = "dizziness_h";
  private static final String SOUND_BOOM = "boom";
  private static final String ROPE_LONG_NAME = "ropeLong";
  private static final String MONKEY_NAME_H = "monkey_h";
  private static final String BUM_NAME = "bum";
  private static final String SOUND_WIN = "win";
  private static final String PULL_ROPE_NAME_H = "pullTheRope_h";

  /**
   * Created once and reused; startDoorBonusGame resets and reloads it before each show.
   */
  private MonkeyDoorBonusGame mDoorBonusGame = new MonkeyDoorBonusGame();
  private Sprite mInitMonkey;
  private IEntity mRope;
  private SlotAnimation mClickAnimation;
  /**
   * Set in prepare from hasForwardElement and again after a winning dizziness sequence from the
   * remaining lives.
   */
  private volatile boolean mIsHasHelmet = false;
  /**
   * Assigned only at the end of the eat or dizziness sequence, so it is present only when a later
   * door click runs.
   */
  private Sprite mMonkeySprite;

  @Override
  protected String getBonusDoorTagName() {
    return "safeRope";
  }

  @Override
  protected void prepare() {
    super.prepare();
    mIsHasHelmet = hasForwardElement();
    mInitMonkey = createAndShowImageForName(
        mIsHasHelmet ? INIT_MONKEY_NAME_H : INIT_MONKEY_NAME);
  }

  @Override
  protected void onDoorClick() {
    // Clears any monkey left from an earlier round and the starting monkey, so only the rope
    // animation is visible.
    if (mMonkeySprite != null && mMonkeySprite.hasParent()) {
      mMonkeySprite.detachSelf();
    }
    if (mInitMonkey != null && mInitMonkey.hasParent()) {
      mInitMonkey.detachSelf();
    }
    // mRope is assigned before the animation starts, so the frame callbacks below can use it.
    mRope = createAndShowImageAtDoorForName(ROPE_LONG_NAME);
    mClickAnimation = showAnimationAtDoorForNameOrFail(
        mIsHasHelmet ? PULL_ROPE_NAME_H : PULL_ROPE_NAME,
        new AnimationAdapter() {
          @Override
          public void onAnimationFrameChanged(AnimatedSprite animatedSprite,
                                              int frameIndex, int newFrameIndex) {
            // On frame 2 the rope is lowered 20 px over 2 units of modifier time. On frame 6 the
            // rope is removed and the puller slides 80 px right over 0.3.
            if (newFrameIndex == 2) {
              mRope.registerEntityModifier(
                  new MoveYModifier(2, mRope.getY(),
                      mRope.getY() + 20));
            }
            if (newFrameIndex == 6) {
              mRope.detachSelf();
              animatedSprite.registerEntityModifier(
                  new MoveXModifier(.3f, animatedSprite.getX(),
                      animatedSprite.getX() + 80));
            }
          }
        },
        mOnGameListener);
  }

  @Override
  protected AbstractDoorBonusGame getDoorBonusGame() {
    return mDoorBonusGame;
  }

  @Override
  public void onReady() {
    super.onReady();
    mActivity.runOnUpdateThread(new Runnable() {
      @Override
      public void run() {
        // Removes the rope in case the animation has not yet reached frame 6.
        mRope.detachSelf();
        // This 0.5 timer is registered alongside animatePrize, and the prize fall takes 1.1.
        // Eating can therefore start before the banana lands.
        registerUpdateHandler(
            new TimerHandler(
                .5f,
                new ITimerCallback() {
                  @Override
                  public void onTimePassed(TimerHandler timerHandler) {
                    boolean isWin = getDataSource().getWinResult().equals(WinResult.Win);
                    boolean isCoefNotNull = getDataSource().getResultData().getCoef() > 0;
                    boolean needStartDoorGame = getDataSource().getResultData().getStartDoor() > 0;
                    // Example: with coef 5, a non-Win result and startDoor 1, the eat path still
                    // runs. With coef 0, nothing happens here and animatePrize handles the bad
                    // outcome.
                    if (
                        (isWin && isCoefNotNull)
                            || (isCoefNotNull && needStartDoorGame)) {
                      mClickAnimation.detachSelf();
                      startEat();
                    }
                  }
                }));
        animatePrize();
      }
    });
  }

  private void animatePrize() {
    // isWin is captured when the prize is created, but coef and startDoor are read again once it
    // lands.
    final boolean isWin = getDataSource().getWinResult().equals(WinResult.Win);
    float toY;
    final IEntity fruitSprite;
    // A positive coef drops a banana that stops at y 140. Otherwise a random image from the
    // badThings list stops at y 110. Both fall from y -280.
    if (getDataSource().getResultData().getCoef() > 0) {
      fruitSprite = createAndShowImageAtDoorForName(BANANA_NAME);
      toY = 140;
    } else {
      fruitSprite = createAndShowRandomListImageAtDoor(BAD_THINGS_NAME);
      toY = 110;
    }
    fruitSprite.registerEntityModifier(
        new MoveYModifier(1.1f, -280, toY, new IEntityModifier.IEntityModifierListener() {
          @Override
          public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
          }

          @Override
          public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity item) {
            mActivity.runOnUpdateThread(new Runnable() {
              @Override
              public void run() {
                final boolean isCoefNotNull = getDataSource().getResultData().getCoef() > 0;
                final boolean needStartDoorGame = getDataSource().getResultData().getStartDoor() > 0;
                // Same condition as the onReady timer. The banana is replaced by a score label
                // showing the coef, while the bad item goes to startBum along with a pre-dizziness
                // image.
                if ((isWin && isCoefNotNull)
                    || (needStartDoorGame && isCoefNotNull)) {
                  item.detachSelf();
                  createAndShowScoreAtDoorForName(
                      SCORE_INFO_NAME,
                      getDataSource().getResultData().getCoef());
                } else {
                  mClickAnimation.detachSelf();
                  startBum(
                      item,
                      createAndShowImageAtDoorForName(mIsHasHelmet ? PRE_DIZZINESS_NAME_H
                          : PRE_DIZZINESS_NAME));
                }
              }
            });
          }
        }));
  }

  /**
   * Plays the boom and removes the fallen item, then runs the bum animation. When that finishes,
   * it removes the bum and pre-dizziness sprites and starts the dizziness animation.
   */
  private void startBum(final IEntity fruitSprite, final IEntity preDizzinessSprite) {
    mActivity.getSoundHolder().playEvent(SOUND_BOOM);
    fruitSprite.detachSelf();
    showAnimationAtDoorForNameOrFail(BUM_NAME, new AnimationAdapter() {
      @Override
      public void onAnimationFinished(final AnimatedSprite animatedSprite) {
        mActivity.runOnUpdateThread(new Runnable() {
          @Override
          public void run() {
            animatedSprite.detachSelf();
            preDizzinessSprite.detachSelf();
            showAnimationAtDoorForNameOrFail(
                mIsHasHelmet ? DIZZINESS_NAME_H : DIZZINESS_NAME, new AnimationAdapter() {
              @Override
              public void onAnimationFinished(AnimatedSprite animatedSprite) {
                // Example: a Win with lives 1 clears mIsHasHelmet, so the plain monkey is shown.
                // With lives 2, the helmet stays.
                int lives = getDataSource().getResultData().getLives();
                if (getDataSource().getWinResult().equals(WinResult.Win)) {
                  mOnGameListener
                      .onWin(getDataSource().getResultData().getScore());
                  mIsHasHelmet = lives > 1;
                  mMonkeySprite =
                      createAndShowImageAtDoorForName(
                          mIsHasHelmet ? MONKEY_NAME_H
                              : MONKEY_NAME);
                } else {
                  // A loss is reported and the game closed only when no door game follows.
                  if (getDataSource().getResultData().getStartDoor() == 0) {
                    mOnGameListener.onLose();
                    scheduleClose(false, .1f);
                  }
                }
                animatedSprite.detachSelf();
              }
            }, mOnGameListener);
            // Called as soon as dizziness starts, without waiting for it to finish.
            startDoorBonusGame();
          }
        });
      }
    }, mOnGameListener);
  }

  private void startEat() {
    // The score is reported before the eat animation plays.
    mOnGameListener.onWin(getDataSource().getResultData().getScore());
    showAnimationAtDoorForNameOrFail(
        mIsHasHelmet ? EAT_BANANA_NAME_H : EAT_BANANA_NAME,
        new AnimationAdapter() {
          @Override
          public void onAnimationFinished(final AnimatedSprite animatedSprite) {
            mActivity.runOnUpdateThread(new Runnable() {
              @Override
              public void run() {
                mActivity.getSoundHolder().playEvent(SOUND_WIN);
                animatedSprite.detachSelf();
                mMonkeySprite =
                    createAndShowImageAtDoorForName(mIsHasHelmet ? MONKEY_NAME_H : MONKEY_NAME);
              }
            });
            // Runs on the animation callback's thread, not inside the runnable above, so the timer
            // can be registered before the standing monkey appears.
            startDoorBonusGame();
          }
        }, mOnGameListener);
  }

  private void startDoorBonusGame() {
    // With startDoor 0, no door game is scheduled and the current scene stays shown.
    if (getDataSource().getResultData().getStartDoor() > 0) {
      registerUpdateHandler(
          new TimerHandler(
              mDoorBonusGame.getStartDelayInSeconds(),
              new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler timerHandler) {
                  // After the door game's own start delay, it is shown on the same scene, parent
                  // and data source, and this game hides itself.
                  mDoorBonusGame.reset();
                  mDoorBonusGame.reload(mActivity);
                  mDoorBonusGame.show(
                      mScene,
                      mParent,
                      mGameHolder.getDataSource(),
                      mActivity,
                      mOnGameListener);
                  hide();
                }
              }));
    }
  }
}
