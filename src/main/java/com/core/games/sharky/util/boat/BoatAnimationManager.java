/*
 * Moves one boat sprite along x in steps, one step per animate() call. Each call registers a fresh
 * MoveXModifier that shifts the sprite by mShiftX over mDuration seconds while the frame animation
 * plays. When the move ends, the listener stops the animation, resets it to frame 0 and counts the
 * roll. Once the roll count reaches rollsCount - 1, later steps cover twice the distance and take
 * half a second longer.
 */
package com.core.games.sharky.util.boat;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.primitives.Coordinate;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.util.modifier.IModifier;

public final class BoatAnimationManager {

    /**
     * Number of completed moves, incremented in the modifier listener.
     */
    private int mRollIdx = 0;
    private float mDuration = 1f;
    private final int mRollsCount;
    private int mRowIdx;
    private SlotAnimation mBoatAnimation;
    private float mShiftX;

    public BoatAnimationManager(int rollsCount, int rowIdx, SlotAnimation boatAnimation, float shiftX) {
        mRollsCount = rollsCount;
        mRowIdx = rowIdx;
        mBoatAnimation = boatAnimation;
        mShiftX = shiftX;
    }

    public void animate() {
        mBoatAnimation.registerEntityModifier(newMoveXModifier());
        mBoatAnimation.animate();
    }

    public int getRollIdx() {
        return mRollIdx;
    }

    public int getRowIdx() {
        return mRowIdx;
    }

    public Coordinate getAnimationCoordinate() {
        return new Coordinate(mBoatAnimation.getX(), mBoatAnimation.getY());
    }

    public SlotAnimation getBoatAnimation() {
        return mBoatAnimation;
    }

    private MoveXModifier newMoveXModifier() {
        // The start x is read at call time, so each step continues from where the previous one
        // ended.
        MoveXModifier moveXModifier = new MoveXModifier(mDuration, mBoatAnimation.getX(), mBoatAnimation.getX() +
                mShiftX);
        moveXModifier.setAutoUnregisterWhenFinished(true);
        moveXModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                // do nothing
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                mBoatAnimation.stopAnimation();
                mBoatAnimation.setCurrentTileIndex(0);
                mRollIdx++;
                // With rollsCount 5, after the fourth move mRollIdx is 4, so the fifth move covers
                // 2 * shift in 1.5 s. The equality check matches only once, so the values are
                // doubled once and then stay doubled.
                if (mRollIdx == mRollsCount - 1) {
                    mShiftX = mShiftX * 2;
                    mDuration = (float) (mDuration + 0.5);
                }
            }
        });

        return moveXModifier;
    }

    /**
     * The sprite reference becomes null, so animate, getAnimationCoordinate and newMoveXModifier
     * would throw after this.
     */
    public void removeAnimation() {
        mBoatAnimation.detachSelf();
        mBoatAnimation = null;
    }
}
