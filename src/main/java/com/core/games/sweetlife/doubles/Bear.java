/*
 * Drives a bear character made of several named sprite animations, showing the one that fits the
 * current step of the double game. Each animation is built through the owning SweetLifeDoubleGame
 * and kept in mAnimations by key. The public actions detach the previous animation, attach the
 * next one and chain further steps from animation-finished callbacks. A round goes idle, then
 * touchAction toward the chosen side, then resultLeftAction or resultRightAction. A win reports to
 * the caller and moveUpAction later returns the bear to idle, while a loss chains the lose, fall
 * and crash animations before reporting.
 */
package com.core.games.sweetlife.doubles;

import android.app.Activity;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.entities.SpriteAnimation;
import com.core.games.sweetlife.listener.OnFinishedListener;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.AnimatedSprite;

public class Bear extends Entity {

    private static final String CLIMBS = "bear_climbs";
    private static final String TOUCH_LEFT = "bear_touch_left";
    private static final String FALLS = "bear_falls";
    private static final String IDLE = "bear_idle";
    private static final String CRASH = "bear_crash";
    private static final String CRASH_EXTRA = "bear_crash_extra";

    /**
     * The win and lose poses, like the touch pose, face left and are mirrored with
     * setFlippedHorizontal for the right side.
     */
    private static final String TOUCH_LEFT_WIN = "bear_touch_left_win";
    private static final String TOUCH_LEFT_LOSE = "bear_touch_left_lose";

    /**
     * Keys loaded after construction; IDLE is left out because the constructor loads it directly.
     */
    private static final String[] ANIMATIONS = new String[]{
            CLIMBS,
            TOUCH_LEFT,
            TOUCH_LEFT_WIN,
            TOUCH_LEFT_LOSE,
            FALLS,
            CRASH,
            CRASH_EXTRA};


    /**
     * Holds only animations that loaded; a key whose load failed is absent, so every action checks
     * for null before using it.
     */
    private Map<String, SlotAnimation> mAnimations = new HashMap<String, SlotAnimation>();

    private final SweetLifeDoubleGame mDoubleGame;

