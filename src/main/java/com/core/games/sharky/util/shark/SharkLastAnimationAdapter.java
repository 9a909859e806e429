/*
 * Handles the final shark animation. It first hides the sprite as the parent does. It then posts
 * detachment of every obsolete sprite to the update thread and notifies the last-animation
 * listener. The listener is called before that runnable executes, and the listener must be
 * non-null because it is called unconditionally.
 */
package com.core.games.sharky.util.shark;

import com.core.games.sharky.SharkyBonusGame;
import com.core.games.sharky.util.ILastAnimationListener;

import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

public class SharkLastAnimationAdapter extends SharkAnimationAdapter {

	private ILastAnimationListener mLastAnimationListener;
	private List<Sprite> mObsoleteSprites;

	public SharkLastAnimationAdapter(final SharkyBonusGame bonusGame, final ILastAnimationListener animationListener, final List<Sprite> obsoleteSprites) {
		super(bonusGame);
		mLastAnimationListener = animationListener;
		mObsoleteSprites = obsoleteSprites;
	}

	@Override
	public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
		super.onAnimationFinished(pAnimatedSprite);
		mBonusGame.getActivity().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (final Sprite obsoleteSprite : mObsoleteSprites) {
					obsoleteSprite.detachSelf();
				}
			}
		});
		mLastAnimationListener.onAnimationFinished();
	}
}
