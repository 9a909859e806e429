/*
 * Drives a swimmer sprite that fetches a chest. On start it shows the sprite and attaches the
 * given modifier. For a boat's first chest it also replaces the boat animation with a static
 * empty-boat image. On finish it hides the swimmer and reveals the opened chest. The empty-boat
 * image is stored in the chain builder's boat-to-empty-boat map and its obsolete-sprite list,
 * where SwimmerToBoatAnimationAdapter reads it to restore the boat and detach sprites.
 */
package com.core.games.sharky.util.chest;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.games.sharky.SharkyBonusGame;
import com.core.games.sharky.util.boat.BoatAnimationManager;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

public class SwimmerGetChestAnimationAdapter extends AnimationAdapter {

	private static final String BOAT_EMPTY = "boat_empty";

	private final IEntityModifier mModifier;
	private final SlotAnimation mChestOpen;
	private final int mChestIdx;
	private final int mBoatIdx;
	private final GetChestAnimationChainBuilder mChainBuilder;

	public SwimmerGetChestAnimationAdapter(final GetChestAnimationChainBuilder chainBuilder, final IEntityModifier modifier, final SlotAnimation chestOpen,
			final int chestIdx, final int boatIdx) {

		mChainBuilder = chainBuilder;
		mModifier = modifier;
		mChestOpen = chestOpen;
		mChestIdx = chestIdx;
		mBoatIdx = boatIdx;
	}

	@Override
	public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {
		// Only chest index 0 swaps the boat, so a boat that sends several swimmers gets one
		// empty-boat image, not one per chest.
		if (mChestIdx == 0) {
			final SharkyBonusGame bonusGame = mChainBuilder.getBonusGame();
			final BoatAnimationManager boatAnimationManager = bonusGame.getBoatAnimationManagers().get(mBoatIdx);
			// show empty boat here ==================== START
			final Sprite emptyBoat = bonusGame.createAndShowImage(bonusGame.getSpriteInfo(BOAT_EMPTY), bonusGame, boatAnimationManager.getAnimationCoordinate());
			boatAnimationManager.getBoatAnimation().setVisible(false);
			// Keyed by boat index so the returning swimmer's adapter can hide this exact image
			// when that boat's last chest arrives.
			mChainBuilder.getBoatToEmpBoat().put(mBoatIdx, emptyBoat);
			// Listing the image as obsolete lets the final animation of the chain detach it from
			// the scene.
			mChainBuilder.getObsoleteSprites().add(emptyBoat);
			// show empty boat here ==================== END
		}
		pAnimatedSprite.setVisible(true);
		// Registering the modifier here ties the sprite's movement to the moment its frames start
		// playing.
		pAnimatedSprite.registerEntityModifier(mModifier);
	}

	@Override
	public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {

		pAnimatedSprite.setVisible(false);
		mChestOpen.setVisible(true);
	}

}
