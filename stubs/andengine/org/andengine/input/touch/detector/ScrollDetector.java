// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

/**
 * DOWN starts a gesture; once a MOVE gets farther than the trigger distance from the DOWN, the
 * scroll starts and every MOVE reports its distance from the previous point (the first one from
 * the DOWN); UP or CANCEL finishes a started scroll. Disabled, it ignores events.
 */
public class ScrollDetector {
	private static final float TRIGGER_SCROLL_MINIMUM_DISTANCE = 10;

	private final IScrollDetectorListener mScrollDetectorListener;
	private boolean mEnabled = true;
	private boolean mTriggering;
	private int mPointerID;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;

	public ScrollDetector(IScrollDetectorListener pScrollDetectorListener) {
		mScrollDetectorListener = pScrollDetectorListener;
	}

	public boolean isEnabled() { return mEnabled; }
	public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }

	public boolean onTouchEvent(TouchEvent pTouchEvent) {
		if (!mEnabled) {
			return false;
		}
		float x = pTouchEvent.getX();
		float y = pTouchEvent.getY();
		if (pTouchEvent.isActionDown()) {
			mPointerID = pTouchEvent.getPointerID();
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mTriggering = false;
		} else if (pTouchEvent.isActionMove()) {
			float dx = x - mLastX;
			float dy = y - mLastY;
			if (!mTriggering && (Math.abs(x - mDownX) > TRIGGER_SCROLL_MINIMUM_DISTANCE || Math.abs(y - mDownY) > TRIGGER_SCROLL_MINIMUM_DISTANCE)) {
				mTriggering = true;
				mScrollDetectorListener.onScrollStarted(this, mPointerID, dx, dy);
			}
			if (mTriggering) {
				mScrollDetectorListener.onScroll(this, mPointerID, dx, dy);
				mLastX = x;
				mLastY = y;
			}
		} else if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel()) {
			if (mTriggering) {
				mTriggering = false;
				mScrollDetectorListener.onScrollFinished(this, mPointerID, x - mLastX, y - mLastY);
			}
		}
		return true;
	}

	public interface IScrollDetectorListener {
		void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);

		void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY);
	}
}
