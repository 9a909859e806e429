// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

// Runs its modifiers together; finishes with the longest.
public class ParallelEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;

	/**
	 * An empty argument list is accepted here and the modifier finishes on its first step;
	 * AndEngine's parallel modifier throws IllegalArgumentException when given no modifiers.
	 */
	public ParallelEntityModifier(IEntityModifier... pEntityModifiers) {
		super(null);
		mModifiers = pEntityModifiers;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		boolean allFinished = true;
		for (IEntityModifier modifier : mModifiers) {
			if (!modifier.isFinished()) {
				used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
				allFinished &= modifier.isFinished();
			}
		}
		if (!allFinished) {
			return pSecondsElapsed;
		}
		markFinished(pItem);
		return used;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (IEntityModifier modifier : mModifiers) {
			duration = Math.max(duration, modifier.getDuration());
		}
		return duration;
	}

	@Override
	public void reset() {
		super.reset();
		for (IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}
}
