/*
 * Callback with no arguments, fired by BoatAppLastAnimationAdapter after its appearance animation
 * finishes.
 */
package com.core.games.sharky.util;

public interface ILastAnimationListener {
    public void onAnimationFinished();
}
