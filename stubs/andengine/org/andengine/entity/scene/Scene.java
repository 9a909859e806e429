// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.list.SmartList;

/**
 * Root of an entity tree, with an optional child scene on top. A touch (scene coordinates) goes
 * to the child scene first; then, unless it took the touch or is touch-modal, to the touch areas
 * (registration order, or reversed after setOnAreaTouchTraversalFrontToBack) that contain it,
 * with local coordinates, until one returns true; then to the scene touch listener. With binding
 * on, the area that took a DOWN (or a MOVE) gets the rest of that gesture. An update-modal child
 * scene stops the scene's own update; otherwise the child scene updates after it.
 */
public class Scene extends Entity {
	protected Scene mParentScene;
	private Scene mChildScene;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;
	private final SmartList<ITouchArea> mTouchAreas = new SmartList<ITouchArea>();
	private boolean mOnAreaTouchTraversalFrontToBack;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	private ITouchArea mBoundTouchArea;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IBackground mBackground;
	private boolean mBackgroundEnabled = true;

	public Scene() {
	}

	// Child scenes

	// pModalDraw has no effect: nothing is drawn.
	public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
		pChildScene.mParentScene = this;
		mChildScene = pChildScene;
		mChildSceneModalUpdate = pModalUpdate;
		mChildSceneModalTouch = pModalTouch;
	}

	public Scene getChildScene() { return mChildScene; }
	public boolean hasChildScene() { return mChildScene != null; }
	public Scene getParentScene() { return mParentScene; }

	public void clearChildScene() {
		mChildScene = null;
	}

	// Closes this scene: drops its own child scene and leaves its parent.
	public void back() {
		clearChildScene();
		if (mParentScene != null) {
			mParentScene.clearChildScene();
			mParentScene = null;
		}
	}

	// Backgrounds

	public IBackground getBackground() { return mBackground; }
	public void setBackground(IBackground pBackground) { mBackground = pBackground; }
	public boolean isBackgroundEnabled() { return mBackgroundEnabled; }
	public void setBackgroundEnabled(boolean pEnabled) { mBackgroundEnabled = pEnabled; }

	// Update

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		Scene childScene = mChildScene;
		if (childScene == null || !mChildSceneModalUpdate) {
			super.onManagedUpdate(pSecondsElapsed);
		}
		childScene = mChildScene;
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	// Touch

	public void registerTouchArea(ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public boolean unregisterTouchAreas(ITouchArea.ITouchAreaMatcher pTouchAreaMatcher) {
		boolean removed = false;
		for (ITouchArea area : mTouchAreas.toArray(new ITouchArea[0])) {
			if (pTouchAreaMatcher.matches(area)) {
				removed |= mTouchAreas.remove(area);
			}
		}
		return removed;
	}

	public void clearTouchAreas() {
		mTouchAreas.clear();
	}

	public SmartList<ITouchArea> getTouchAreas() {
		return mTouchAreas;
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public IOnSceneTouchListener getOnSceneTouchListener() {
		return mOnSceneTouchListener;
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		mOnAreaTouchTraversalFrontToBack = true;
	}

	public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) {
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
		if (!pEnabled) {
			mBoundTouchArea = null;
		}
	}

	public void setTouchAreaBindingOnActionMoveEnabled(boolean pEnabled) {
		mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		Scene childScene = mChildScene;
		if (childScene != null && (childScene.onSceneTouchEvent(pSceneTouchEvent) || mChildSceneModalTouch)) {
			return true;
		}
		boolean gestureEnds = pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel();
		ITouchArea bound = mBoundTouchArea;
		if (bound != null && (pSceneTouchEvent.isActionDown() || !mTouchAreas.contains(bound))) {
			bound = null;
		}
		mBoundTouchArea = gestureEnds ? null : bound;
		if (bound != null && !pSceneTouchEvent.isActionDown()) {
			if (dispatch(bound, pSceneTouchEvent)) {
				return true;
			}
		} else {
			ITouchArea[] areas = mTouchAreas.toArray(new ITouchArea[0]);
			for (int i = 0; i < areas.length; i++) {
				ITouchArea area = areas[mOnAreaTouchTraversalFrontToBack ? areas.length - 1 - i : i];
				if (area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && dispatch(area, pSceneTouchEvent)) {
					if ((pSceneTouchEvent.isActionDown() && mTouchAreaBindingOnActionDownEnabled)
							|| (pSceneTouchEvent.isActionMove() && mTouchAreaBindingOnActionMoveEnabled)) {
						mBoundTouchArea = area;
					}
					return true;
				}
			}
		}
		IOnSceneTouchListener listener = mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean dispatch(ITouchArea pTouchArea, TouchEvent pSceneTouchEvent) {
		float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
