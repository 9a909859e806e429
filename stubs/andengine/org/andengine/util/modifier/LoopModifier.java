// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier;

// Runs its modifier pLoopCount times (LOOP_CONTINUOUS: forever), resetting it for each pass.
public class LoopModifier<T> extends BaseModifier<T> {
	public static final int LOOP_CONTINUOUS = -1;

	private final IModifier<T> mModifier;
	private final int mLoopCount;
	private final ILoopModifierListener<T> mLoopModifierListener;
	private int mLoop;
	private boolean mLoopStarted;

	public LoopModifier(IModifier<T> pModifier, int pLoopCount, ILoopModifierListener<T> pLoopModifierListener) {
		super(null);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
		mLoopModifierListener = pLoopModifierListener;
	}

	@Override
	protected float onStep(float pSecondsElapsed, T pItem) {
		if (!mLoopStarted) {
			mLoopStarted = true;
			if (mLoopModifierListener != null) {
				mLoopModifierListener.onLoopStarted(this, mLoop, mLoopCount);
			}
		}
		float left = pSecondsElapsed;
		while (true) {
			left -= mModifier.onUpdate(left, pItem);
			if (!mModifier.isFinished()) {
				break;
			}
			if (mLoopModifierListener != null) {
				mLoopModifierListener.onLoopFinished(this, mLoop, mLoopCount);
			}
			mLoop++;
			if (mLoopCount != LOOP_CONTINUOUS && mLoop >= mLoopCount) {
				markFinished(pItem);
				break;
			}
			mModifier.reset();
			if (mLoopModifierListener != null) {
				mLoopModifierListener.onLoopStarted(this, mLoop, mLoopCount);
			}
			if (left <= 0 || mModifier.getDuration() <= 0) {
				break;
			}
		}
		return pSecondsElapsed - left;
	}

	@Override
	public float getDuration() {
		return mLoopCount == LOOP_CONTINUOUS ? Float.POSITIVE_INFINITY : mModifier.getDuration() * mLoopCount;
	}

	@Override
	public void reset() {
		super.reset();
		mLoop = 0;
		mLoopStarted = false;
		mModifier.reset();
	}

	public interface ILoopModifierListener<T> {
		void onLoopStarted(LoopModifier<T> pLoopModifier, int pLoop, int pLoopCount);

		void onLoopFinished(LoopModifier<T> pLoopModifier, int pLoop, int pLoopCount);
	}
}
