/*
 * Shows a looping hint animation at a configured area while the entity is visible. The constructor
 * reads the area, an umbrella suffix, a delay and a comma-separated list of animation names from
 * XML attributes, and registers a one-shot timer that stays idle until it is reset. showGnome
 * replaces any previous animation with a randomly chosen one and, when it finishes, resets the
 * timer, whose callback calls showGnome again after the delay. hideGnome only clears visibility,
 * and both callbacks check visibility, so the loop stops there.
 */
package com.core.games.gnome.bonus;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Area;

import java.io.IOException;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class GnomeHint extends Entity {

    public static final float DELAY_BETWEEN_ANIMATIONS = 1.f;

    private final String[] mAnimationsNames;
    private final Area      mArea;
    private final String mUmbrellaSuffix;

    private float           mDelay;
    private ComponentFactory mFactory;
    private SlotAnimation mCurrentAnimation;
    private Random random;
    private boolean mHasUmbrella;
    /**
     * One-shot timer: after each reset it fires once and restarts the hint only if the entity is
     * still visible.
     */
    private TimerHandler mNextAnimationHandler = new TimerHandler(DELAY_BETWEEN_ANIMATIONS, false, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            if (isVisible()) {
                showGnome(mHasUmbrella);
            }
        }
    });

    public GnomeHint(ComponentFactory factory, Attributes attributes) {
        this.mFactory = factory;

        mArea = new Area(attributes);
        mUmbrellaSuffix = SAXUtils.getAttribute(attributes, "umbrellaSuffix", "");
        mDelay = Float.valueOf(SAXUtils.getAttribute(attributes, "delay", ""));
        // Names are split on commas as written, e.g. "a,b" gives two candidates "a" and "b".
        mAnimationsNames = SAXUtils.getAttribute(attributes, "animations", "").split(",");

        random = new Random();

        mNextAnimationHandler.setTimerSeconds(mDelay);
        // Marking the timer as already triggered keeps it from firing until reset(), so the first
        // hint comes only from an explicit showGnome call.
        mNextAnimationHandler.setTimerCallbackTriggered(true);
        registerUpdateHandler(mNextAnimationHandler);
    }

    public void showGnome(boolean hasUmbrella) {
        mHasUmbrella = hasUmbrella;

        String animationName = getRandomAnimationName(hasUmbrella);

        if (mCurrentAnimation != null) {
            ComponentFactory.detachAndDisposeEntity(mCurrentAnimation);
        }
        mCurrentAnimation = createAnimationNoEx(mArea.getX(), mArea.getY(), animationName);
        // When the animation cannot be created, the timer is still reset, so another random name
        // is tried after the delay.
        if (mCurrentAnimation == null) {
            mNextAnimationHandler.reset();
            setVisible(true);
            return;
        }
        attachChild(mCurrentAnimation);
        mCurrentAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite sprite) {
                if (isVisible()) {
                    mNextAnimationHandler.reset();
                }
            }
        });
        setVisible(true);
    }

    private String getRandomAnimationName(boolean hasUmbrella) {
        int index = random.nextInt(mAnimationsNames.length);
        String name = mAnimationsNames[index];
        if (hasUmbrella) {
            // The suffix is appended, e.g. name "a" with suffix "_u" becomes "a_u".
            name += mUmbrellaSuffix;
        }
        return name;
    }

    public void hideGnome() {
        setVisible(false);
    }

    private SlotAnimation createAnimationNoEx(float x, float y, String name) {
        SlotAnimation animation = null;
        // Animations are looked up under the id of the current game holder.
        String id = GameManager.getInstance().getCurrentHolder().getId();

        try {
            animation = mFactory.createAnimation(x, y, id, name);
        } catch (AnimationNotFoundException e) {
            // Failures are only logged, and null is returned to the caller.
            LogUtil.e(this, e);
        } catch (IOException e) {
            LogUtil.e(this, e);
        }

        return animation;
    }
}
