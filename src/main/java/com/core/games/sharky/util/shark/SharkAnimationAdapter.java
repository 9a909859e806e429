/*
 * Plays the boat-breaking sound event when the shark animation starts and hides the sprite when it
 * finishes. SharkLastAnimationAdapter extends it.
 */
package com.core.games.sharky.util.shark;

import com.core.engine.utils.AnimationAdapter;
import com.core.games.sharky.SharkyBonusGame;

import org.andengine.entity.sprite.AnimatedSprite;

public class SharkAnimationAdapter extends AnimationAdapter {

	/**
	 * Protected so the subclass can reach the activity and queue update-thread work.
	 */
	protected final SharkyBonusGame mBonusGame;

	public SharkAnimationAdapter(final SharkyBonusGame bonusGame) {
		mBonusGame = bonusGame;
	}

	@Override
	public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {
		mBonusGame.getActivity().getSoundHolder().playSingleMusicEvent("shark_breaks_boat-mp3");
	}

	@Override
	public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
		pAnimatedSprite.setVisible(false);
	}

}
