/*
 * Base class for roll animations that holds the shared collaborators and a list of sprite indices,
 * one per visible element, all zero at first. Subclasses fill and reorder that list while they
 * spin and stop. getWinningElement reads it through getSpriteIndex to build a sprite for one
 * visible cell. That sprite is a running animation from the game holder when one exists, or a
 * plain element sprite otherwise, and it is placed where that cell sits on the roll. Subclasses
 * can override getSpriteIndex when their list holds extra entries.
 */
package com.core.engine.controls.field.rolls;

import android.content.Context;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.listeners.OnRollActionListener;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class AbstractRollAnimation implements IRollAnimation
{
    /**
     * Set by setListener and may stay null, so subclasses check it before notifying.
     */
    protected OnRollActionListener mListener;

    protected final Context mContext;
    protected final GameHolder mGameHolder;
    protected final RollsAreaHolder mRollsAreaHolder;
    /**
     * Prefilled with zeros, one per element on the roll, so getSpriteIndex can be called before
     * any real data arrives.
     */
    protected final List<Integer> mIndices = new ArrayList<>();

    protected final Roll mRoll;
    protected final VertexBufferObjectManager mVertexManager;


    public AbstractRollAnimation(Context context, GameHolder gameHolder, RollsAreaHolder rollsAreaHolder, Roll roll, VertexBufferObjectManager vertexManager)
    {
        mContext = context;
        mGameHolder = gameHolder;
        mRollsAreaHolder = rollsAreaHolder;
        mRoll = roll;
        mVertexManager = vertexManager;

        for (int i = 0; i < mRollsAreaHolder.getElementsPerRoll(); ++i)
        {
            mIndices.add(0);
        }
    }

    @Override
    public void setListener (OnRollActionListener listener)
    {
        mListener = listener;
    }

    /**
     * Get the winning element depending on the current Win Animation.
     *
     * @param rollIndex     The index of the element on the roll
     * @param animationType The winning animation
     *
     * @return The dedicated sprite.
     */
    @Override
    public Sprite getWinningElement (int rollIndex, final String animationType)
    {
        final ElementsHolder elements = mGameHolder.getElementsHolder();
        SlotAnimation spriteAnimation;

        // Goes through the overridable getSpriteIndex so subclasses with extra list entries map
        // the visible cell correctly.
        final int spriteIndex = getSpriteIndex(rollIndex);

        spriteAnimation = mGameHolder.getAnimation(spriteIndex, animationType);

        if (spriteAnimation != null)
        {
            // The animation is already attached elsewhere, so work on a copy
            if (spriteAnimation.hasParent())
            {
                spriteAnimation = spriteAnimation.copy(mVertexManager);
            } // if

            spriteAnimation.animate();
        } // if

        final Dimensions elementDimensions = mRollsAreaHolder.getElementDimensions();
        final float height = elementDimensions.getHeight();

        final Sprite winningElement;

        // A found animation takes priority; otherwise a static element sprite of the element's
        // size is made from the atlas.
        if (spriteAnimation != null)
        {
            winningElement = spriteAnimation;
        }
        else
        {
            winningElement = elements.getSprite(spriteIndex, 0, 0, elementDimensions.getWidth(), height, mVertexManager);
        } // if

        // Cells stack downward from the roll's origin with yMargin between them; with height 100,
        // margin 10 and rollIndex 2 the sprite goes at roll.y + 220.
        winningElement.setPosition(mRoll.getX(), mRoll.getY() + (mRollsAreaHolder.getYMargin() + height) * rollIndex);

        return winningElement;
    }

    /**
     * In the base class the visible cell number is used directly as the list position.
     */
    protected int getSpriteIndex (int rollIndex)
    {
        return mIndices.get(rollIndex);
    } // getSpriteIndex
}
