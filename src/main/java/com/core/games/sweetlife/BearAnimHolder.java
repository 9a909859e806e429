package com.core.games.sweetlife;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;

import java.util.Arrays;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.sprite.AnimatedSprite;

public class BearAnimHolder {

	public static final float ANIMATION_DELAY = 3.f;
	public static final int FRAME_DURATION = 170;

	/**
	 * Each row is one idle clip made of frame indices. Most clips run forward and back so they end
	 * on their starting frame. The 12–19 clip does not.
	 */
	private static final int[][] sFrames = {
	    {
			0, 1, 2, 3, 2, 1, 0
		},
		{
			4, 5, 6, 7, 6, 5, 4
		},
		{
			8, 9, 10, 11, 10, 9, 8
		},
		{
			12, 13, 14, 15, 16, 17, 18, 19
		},
		{
			20, 21, 22, 23, 24, 25, 24, 25, 24, 23, 22, 21, 20
		},
	};


	private SlotAnimation bearAnimation;
	
	/**
	 * 
	 * @param bearAnimation bear animation whose frames and visibility are controlled
	 */
	public BearAnimHolder(final SlotAnimation bearAnimation) {
		this.bearAnimation = bearAnimation;
		mRandom = new Random();
	}
	
	private Random mRandom;

	public void showAnimation() {
		showNextAnimation();
	}
	
	/**
	 * Runs an endless idle loop. After ANIMATION_DELAY seconds a random clip plays once, and its
	 * finish starts the next wait. Clearing modifiers first stops repeated calls from stacking
	 * waits. hideAnimation clears the pending wait.
	 */
	private void showNextAnimation() {
		bearAnimation.setVisible(true);
		bearAnimation.clearEntityModifiers();
		bearAnimation.registerEntityModifier(new DelayModifier(ANIMATION_DELAY) {
			@Override
			protected void onModifierFinished(IEntity pItem) {
				super.onModifierFinished(pItem);
				
				final int[] frames = getRandomFramesSet(sFrames);
				
				// AndEngine frame durations are in milliseconds. A 7-frame clip lasts 7 × 170 =
				// 1190 ms.
				final long[] framesDurations = getDurations(frames, FRAME_DURATION);
				
				bearAnimation.animate(framesDurations, frames, false, new AnimationAdapter() {
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						showNextAnimation();
					}
				});
			}
		});
	}

	/**
	 * Returns array of the same durations for all elements in frames array.
	 * @param frames array of frames
	 * @param duration duration for all frames
	 * @return array of durations for all frames in frames array
	 */
	private long[] getDurations(final int[] frames, final int duration) {
		
		final long[] durations = new long[frames.length];
		
		Arrays.fill(durations, duration);
		
		return durations;
	}

	/**
	 * Return random sequence of frames.
	 * @param frames array of frames sequences
	 * @return random sequence of frames
	 */
	private int[] getRandomFramesSet(final int[][] frames) {
		final int length = frames.length;
		// nextInt returns 0 to length-1, so every clip is equally likely.
		final int rndIndex = mRandom.nextInt(length);
		return frames[rndIndex];
	}

	public void hideAnimation() {
		bearAnimation.clearEntityModifiers();
		bearAnimation.stopAnimation();
		bearAnimation.setVisible(false);
	}

}
