/*
 * Drives a swimmer returning to its boat. On start it shows the sprite and attaches the movement
 * modifier. On finish it hides the swimmer. When this swimmer carries the boat's last chest, it
 * also hides the empty-boat image and shows the boat animation again. Only an instance built with
 * a last-animation listener goes on to post detachment of every obsolete sprite to the update
 * thread and then notify that listener, ending the chain.
 */
package com.core.games.sharky.util.chest;

import com.core.engine.utils.AnimationAdapter;
import com.core.games.sharky.util.ILastAnimationListener;
import com.core.games.sharky.util.boat.BoatAnimationManager;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

public class SwimmerToBoatAnimationAdapter extends AnimationAdapter {
	private final IEntityModifier mModifier;
	/**
	 * Null when the four-argument constructor is used. A non-null value marks this adapter as the
	 * last one in the chain.
	 */
	private ILastAnimationListener mLastAnimationListener;

	private final GetChestAnimationChainBuilder mChainBuilder;

	private final int mBoatIdx;

	private final int mChestIdx;

	public SwimmerToBoatAnimationAdapter(final IEntityModifier modifier, final GetChestAnimationChainBuilder chainBuilder,
			final int chestIdx, final int boatIdx) {
		mModifier = modifier;
		mChainBuilder = chainBuilder;
		mBoatIdx = boatIdx;
		mChestIdx = chestIdx;
	}
	
	public SwimmerToBoatAnimationAdapter(final IEntityModifier modifier, final ILastAnimationListener lastAnimationListener,
			final GetChestAnimationChainBuilder chainBuilder,
			final int chestIdx, final int boatIdx) {
		mModifier = modifier;
		mLastAnimationListener = lastAnimationListener;
		mChainBuilder = chainBuilder;
		mBoatIdx = boatIdx;
		mChestIdx = chestIdx;
	}

	@Override
	public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {
		pAnimatedSprite.setVisible(true);
		pAnimatedSprite.registerEntityModifier(mModifier);
	}

	@Override
	public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
		pAnimatedSprite.setVisible(false);
		// Chest indices start at 0, so with a count of 3 for this boat only the swimmer with chest
		// index 2 restores the boat. Earlier swimmers leave the empty boat showing.
		if (mChainBuilder.getBoatToChestCount().get(mBoatIdx) - 1 == mChestIdx) {
			// show normal boat here ==================== START
			mChainBuilder.getBoatToEmpBoat().get(mBoatIdx).setVisible(false);
			final BoatAnimationManager boatAnimationManager = mChainBuilder.getBonusGame().getBoatAnimationManagers().get(mBoatIdx);
			boatAnimationManager.getBoatAnimation().setVisible(true);
			// show normal boat here ==================== END
		}
		
		if (mLastAnimationListener != null) {			
			// Detaching is queued for the update thread, but the listener below is called at once,
			// before that runnable executes.
			mChainBuilder.getBonusGame().getActivity().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					for (final Sprite obsoleteSprite : mChainBuilder.getObsoleteSprites()) {
						obsoleteSprite.detachSelf();
					}
				}
			});
			mLastAnimationListener.onAnimationFinished();
		}
	}
}
