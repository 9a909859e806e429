/*
 * Animates one reel by drawing its elements into a SpriteBatch that is rebuilt on every timer
 * tick, scrolling them down by a fraction mPctY of an element height. start registers a repeating
 * timer on the roll that calls generateNextFrame. Each full element of travel pushes a new index
 * onto the top of mIndices and drops the bottom one. stop queues the final indices, and after an
 * optional delay the roll enters Stopping, which pushes those queued indices instead of random
 * ones. Then it runs an optional knockback bounce, unregisters the timer and notifies the
 * listener. When stop is called on a roll that isn't moving, the indices are set and drawn at
 * once.
 */
package com.core.engine.controls.field.rolls;

import android.content.Context;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.shaders.VerticalBlurShaderProgram;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.ElementHolder;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

public class RollAnimation extends AbstractRollAnimation
{
    /**
     * Knockback and KnockbackReturn are only entered after Stopping when the game enables spin
     * knockback.
     */
    private enum RollState
    {
        Stopped,
        Spinning,
        Stopping,
        Knockback,
        KnockbackReturn;
    }

    public static class Factory implements IRollAnimationFactory
    {
        @Override
        public IRollAnimation create (Context context, GameHolder gameHolder, RollsAreaHolder rollsAreaHolder, Roll roll, VertexBufferObjectManager vertexManager)
        {
            return new RollAnimation(context, gameHolder, rollsAreaHolder, roll, vertexManager);
        } // create
    } // Factory

    /**
     * Per-tick change of mPctY during the bounce, and the highest offset the bounce reaches.
     */
    private final float KNOCKBACK_SPEED = 0.2f;
    private final float KNOCKBACK_LIMIT = 0.4f;

    /**
     * Final indices waiting to scroll in, taken from the end of the list so the first entry
     * arrives last and ends up at the top.
     */
    private final List<Integer> mNewSpriteIndices = new ArrayList<>();

    private SpriteBatch mSpriteBatch;
    private final TimerHandler mTimerHandler;
    private RollState mState;
    /**
     * Fraction of the top element currently visible, from 0 to just under 1 while spinning.
     */
    private float mPctY;

    public RollAnimation(Context context, GameHolder gameHolder, RollsAreaHolder rollsAreaHolder, Roll roll, VertexBufferObjectManager vertexManager)
    {
        super(context, gameHolder, rollsAreaHolder, roll, vertexManager);

        // The one-second interval is replaced by the game's spin rate in start before the handler
        // is registered.
        mTimerHandler = new TimerHandler(1.0f, true, new ITimerCallback()
        {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler)
            {
                generateNextFrame();
            }
        });

        mState = RollState.Stopped;
        mPctY = 0.f;

