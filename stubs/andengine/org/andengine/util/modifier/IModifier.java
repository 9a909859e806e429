// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier;

public interface IModifier<T> {
	// Advances the modifier; returns the seconds it used (less than given once it finishes).
	float onUpdate(float pSecondsElapsed, T pItem);

	void reset();

	boolean isFinished();

	float getDuration();

	void addModifierListener(IModifierListener<T> pModifierListener);

	boolean removeModifierListener(IModifierListener<T> pModifierListener);

	void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);

	boolean isAutoUnregisterWhenFinished();

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}

	class DeepCopyNotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public DeepCopyNotSupportedException() {
		}
	}
}
