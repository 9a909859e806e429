// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

// One-shot: fires once, then stays inert until reset(). Auto-reset: fires every period, catching up on long steps.
public class TimerHandler implements IUpdateHandler {
	private float mTimerSeconds;
	private float mTimerSecondsElapsed;
	private boolean mAutoReset;
	private boolean mTimerCallbackTriggered;
	private final ITimerCallback mTimerCallback;

	public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
		this(pTimerSeconds, false, pTimerCallback);
	}

	public TimerHandler(float pTimerSeconds, boolean pAutoReset, ITimerCallback pTimerCallback) {
		mTimerSeconds = pTimerSeconds;
		mAutoReset = pAutoReset;
		mTimerCallback = pTimerCallback;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mAutoReset) {
			mTimerSecondsElapsed += pSecondsElapsed;
			// The loop stops when a callback turns auto-reset off, and after one call when the
			// period is zero or less; AndEngine's loop tests only the elapsed time, so a zero
			// period never ends there.
			while (mAutoReset && mTimerSecondsElapsed >= mTimerSeconds) {
				mTimerSecondsElapsed = mTimerSeconds > 0 ? mTimerSecondsElapsed - mTimerSeconds : 0;
				mTimerCallback.onTimePassed(this);
				if (mTimerSeconds <= 0) {
					break;
				}
			}
		} else if (!mTimerCallbackTriggered) {
			mTimerSecondsElapsed += pSecondsElapsed;
			if (mTimerSecondsElapsed >= mTimerSeconds) {
				mTimerCallbackTriggered = true;
				mTimerCallback.onTimePassed(this);
			}
		}
	}

	@Override
	public void reset() {
		mTimerCallbackTriggered = false;
		mTimerSecondsElapsed = 0;
	}

	public float getTimerSeconds() { return mTimerSeconds; }
	public void setTimerSeconds(float pTimerSeconds) { mTimerSeconds = pTimerSeconds; }
	public float getTimerSecondsElapsed() { return mTimerSecondsElapsed; }
	public boolean isAutoReset() { return mAutoReset; }
	public void setAutoReset(boolean pAutoReset) { mAutoReset = pAutoReset; }
	public boolean isTimerCallbackTriggered() { return mTimerCallbackTriggered; }
	public void setTimerCallbackTriggered(boolean pTimerCallbackTriggered) { mTimerCallbackTriggered = pTimerCallbackTriggered; }
}
