/*
 * Defines the animation that drives one roll's visuals: a listener for its stop events, starting,
 * stopping after a delay, redrawing, and a sprite for a winning cell. The nested factory lets the
 * rolls area create one animation per roll.
 */
package com.core.engine.controls.field.rolls;

import android.content.Context;

import com.core.engine.controls.field.listeners.OnRollActionListener;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.RollsAreaHolder;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public interface IRollAnimation
{
    void setListener (OnRollActionListener listener);
    void start();
    /**
     * RollAnimation treats the delay as milliseconds and stops at once when it is zero.
     */
    void stop(int delay);
    void refresh();
    Sprite getWinningElement (int rollIndex, final String animationType);

    interface IRollAnimationFactory
    {
        IRollAnimation create (Context context, GameHolder gameHolder, RollsAreaHolder rollsAreaHolder, Roll roll, VertexBufferObjectManager vertexManager);
    }
}
