/*
 * Lays out one Roll per configured roll in a horizontal row and coordinates their spinning and
 * stopping. startSpin starts every roll. fill delivers the result grid and stops either all rolls
 * at once or only roll 0. In the second case each roll's listener stops the next one, based on the
 * sign of the game's spin delay. A negative delay starts the next stop when the current roll
 * begins stopping, and a positive delay starts it after the current roll has fully stopped. The
 * grid is kept in mData until the last roll finishes. The area also acts as a touch area over the
 * whole grid and reports each finished touch to its listener.
 */
package com.core.engine.controls.field.rolls;

import android.content.Context;

import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.controls.field.listeners.OnRollActionListener;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RollsArea extends Entity implements ITouchArea
{
    private OnMainFieldActionListener mOnMainFieldActionListener;

    private final List<Roll> mRolls = new ArrayList<>();
    private final GameHolder mGameHolder;
    private final RollsAreaHolder mRollsAreaHolder;
    private final IRollAnimation.IRollAnimationFactory mRollAnimationFactory;

    /**
     * Non-null only while a chained stop is running; cleared when the last roll finishes or when
     * fill stops all rolls at once.
     */
    private Integer[][] mData;
    /**
     * True from startSpin until the last roll reports that it has finished.
     */
    private boolean mIsSpinning;

    public RollsArea(Context context,
                     GameHolder gameHolder,
                     RollsAreaHolder rollsAreaHolder,
                     IRollAnimation.IRollAnimationFactory rollAnimationFactory,
                     VertexBufferObjectManager vertexManager)
    {
        super(rollsAreaHolder.getCoordinate().getX(), rollsAreaHolder.getCoordinate().getY());

        setAlpha(0.f);

        mGameHolder = gameHolder;
        mRollsAreaHolder = rollsAreaHolder;
        mRollAnimationFactory = rollAnimationFactory;

        for (int i = 0; i < mRollsAreaHolder.getRollsCount(); ++i)
        {
            // With element width 100 and xMargin 10, roll 2 sits at x = 220.
            float x = (mRollsAreaHolder.getXMargin() + mRollsAreaHolder.getElementDimensions().getWidth()) * i;
            final int rollIndex = i;
            final Roll roll = createRoll(context, rollIndex, new Coordinate(x, 0), vertexManager);
            // The listener is set after createRoll because Roll throws if its animation isn't set
            // yet.
            roll.setOnRollActionListener(new OnRollActionListener()
            {
                @Override
                public void onRollFinishing()
                {
                    final boolean isLastRoll = rollIndex == mRollsAreaHolder.getRollsCount() - 1;

                    // A negative spin delay chains on finishing: with delay -300, roll 1 starts
                    // stopping 300 ms after roll 0 begins to stop.
                    if (mData != null && !isLastRoll && mGameHolder.getSpinDelay() < 0)
                    {
                        setRollDataAndStop(mData, rollIndex + 1, -mGameHolder.getSpinDelay());
                    } // if
                }

                @Override
                public void onRollFinished()
                {
                    final boolean isLastRoll = rollIndex == mRollsAreaHolder.getRollsCount() - 1;

                    // A positive spin delay chains on the full stop instead; zero chains nothing,
                    // since fill then stops every roll itself.
                    if (mData != null)
                    {
                        if (isLastRoll)
                        {
                            mData = null;
                        }
                        else if (mGameHolder.getSpinDelay() > 0)
                        {
                            setRollDataAndStop(mData, rollIndex + 1, mGameHolder.getSpinDelay());
                        } // if
                    } // if

                    if (mOnMainFieldActionListener != null)
                    {
                        mOnMainFieldActionListener.onRollStopped(rollIndex);

                        if (isLastRoll)
                        {
                            mOnMainFieldActionListener.onAllRollsStopped();
                        }
                    } // if

                    // Cleared after the callbacks, so code running in onAllRollsStopped still sees
                    // isSpinning() as true.
                    if (isLastRoll)
                    {
                        mIsSpinning = false;
                    } // if
                }
            });

            mRolls.add(roll);
            attachChild(roll);
        }

        mIsSpinning = false;
    }

    public void startSpin ()
    {
        reset();

        mIsSpinning = true;

        for (int i = 0; i < mRollsAreaHolder.getRollsCount(); ++i)
        {
            getRoll(i).start();

            if (mOnMainFieldActionListener != null)
            {
                mOnMainFieldActionListener.onRollStarted(i);
            }
        }
    }

    /**
     * data needs one row per roll, and each row should hold elementsPerRoll indices. Only roll 0
     * is stopped here when chaining; the others are stopped from the listeners.
     */
    public void fill(Integer[][] data)
    {
        if (mIsSpinning && mGameHolder.getSpinDelay() != 0)
        {
            mData = data;
            setRollDataAndStop(mData, 0, 0);
        }
        else
        {
            // When not spinning or the delay is zero, every roll stops at once, and mData is
            // cleared so the finish callbacks don't chain.
            mData = null;

            for (int i = 0; i < mRollsAreaHolder.getRollsCount(); ++i)
            {
                setRollDataAndStop(data, i, 0);
            }
        }
    }

    public boolean isSpinning()
    {
        return mIsSpinning;
    }

    public void setOnMainFieldActionListener (OnMainFieldActionListener onMainFieldActionListener)
    {
        mOnMainFieldActionListener = onMainFieldActionListener;
    }

    public Roll getRoll(int index)
    {
        return mRolls.get(index);
    }

    /**
     * Subclasses can override this to build rolls differently; the roll gets its animation here,
     * before any listener is set.
     */
    protected Roll createRoll (Context context, int rollIndex, final Coordinate coordinate, VertexBufferObjectManager vertexManager)
    {
        final Roll newRoll = new Roll(rollIndex, mRollsAreaHolder, coordinate);
        final IRollAnimation animation = mRollAnimationFactory.create(context, mGameHolder, mRollsAreaHolder, newRoll, vertexManager);

        newRoll.setAnimation(animation);

        return newRoll;
    } // createRoll

    @Override
    public boolean contains(final float pX, final float pY)
    {
        final Dimensions elementDimensions = mRollsAreaHolder.getElementDimensions();
        // Total extent excludes the trailing margin: 3 rolls 100 wide with margin 10 give 110 * 2
        // + 100 = 320.
        final float width = (elementDimensions.getWidth() + mRollsAreaHolder.getXMargin()) * (mRollsAreaHolder.getRollsCount() - 1) + elementDimensions.getWidth();
        final float height = (elementDimensions.getHeight() + mRollsAreaHolder.getYMargin()) * (mRollsAreaHolder.getElementsPerRoll() - 1) + elementDimensions.getHeight();
        final float[] localCoordinates = convertSceneToLocalCoordinates(pX, pY);

        // Strict comparisons mean touches exactly on the edges are outside.
        return 0 < localCoordinates[0] && localCoordinates[0] < width && 0 < localCoordinates[1] && localCoordinates[1] < height;
    }

    @Override
    public boolean onAreaTouched(final TouchEvent sceneTouchEvent, final float touchAreaLocalX, final float touchAreaLocalY)
    {
        // Only the lift of a finger is reported, and every event returns true, so the touch counts
        // as handled.
        if (sceneTouchEvent.isActionUp() && mOnMainFieldActionListener != null)
        {
            mOnMainFieldActionListener.onRollsAreaTouched();
        } // if

        return true;
    }

    /**
     * Passes the row for this roll, so data[rollIndex] must exist.
     */
    private void setRollDataAndStop (Integer[][] data, int rollIndex, int stopDelay)
    {
        getRoll(rollIndex).setDataAndStop(data[rollIndex], stopDelay);
    } // setRollDataAndStop
}
