/*
 * A scene entity for one reel column, placed at the given coordinate and sized to one element from
 * the layout. It keeps the final sprite indices for the next stop and forwards start, stop,
 * listener and winning-element calls to its IRollAnimation. setAnimation must be called first,
 * because every forwarding method except setAnimation throws IllegalStateException while no
 * animation is set.
 */
package com.core.engine.controls.field.rolls;

import com.core.engine.controls.field.listeners.OnRollActionListener;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.primitives.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

public class Roll extends Entity
{
    private IRollAnimation mAnimation;
    /**
     * Position of this roll in the area; RollAnimation passes it to elements to check which ones
     * may appear on this roll.
     */
    private final int mIndex;
    private final RollsAreaHolder mRollsAreaHolder;
    /**
     * Holds the final indices for the current stop; replaced on every setDataAndStop call.
     */
    private final List<Integer> mSpriteIndices = new ArrayList<>();

    public Roll(int index, RollsAreaHolder rollsAreaHolder, Coordinate pCoordinate)
    {
        super(pCoordinate.getX(), pCoordinate.getY());

        mIndex = index;
        mRollsAreaHolder = rollsAreaHolder;
    }

    /**
     * Returns the list itself, so the animation sees whatever setDataAndStop last stored.
     */
    public List<Integer> getSpriteIndices()
    {
        return mSpriteIndices;
    }

    /**
     * Width and height are those of a single element, not of the whole column.
     */
    public float getWidth()
    {
        return mRollsAreaHolder.getElementDimensions().getWidth();
    }

    public float getHeight()
    {
        return mRollsAreaHolder.getElementDimensions().getHeight();
    }

    public int getIndex()
    {
        return mIndex;
    }

    /**
     * Redraws right away so the roll shows sprites as soon as it gets an animation; passing null
     * is allowed, but later forwarding calls then throw.
     */
    public void setAnimation(IRollAnimation animation)
    {
        mAnimation = animation;

        if (mAnimation != null)
        {
            mAnimation.refresh();
        }
    }

    public void setOnRollActionListener(OnRollActionListener listener)
    {
        if (mAnimation == null)
        {
            throw new IllegalStateException("IRollAnimation is not set!");
        }

        mAnimation.setListener(listener);
    }

    public void start()
    {
        if (mAnimation == null)
        {
            throw new IllegalStateException("IRollAnimation is not set!");
        }

        mAnimation.start();
    }

    public Sprite getWinningElement (int rollIndex, final String animationType)
    {
        if (mAnimation == null)
        {
            throw new IllegalStateException("IRollAnimation is not set!");
        }

        return mAnimation.getWinningElement(rollIndex, animationType);
    }

    public void setDataAndStop(final Integer[] data, int stopDelay)
    {
        if (mAnimation == null)
        {
            throw new IllegalStateException("IRollAnimation is not set!");
        }

        // The indices must be stored before stop runs, because RollAnimation.stop reads them
        // through getSpriteIndices.
        mSpriteIndices.clear();
        mSpriteIndices.addAll(Arrays.asList(data));

        mAnimation.stop(stopDelay);
    }
}
