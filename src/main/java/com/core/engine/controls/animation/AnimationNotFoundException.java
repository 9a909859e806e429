/*
 * Checked exception whose message is the name of an animation that was never registered.
 */
package com.core.engine.controls.animation;

public class AnimationNotFoundException extends Exception {

    private static final long serialVersionUID = 2186132045558442984L;

    public AnimationNotFoundException(final String animationName) {
        super(animationName);
    }
}
