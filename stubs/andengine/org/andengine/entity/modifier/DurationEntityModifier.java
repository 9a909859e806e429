// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

// Interpolates over a duration in seconds; the last step applies the final value exactly.
public abstract class DurationEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	private final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;

	protected DurationEntityModifier(float pDuration, IEntityModifierListener pModifierListener, IEaseFunction pEaseFunction) {
		super(pModifierListener);
		mDuration = pDuration;
		mEaseFunction = pEaseFunction != null ? pEaseFunction : EaseLinear.getInstance();
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
		mSecondsElapsed += used;
		boolean done = mSecondsElapsed >= mDuration;
		onApply(pItem, done ? 1 : mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
		if (done) {
			markFinished(pItem);
		}
		return used;
	}

	// pPercentage: 0 at the start, 1 at the end.
	protected abstract void onApply(IEntity pItem, float pPercentage);

	protected static float between(float pFrom, float pTo, float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	public float getSecondsElapsed() {
		return mSecondsElapsed;
	}

	@Override
	public void reset() {
		super.reset();
		mSecondsElapsed = 0;
	}
}