    /**
     * IDLE is loaded at once so idleAction can show it immediately, while the other animations are
     * queued on the UI thread and are in the map only after that runnable has run.
     */
    public Bear(SweetLifeDoubleGame doubleGame, Activity activity) {
        mDoubleGame = doubleGame;
        getAnimation(IDLE);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String key : ANIMATIONS) {
                    getAnimation(key);
                }
            }
        });
        idleAction();
    }

    /**
     * Asks the game for the sprite description of key and builds an animation at a default
     * coordinate; a load failure is logged and leaves the key unmapped instead of throwing.
     */
    private void getAnimation(String key) {
        SpriteAnimation animation = mDoubleGame.getSpriteAnimation(key);
        try {
            mAnimations.put(key, mDoubleGame.createAnimation(animation, new Coordinate()));
        } catch (AnimationNotFoundException e) {
            LogUtil.e(Bear.class, MessageFormat.format("Animation [{0}] not found", key), e);
        } catch (IOException e) {
            LogUtil.e(Bear.class, MessageFormat.format("Error load animation [{0}]", key), e);
        }
    }

    private void detachAnimation(String key) {
        if (mAnimations.get(key) != null) {
            mAnimations.get(key).detachSelf();
        }
    }

    /**
     * Attaches and starts the idle animation; touchAction detaches it again when a round begins.
     */
    public void idleAction() {
        if (mAnimations.get(IDLE) != null) {
            attachChild(mAnimations.get(IDLE));
            mAnimations.get(IDLE).animate();
        }
    }

    /**
     * Removes the win pose that resultWin leaves attached and plays the climb. On finish it swaps
     * back to idle before notifying, so the listener sees the bear already idle.
     */
    public void moveUpAction(final OnFinishedListener finishedListener) {
        detachAnimation(TOUCH_LEFT_WIN);
        if (mAnimations.get(CLIMBS) != null) {
            attachChild(mAnimations.get(CLIMBS));
            mAnimations.get(CLIMBS).animate(150, 2, new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite animatedSprite) {
                    detachAnimation(CLIMBS);
                    idleAction();
                    finishedListener.onFinished();
                }
            });
        }
    }

    public void touchAction(final boolean isLeft, final AnimatedSprite.IAnimationListener animationListener) {
        detachAnimation(IDLE);
        if (mAnimations.get(TOUCH_LEFT) != null) {
            // The art faces left, so a right-side touch is mirrored.
            mAnimations.get(TOUCH_LEFT).setFlippedHorizontal(!isLeft);
            attachChild(mAnimations.get(TOUCH_LEFT));
            // Eleven frames play once, 0 to 3 and back with frames 2 and 3 alternating, for
            // 200+200+7×50+200+200 = 1150 ms; the caller's listener hears when the animation
            // starts and ends.
            mAnimations.get(TOUCH_LEFT).animate(new long[]{
                    200, 200, 50, 50, 50, 50, 50, 50, 50, 200, 200},
                    new int[]{0, 1, 2, 3, 2, 3, 2, 3, 2, 1, 0}, false, animationListener);
        }
    }

    /**
     * Left-side result: passes isLeft true to the shared win and lose routines.
     */
    public void resultLeftAction(boolean isWin, final OnFinishedListener finishedListener) {
        if (isWin) {
            resultWin(true, finishedListener);
        } else {
            resultLose(true, finishedListener);
        }
    }

    /**
     * Right-side result: passes isLeft false, so the result poses are mirrored.
     */
    public void resultRightAction(boolean isWin, final OnFinishedListener finishedListener) {
        if (isWin) {
            resultWin(false, finishedListener);
        } else {
            resultLose(false, finishedListener);
        }
    }

    /**
     * Replaces the touch pose with the win pose and reports once it finishes; the win pose stays
     * attached until moveUpAction removes it.
     */
    private void resultWin(boolean isLeft, final OnFinishedListener finishedListener) {
        detachAnimation(TOUCH_LEFT);

        if (mAnimations.get(TOUCH_LEFT_WIN) != null) {
            mAnimations.get(TOUCH_LEFT_WIN).setFlippedHorizontal(!isLeft);
            attachChild(mAnimations.get(TOUCH_LEFT_WIN));
            mAnimations.get(TOUCH_LEFT_WIN).animate(new AnimationAdapter() {

                @Override
                public void onAnimationFinished(AnimatedSprite animatedSprite) {
                    finishedListener.onFinished();
                }
            });
        }
    }

    /**
     * On a loss the lose pose leads into the fall; the lose pose is detached right after falls has
     * attached the fall animation.
     */
    private void resultLose(boolean isLeft, final OnFinishedListener finishedListener) {
        detachAnimation(TOUCH_LEFT);

        if (mAnimations.get(TOUCH_LEFT_LOSE) != null) {
            mAnimations.get(TOUCH_LEFT_LOSE).setFlippedHorizontal(!isLeft);
            attachChild(mAnimations.get(TOUCH_LEFT_LOSE));
            mAnimations.get(TOUCH_LEFT_LOSE).animate(new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    falls(finishedListener);
                    detachAnimation(TOUCH_LEFT_LOSE);
                }
            });
        }
    }

    /**
     * When the fall animation starts, the whole bear entity is moved along Y from 0 to 300 over
     * one second. When that move ends, the fall is stopped and removed and the crash begins.
     */
    private void falls(final OnFinishedListener finishedListener) {
        if (mAnimations.get(FALLS) != null) {
            attachChild(mAnimations.get(FALLS));
            mAnimations.get(FALLS).animate(new AnimationAdapter() {
                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {
                    registerEntityModifier(new MoveYModifier(1, 0, 300) {
                        @Override
                        protected void onModifierFinished(IEntity pItem) {
                            mAnimations.get(FALLS).stopAnimation();
                            detachAnimation(FALLS);
                            crash(finishedListener);
                        }
                    });
                }
            });
        }
    }

    /**
     * The crash and its extra effect play together, and only the end of the crash animation
     * triggers the caller's listener.
     */
    private void crash(final OnFinishedListener finishedListener) {
        if (mAnimations.get(CRASH) != null) {
            attachChild(mAnimations.get(CRASH));
            mAnimations.get(CRASH).animate(new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    finishedListener.onFinished();
                }
            });
        }
        if (mAnimations.get(CRASH_EXTRA) != null) {
            attachChild(mAnimations.get(CRASH_EXTRA));
            mAnimations.get(CRASH_EXTRA).animate();
        }
    }
}