        // An extra entry makes mIndices hold elementsPerRoll + 1 indices; entry 0 is the element
        // partly scrolled in above the visible cells.
        mIndices.add(0);
    }

    @Override
    public void start()
    {
        mPctY = 0.f;
        mState = RollState.Spinning;

        // Tick rate is read again on every start, so a changed spin rate applies to the next spin.
        mTimerHandler.setTimerSeconds(mGameHolder.getSpinTimerRate());
        mRoll.registerUpdateHandler(mTimerHandler);
    }

    @Override
    public void stop(int stopDelay)
    {
        // A stationary roll skips the animation: a random top entry is put above the given data
        // and the result is drawn immediately.
        if (mState == RollState.Stopped)
        {
            mIndices.clear();
            mIndices.add(generateNewIndex());
            mIndices.addAll(mRoll.getSpriteIndices());
            refresh();
        }
        else
        {
            mNewSpriteIndices.clear();
            mNewSpriteIndices.addAll(mRoll.getSpriteIndices());

            if (stopDelay != 0)
            {
                // One-shot timer for the delay in milliseconds; it removes itself from the roll
                // before entering the stopping phase.
                mRoll.registerUpdateHandler(new TimerHandler(stopDelay / 1000.f, false, new ITimerCallback()
                {
                    @Override
                    public void onTimePassed (TimerHandler pTimerHandler)
                    {
                        mRoll.unregisterUpdateHandler(pTimerHandler);
                        startStopping();
                    } // onTimePassed
                })); // registerUpdateHandler
            }
            else
            {
                startStopping();
            }
        }
    }

    @Override
    public void refresh()
    {
        updateSprites();
    }

    @Override
    protected int getSpriteIndex(int rollIndex)
    {
        // Skips the hidden top entry, so visible cell 0 maps to mIndices[1].
        return mIndices.get(rollIndex + 1);
    }

    private boolean needsBlur()
    {
        return mState == RollState.Spinning || mState == RollState.Stopping;
    }

    /**
     * Builds a new batch on each call and disposes of the previous one, so only one batch is ever
     * attached to the roll.
     */
    private synchronized void updateSprites()
    {
        ComponentFactory.detachAndDisposeEntity(mSpriteBatch);

        final int elementsPerRoll = mRollsAreaHolder.getElementsPerRoll();
        final Dimensions elementDimensions = mRollsAreaHolder.getElementDimensions();
        final ElementsHolder elements = mGameHolder.getElementsHolder();

        // One sprite slot per visible element plus one for the partly shown top element.
        mSpriteBatch = new SpriteBatch(elements.getAtlas(), elementsPerRoll + 1, mVertexManager);

        // Vertical blur is applied only while the reel is moving fast, not during the bounce or at
        // rest.
        if (mGameHolder.isSpinBlur() && needsBlur())
        {
            mSpriteBatch.setShaderProgram(VerticalBlurShaderProgram.getInstance(mContext));
        }

        int spriteIndex;
        ITextureRegion region;

        float pctY;
        float regionHeight;
        float pctShift;
        float yMargin;
        float y = 0.0f;

        // Example with mPctY 0.3, height 100 and margin 10: the top element is drawn 30 high with
        // shift 0.7 at y 0. Middle elements are drawn 100 high, each 110 below the last. The
        // bottom element is drawn at pctY 0.7 with the margin cut off, so its height is 60.
        for (int i = 0; i < elementsPerRoll + 1; ++i)
        {
            spriteIndex = mIndices.get(i);

            pctY = 1.f;
            pctShift = 0.f;
            yMargin = 0.f;

            if (i == 0)
            {
                pctShift = 1.f - mPctY;
                pctY = mPctY;
            }
            else if (i == elementsPerRoll)
            {
                pctY = 1.f - mPctY;

                if (pctY < 1.f)
                {
                    yMargin = mRollsAreaHolder.getYMargin();
                } // if
            } // Last

            // When mPctY is 0 the top element has no visible part and is skipped, so the rest
            // start at y 0.
            if (pctY > 0.f)
            {
                region = elements.getElementPart(spriteIndex, pctY, pctShift, yMargin);
                regionHeight = elementDimensions.getHeight() * pctY - yMargin;

                mSpriteBatch.drawWithoutChecks(region, 0, y, elementDimensions.getWidth(), regionHeight, 1.0f, 1.0f, 1.0f, 1.0f);

                y += elementDimensions.getHeight() * pctY + mRollsAreaHolder.getYMargin();
            } // if
        } // for

        // Attaching only when the batch has no parent keeps the roll from getting a second child
        // if this method runs again.
        mSpriteBatch.submit();

        if (!mSpriteBatch.hasParent())
        {
            mRoll.attachChild(mSpriteBatch);
        }
    }

    private void generateNextFrame ()
    {
        /*
        Algorithm is as follows:
            - While spinning or stopping, mPctY grows by the spin speed on every frame. Once it passes 1 a new sprite index
              is put at the start of the indices and the last one is removed, so the roll keeps moving.
            - While stopping, the new indices are taken from the end of the list passed into the stop method instead of
              being random, so the roll spins to the final elements.
            - Once all the new indices are used, the roll either runs the knockback (moves a bit further and back) or
              stops at once; the stopped method stops the roll and notifies the listener that it has finished spinning.

         NOTE: Positions are defined as pctY, the part of the height of the top element that is visible.
         */
        if (mState != RollState.Stopped)
        {
            switch (mState)
            {
                case Knockback:
                {
                    mPctY += KNOCKBACK_SPEED;

                    // The offset is clamped to the limit before turning back, so the bounce never
                    // exceeds 0.4 of an element.
                    if (mPctY > KNOCKBACK_LIMIT)
                    {
                        mPctY = KNOCKBACK_LIMIT;
                        mState = RollState.KnockbackReturn;
                    }
                } break;

                case KnockbackReturn:
                {
                    mPctY -= KNOCKBACK_SPEED;

                    // The bounce ends once the offset drops below zero; stopped resets it to 0.
                    if (mPctY < 0.f)
                    {
                        stopped();
                    }
                } break;

                case Stopping:
                case Spinning:
                {
                    mPctY += mGameHolder.getSpinSpeed();

                    if (mPctY > 1.f)
                    {
                        generateNextSprite(true);
                        mPctY -= 1.f;
                    }
                } break;
            } // switch

            // With N visible elements, after the N queued indices are pushed mIndices is
            // [d0..dN-1, x]. One more random push makes it [r, d0..dN-1], so cells 0..N-1 show
            // d0..dN-1.
            if (mState == RollState.Stopping && mNewSpriteIndices.isEmpty())
            {
                if (mGameHolder.isSpinKnockback())
                {
                    mState = RollState.Knockback;
                }

                generateNextSprite(true);

                // Without knockback the roll stops on this same tick, and mPctY snaps to 0.
                if(!mGameHolder.isSpinKnockback())
                {
                    stopped();
                }
            }
        }
        else
        {
            mPctY = 0.f;
        }

        updateSprites();
    }

    /**
     * Pops from the queue only while Stopping with entries left; otherwise the index is random.
     */
    private void generateNextSprite (boolean removeOld)
    {
        Integer newIndex;
        if (mState == RollState.Stopping && !mNewSpriteIndices.isEmpty())
        {
            final int lastIndex = mNewSpriteIndices.size() - 1;

            newIndex = mNewSpriteIndices.get(lastIndex);
            mNewSpriteIndices.remove(lastIndex);
        }
        else
        {
            newIndex = generateNewIndex();
        }

        mIndices.add(0, newIndex);

        // Removing the bottom entry keeps mIndices at elementsPerRoll + 1 entries.
        if (removeOld)
        {
            mIndices.remove(mIndices.size() - 1);
        } // if
    } // generateNextSprite

    /**
     * Draws random element indices until one is allowed on this roll and, if it can't repeat,
     * isn't already in mIndices; && binds tighter than ||.
     */
    private Integer generateNewIndex()
    {
        final ElementsHolder elements = mGameHolder.getElementsHolder();
        Integer index;
        ElementHolder element;

        // Requires at least one element that meets these rules, or the loop keeps drawing.
        do
        {
            index = MathUtils.random(0, elements.getCount() - 1);
            element = elements.getElement(index);

        }
        while (!element.isRollAllowed(mRoll.getIndex()) || !element.canRepeat() && mIndices.contains(index));

        return index;
    }

    /**
     * The listener hears onRollFinishing here, before the queued indices scroll in; RollsArea uses
     * it to start the next roll's stop early.
     */
    private void startStopping()
    {
        mState = RollState.Stopping;

        if (mListener != null)
        {
            mListener.onRollFinishing();
        }
    }

    private void stopped ()
    {
        // Unregistering the repeating timer ends frame generation; the last frame drawn stays on
        // screen.
        mRoll.unregisterUpdateHandler(mTimerHandler);
        mState = RollState.Stopped;
        mPctY = 0.f;

        if (mListener != null)
        {
            mListener.onRollFinished();
        }
    }
}
