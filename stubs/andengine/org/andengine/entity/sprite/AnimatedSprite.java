// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Frame animation advanced by the entity's update (durations in milliseconds). A loop count is
 * the number of plays after the first (0: once; LOOP_CONTINUOUS or Integer.MAX_VALUE: forever).
 * Frame indices given to the listener are positions in the frame sequence. A finished animation
 * stays on its last frame. animate() replaces a running animation; stopAnimation() calls nothing.
 */
public class AnimatedSprite extends TiledSprite {
	public static final int LOOP_CONTINUOUS = -1;

	private long[] mFrameDurations;
	private int[] mFrames;
	private int mLoopCount;
	private int mRemainingLoopCount;
	private IAnimationListener mAnimationListener;
	private boolean mAnimationRunning;
	private boolean mAnimationStartedNotified;
	private int mFramePosition;
	private float mFrameMillisElapsed;
	private int mAnimationGeneration;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void animate(long pFrameDurationEach) {
		animate(pFrameDurationEach, true);
	}

	public void animate(long pFrameDurationEach, boolean pLoop) {
		animate(pFrameDurationEach, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	public void animate(long pFrameDurationEach, int pLoopCount, IAnimationListener pAnimationListener) {
		int[] frames = new int[getTileCount()];
		long[] durations = new long[frames.length];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = i;
			durations[i] = pFrameDurationEach;
		}
		start(durations, frames, pLoopCount, pAnimationListener);
	}

	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		start(pFrameDurations, frames, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	public void animate(long[] pFrameDurations, int[] pFrames) {
		animate(pFrameDurations, pFrames, true);
	}

	public void animate(long[] pFrameDurations, int[] pFrames, boolean pLoop) {
		animate(pFrameDurations, pFrames, pLoop, null);
	}

	public void animate(long[] pFrameDurations, int[] pFrames, boolean pLoop, IAnimationListener pAnimationListener) {
		start(pFrameDurations, pFrames, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount) {
		animate(pFrameDurations, pFrames, pLoopCount, null);
	}

	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pAnimationListener) {
		start(pFrameDurations, pFrames, pLoopCount, pAnimationListener);
	}

	private void start(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pAnimationListener) {
		mAnimationGeneration++;
		mFrameDurations = pFrameDurations;
		mFrames = pFrames;
		mLoopCount = pLoopCount == Integer.MAX_VALUE ? LOOP_CONTINUOUS : pLoopCount;
		mRemainingLoopCount = mLoopCount;
		mAnimationListener = pAnimationListener;
		mFramePosition = 0;
		mFrameMillisElapsed = 0;
		mAnimationStartedNotified = false;
		mAnimationRunning = pFrames.length > 0;
		if (mAnimationRunning) {
			setCurrentTileIndex(pFrames[0]);
		}
	}

	public void stopAnimation() {
		mAnimationGeneration++;
		mAnimationRunning = false;
	}

	public void stopAnimation(int pTileIndex) {
		stopAnimation();
		setCurrentTileIndex(pTileIndex);
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	@Override
	protected void onManagedUpdateSelf(float pSecondsElapsed) {
		if (!mAnimationRunning) {
			return;
		}
		int generation = mAnimationGeneration;
		IAnimationListener listener = mAnimationListener;
		if (!mAnimationStartedNotified) {
			mAnimationStartedNotified = true;
			if (listener != null) {
				listener.onAnimationStarted(this, mLoopCount);
				if (generation != mAnimationGeneration) {
					return;
				}
			}
		}
		mFrameMillisElapsed += pSecondsElapsed * 1000;
		while (mAnimationRunning && generation == mAnimationGeneration) {
			// The modulo lets a duration array of a different length from the frame array run
			// here; AndEngine's animation data rejects mismatched lengths with
			// IllegalArgumentException when animate is called.
			long duration = Math.max(1, mFrameDurations[mFramePosition % mFrameDurations.length]);
			if (mFrameMillisElapsed < duration) {
				return;
			}
			mFrameMillisElapsed -= duration;
			int oldPosition = mFramePosition;
			int newPosition = oldPosition + 1;
			if (newPosition >= mFrames.length) {
				boolean again = mLoopCount == LOOP_CONTINUOUS || mRemainingLoopCount > 0;
				if (again && mLoopCount != LOOP_CONTINUOUS) {
					mRemainingLoopCount--;
				}
				if (!again) {
					mAnimationRunning = false;
				}
				if (listener != null) {
					listener.onAnimationLoopFinished(this, mRemainingLoopCount, mLoopCount);
					if (generation != mAnimationGeneration) {
						return;
					}
				}
				if (!again) {
					if (listener != null) {
						listener.onAnimationFinished(this);
					}
					return;
				}
				newPosition = 0;
			}
			mFramePosition = newPosition;
			setCurrentTileIndex(mFrames[newPosition]);
			if (listener != null) {
				listener.onAnimationFrameChanged(this, oldPosition, newPosition);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
