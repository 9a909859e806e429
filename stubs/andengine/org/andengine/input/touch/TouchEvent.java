// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.input.touch;

import android.view.MotionEvent;

// A touch in scene coordinates; a host or test makes one with obtain() and hands it to Engine.onTouch.
public class TouchEvent {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;

	private final float mX;
	private final float mY;
	private final int mAction;
	private final int mPointerID;

	private TouchEvent(float pX, float pY, int pAction, int pPointerID) {
		mX = pX;
		mY = pY;
		mAction = pAction;
		mPointerID = pPointerID;
	}

	public static TouchEvent obtain(float pX, float pY, int pAction) {
		return new TouchEvent(pX, pY, pAction, 0);
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public int getAction() { return mAction; }
	public int getPointerID() { return mPointerID; }
	public boolean isActionDown() { return mAction == ACTION_DOWN; }
	public boolean isActionUp() { return mAction == ACTION_UP; }
	public boolean isActionMove() { return mAction == ACTION_MOVE; }
	public boolean isActionCancel() { return mAction == ACTION_CANCEL; }
	public boolean isActionOutside() { return mAction == ACTION_OUTSIDE; }

	public void recycle() {
	}

	@Override
	public String toString() {
		return "TouchEvent[" + mAction + " at " + mX + ", " + mY + "]";
	}
}
