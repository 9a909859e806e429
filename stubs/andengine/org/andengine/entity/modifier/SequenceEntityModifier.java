// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

// Runs its modifiers one after another; time left over by one goes on to the next.
public class SequenceEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;

	public SequenceEntityModifier(IEntityModifier... pEntityModifiers) {
		super(null);
		mModifiers = pEntityModifiers;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float left = pSecondsElapsed;
		while (mCurrentIndex < mModifiers.length) {
			IEntityModifier modifier = mModifiers[mCurrentIndex];
			left -= modifier.onUpdate(left, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			mCurrentIndex++;
		}
		if (mCurrentIndex >= mModifiers.length) {
			markFinished(pItem);
		}
		return pSecondsElapsed - left;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (IEntityModifier modifier : mModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	public void reset() {
		super.reset();
		mCurrentIndex = 0;
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
