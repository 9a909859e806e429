// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier;

import java.util.ArrayList;
import java.util.List;

// Start/finish bookkeeping and listeners; subclasses do the work in onStep.
public abstract class BaseModifier<T> implements IModifier<T> {
	private final List<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>();
	private boolean mModifierStarted;
	private boolean mModifierFinished;
	private boolean mAutoUnregisterWhenFinished = true;

	protected BaseModifier(IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public float onUpdate(float pSecondsElapsed, T pItem) {
		if (mModifierFinished) {
			return 0;
		}
		if (!mModifierStarted) {
			mModifierStarted = true;
			onModifierStarted(pItem);
		}
		return onStep(pSecondsElapsed, pItem);
	}

	// Returns the seconds used; calls markFinished when done.
	protected abstract float onStep(float pSecondsElapsed, T pItem);

	// The finished flag is set before the overridable hook runs, so an override that skips super still finishes.
	protected final void markFinished(T pItem) {
		if (!mModifierFinished) {
			mModifierFinished = true;
			onModifierFinished(pItem);
		}
	}

	protected void onModifierStarted(T pItem) {
		for (IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(mModifierListeners)) {
			listener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(T pItem) {
		for (IModifierListener<T> listener : new ArrayList<IModifierListener<T>>(mModifierListeners)) {
			listener.onModifierFinished(this, pItem);
		}
	}

	@Override
	public void reset() {
		mModifierStarted = false;
		mModifierFinished = false;
	}

	@Override
	public boolean isFinished() {
		return mModifierFinished;
	}

	@Override
	public void addModifierListener(IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public boolean removeModifierListener(IModifierListener<T> pModifierListener) {
		return mModifierListeners.remove(pModifierListener);
	}

	@Override
	public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) {
		mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return mAutoUnregisterWhenFinished;
	}
}
