/*
 * Runs onTrigger at most once per instance, on the first frame change or animation end for which
 * the subclass's isNeedTriggered returns true. After that the flag stays set, so the listener
 * never fires onTrigger again.
 */
package com.core.games.gnome.bonus;

import com.core.engine.utils.AnimationAdapter;

import org.andengine.entity.sprite.AnimatedSprite;

public abstract class AnimationTrigger extends AnimationAdapter {
    /**
     * volatile so a set made on one thread is seen by the next frame callback, wherever it runs.
     */
    private volatile boolean mTriggered;

    public AnimationTrigger() {
        this.mTriggered = false;
    }

    @Override
    public void onAnimationFrameChanged(AnimatedSprite sprite, int oldFrameIndex, int newFrameIndex) {
        if (!this.mTriggered && isNeedTriggered(sprite, newFrameIndex)) {
            this.mTriggered = true;
            onTrigger();
        }
    }

    @Override
    public void onAnimationFinished(AnimatedSprite sprite) {
        // Checks the final frame as well, so the trigger still fires if the matching frame was
        // never reported as a frame change.
        if (!this.mTriggered && isNeedTriggered(sprite, sprite.getCurrentTileIndex())) {
            this.mTriggered = true;
            onTrigger();
        }

        // Runs on every finish, whether or not the trigger has fired.
        onAnimationTriggerFinished(sprite);
    }

    public abstract boolean isNeedTriggered(AnimatedSprite sprite, int frameIndex);

    protected abstract void onTrigger();

    public void onAnimationTriggerFinished(AnimatedSprite sprite) {
    }
}
