// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

/**
 * Tree node. An update runs the entity's update handlers, its modifiers, its own step
 * (onManagedUpdateSelf), then its children, parent first. Lists are walked over snapshots, so
 * callbacks may attach, detach and (un)register freely; what is added during an update runs
 * from the next one. Constructors call nothing overridable.
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_ORDER = new Comparator<IEntity>() {
		@Override
		public int compare(IEntity pA, IEntity pB) {
			return Integer.compare(pA.getZIndex(), pB.getZIndex());
		}
	};

	private IEntity mParentEntity;
	private final List<IEntity> mChildren = new ArrayList<IEntity>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private float mPositionX;
	private float mPositionY;
	private int mZIndex;
	private boolean mVisibleFlag = true;
	private boolean mIgnoreUpdateFlag;
	private boolean mDisposedFlag;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;
	private float mAlphaValue = 1;
	private float mScaleXValue = 1;
	private float mScaleYValue = 1;
	private float mScaleCenterXValue;
	private float mScaleCenterYValue;
	private int mTagValue = -1;
	private Object mUserDataValue;

	public Entity() {
	}

	public Entity(float pX, float pY) {
		mPositionX = pX;
		mPositionY = pY;
	}

	// Tree

	@Override
	public void attachChild(IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent: " + pEntity);
		}
		// Only the parent link is set; AndEngine also calls the child's onAttached() here and
		// onDetached() when detaching, which this stub never does.
		mChildren.add(pEntity);
		((Entity) pEntity).mParentEntity = this;
	}

	@Override
	public boolean detachChild(IEntity pEntity) {
		if (pEntity != null && mChildren.remove(pEntity)) {
			((Entity) pEntity).mParentEntity = null;
			return true;
		}
		return false;
	}

	@Override
	public void detachChildren() {
		for (IEntity child : mChildren) {
			((Entity) child).mParentEntity = null;
		}
		mChildren.clear();
	}

	@Override
	public boolean detachSelf() {
		IEntity parent = mParentEntity;
		return parent != null && parent.detachChild(this);
	}

	@Override
	public int getChildCount() { return mChildren.size(); }
	@Override
	public IEntity getChildByIndex(int pIndex) { return mChildren.get(pIndex); }
	@Override
	public IEntity getParent() { return mParentEntity; }
	@Override
	public boolean hasParent() { return mParentEntity != null; }

	// Stable sort by z-index; it only orders the children.
	@Override
	public void sortChildren() {
		Collections.sort(mChildren, Z_ORDER);
	}

	@Override
	public void sortChildren(boolean pImmediate) {
		// Sorts at once whatever pImmediate is; AndEngine, given false, only marks the sort as
		// pending until the next draw.
		sortChildren();
	}

	@Override
	public int getZIndex() { return mZIndex; }
	@Override
	public void setZIndex(int pZIndex) { mZIndex = pZIndex; }

	// Position and look

	@Override
	public float getX() { return mPositionX; }
	@Override
	public float getY() { return mPositionY; }
	@Override
	public void setX(float pX) { mPositionX = pX; }
	@Override
	public void setY(float pY) { mPositionY = pY; }

	@Override
	public void setPosition(float pX, float pY) {
		mPositionX = pX;
		mPositionY = pY;
	}

	@Override
	public boolean isVisible() { return mVisibleFlag; }
	@Override
	public void setVisible(boolean pVisible) { mVisibleFlag = pVisible; }
	@Override
	public float getAlpha() { return mAlphaValue; }
	@Override
	public void setAlpha(float pAlpha) { mAlphaValue = pAlpha; }
	/**
	 * A new Color each call, so changing it leaves the entity as it is; AndEngine returns the
	 * entity's own Color.
	 */
	@Override
	public Color getColor() { return new Color(mRed, mGreen, mBlue, mAlphaValue); }

	@Override
	public void setColor(Color pColor) {
		// Alpha is not copied from pColor here; AndEngine's setColor(Color) takes all four
		// channels.
		mRed = pColor.getRed();
		mGreen = pColor.getGreen();
		mBlue = pColor.getBlue();
	}

	@Override
	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	@Override
	public float getScaleX() { return mScaleXValue; }
	@Override
	public float getScaleY() { return mScaleYValue; }

	@Override
	public void setScale(float pScale) {
		mScaleXValue = pScale;
		mScaleYValue = pScale;
	}

	@Override
	public void setScaleX(float pScaleX) { mScaleXValue = pScaleX; }
	@Override
	public void setScaleY(float pScaleY) { mScaleYValue = pScaleY; }
	@Override
	public float getScaleCenterX() { return mScaleCenterXValue; }
	@Override
	public float getScaleCenterY() { return mScaleCenterYValue; }

	@Override
	public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
		mScaleCenterXValue = pScaleCenterX;
		mScaleCenterYValue = pScaleCenterY;
	}

	@Override
	public void setScaleCenterX(float pScaleCenterX) { mScaleCenterXValue = pScaleCenterX; }
	@Override
	public void setScaleCenterY(float pScaleCenterY) { mScaleCenterYValue = pScaleCenterY; }
	@Override
	public int getTag() { return mTagValue; }
	@Override
	public void setTag(int pTag) { mTagValue = pTag; }
	@Override
	public Object getUserData() { return mUserDataValue; }
	@Override
	public void setUserData(Object pUserData) { mUserDataValue = pUserData; }

	// Update

	@Override
	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	@Override
	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	// Drops the modifiers without any callback.
	@Override
	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	@Override
	public boolean isIgnoreUpdate() { return mIgnoreUpdateFlag; }
	@Override
	public void setIgnoreUpdate(boolean pIgnoreUpdate) { mIgnoreUpdateFlag = pIgnoreUpdate; }

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (!mIgnoreUpdateFlag) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		if (!mUpdateHandlers.isEmpty()) {
			for (IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
				if (mUpdateHandlers.contains(handler)) {
					handler.onUpdate(pSecondsElapsed);
				}
			}
		}
		if (!mEntityModifiers.isEmpty()) {
			for (IEntityModifier modifier : mEntityModifiers.toArray(new IEntityModifier[0])) {
				if (mEntityModifiers.contains(modifier)) {
					modifier.onUpdate(pSecondsElapsed, this);
					if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) {
						mEntityModifiers.remove(modifier);
					}
				}
			}
		}
		onManagedUpdateSelf(pSecondsElapsed);
		if (!mChildren.isEmpty()) {
			for (IEntity child : mChildren.toArray(new IEntity[0])) {
				if (child.getParent() == this) {
					child.onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	// The entity's own step, after its modifiers and before its children.
	protected void onManagedUpdateSelf(float pSecondsElapsed) {
	}

	// Nothing is drawn; subclasses may still override it.
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
	}

	// Coordinates: a local point goes to the parent by scaling about the scale centre, then by the position.

	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		float[] point = { pX, pY };
		for (Entity e = this; e != null; e = (Entity) e.mParentEntity) {
			e.toParent(point);
		}
		return point;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		List<Entity> chain = new ArrayList<Entity>();
		for (Entity e = this; e != null; e = (Entity) e.mParentEntity) {
			chain.add(0, e);
		}
		float[] point = { pX, pY };
		for (Entity e : chain) {
			point[0] = e.mScaleCenterXValue + (point[0] - e.mPositionX - e.mScaleCenterXValue) / e.mScaleXValue;
			point[1] = e.mScaleCenterYValue + (point[1] - e.mPositionY - e.mScaleCenterYValue) / e.mScaleYValue;
		}
		return point;
	}

	// The stored position is used, as drawing would, not an overridden getX()/getY().
	private void toParent(float[] pPoint) {
		pPoint[0] = mPositionX + mScaleCenterXValue + (pPoint[0] - mScaleCenterXValue) * mScaleXValue;
		pPoint[1] = mPositionY + mScaleCenterYValue + (pPoint[1] - mScaleCenterYValue) * mScaleYValue;
	}

	// Lifecycle

	// Back to the default look and update state; modifiers restart. Children, handlers and position stay.
	@Override
	public void reset() {
		// Children are left as they are; AndEngine's reset() also resets every child.
		mVisibleFlag = true;
		mIgnoreUpdateFlag = false;
		mRed = 1;
		mGreen = 1;
		mBlue = 1;
		mAlphaValue = 1;
		mScaleXValue = 1;
		mScaleYValue = 1;
		for (IEntityModifier modifier : mEntityModifiers.toArray(new IEntityModifier[0])) {
			modifier.reset();
		}
	}

	@Override
	public void dispose() {
		mDisposedFlag = true;
	}

	@Override
	public boolean isDisposed() {
		return mDisposedFlag;
	}
}
