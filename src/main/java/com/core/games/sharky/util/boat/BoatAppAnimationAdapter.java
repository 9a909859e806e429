/*
 * Listener for a boat's appearance animation. On start it plays an appearance sound. On finish it
 * replaces the appearance sprite with a rowing animation at the same ShipCoordinate and registers
 * a BoatAnimationManager for it with the bonus game. The manager's step distance is the rolls
 * area's x margin plus one element width.
 */
package com.core.games.sharky.util.boat;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;
import com.core.games.sharky.SharkyBonusGame;
import com.core.games.sharky.util.ShipCoordinate;

import java.io.IOException;

import org.andengine.entity.sprite.AnimatedSprite;

public class BoatAppAnimationAdapter extends AnimationAdapter {

    private static final String BOAT_ROWING_ANIM = "boat_rowing";

    private final ShipCoordinate mShipCoordinate;

    protected final SharkyBonusGame mBonusGame;

    public BoatAppAnimationAdapter(ShipCoordinate coordinate, SharkyBonusGame bonusGame) {
        mShipCoordinate = coordinate;
        mBonusGame = bonusGame;
    }

    @Override
    public void onAnimationStarted(AnimatedSprite sprite, int initialLoopCount) {
        mBonusGame.getActivity().getSoundHolder().playSingleMusicEvent("boat-appearance-mp3");
    }

    @Override
    public void onAnimationFinished(AnimatedSprite sprite) {
        try {
            SlotAnimation boatAnimation = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(BOAT_ROWING_ANIM),
                    mShipCoordinate);
            // The rowing animation begins at its first frame, matching the frame
            // BoatAnimationManager resets to after each move.
            boatAnimation.setCurrentTileIndex(0);

            // The old sprite is detached only after the rowing animation was created, so a failed
            // lookup leaves the appearance sprite on screen.
            sprite.detachSelf();
            mBonusGame.attachChild(boatAnimation);
            createBoatAnimManager(boatAnimation);
        } catch (AnimationNotFoundException e) {
            LogUtil.e(this, "Could not create animation with boat", e);
        } catch (IOException e) {
            LogUtil.e(this, "Could not create animation with boat", e);
        }
    }

    private void createBoatAnimManager(SlotAnimation boatAnimation) {
        RollsAreaHolder rollsAreaHolder = mBonusGame.getGameHolder().getRollsAreaHolder();
        // The rolls count sets the roll at which BoatAnimationManager doubles its step, and the
        // row index comes from the coordinate this adapter was built with.
        BoatAnimationManager boatAnimationManager = new BoatAnimationManager(rollsAreaHolder.getRollsCount(),
                mShipCoordinate.getRowIdx(), boatAnimation, rollsAreaHolder.getXMargin() + rollsAreaHolder
                .getElementDimensions().getWidth());

        mBonusGame.getBoatAnimationManagers().add(boatAnimationManager);
    }

}
