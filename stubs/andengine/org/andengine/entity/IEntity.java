// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/**
 * This stub's IEntity declares onUpdate and reset itself and does not extend IUpdateHandler, so an
 * entity here cannot be passed where an IUpdateHandler is wanted, unlike AndEngine, whose IEntity
 * is one.
 */
public interface IEntity {
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	void detachChildren();
	boolean detachSelf();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	IEntity getParent();
	boolean hasParent();
	void sortChildren();
	void sortChildren(boolean pImmediate);
	int getZIndex();
	void setZIndex(int pZIndex);

	float getX();
	float getY();
	void setX(float pX);
	void setY(float pY);
	void setPosition(float pX, float pY);
	boolean isVisible();
	void setVisible(boolean pVisible);
	float getAlpha();
	void setAlpha(float pAlpha);
	Color getColor();
	void setColor(Color pColor);
	void setColor(float pRed, float pGreen, float pBlue);
	float getScaleX();
	float getScaleY();
	void setScale(float pScale);
	void setScaleX(float pScaleX);
	void setScaleY(float pScaleY);
	float getScaleCenterX();
	float getScaleCenterY();
	void setScaleCenter(float pScaleCenterX, float pScaleCenterY);
	void setScaleCenterX(float pScaleCenterX);
	void setScaleCenterY(float pScaleCenterY);

	int getTag();
	void setTag(int pTag);
	Object getUserData();
	void setUserData(Object pUserData);

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);
	void clearUpdateHandlers();
	void registerEntityModifier(IEntityModifier pEntityModifier);
	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	void clearEntityModifiers();
	boolean isIgnoreUpdate();
	void setIgnoreUpdate(boolean pIgnoreUpdate);
	void onUpdate(float pSecondsElapsed);

	float[] convertLocalToSceneCoordinates(float pX, float pY);
	float[] convertSceneToLocalCoordinates(float pX, float pY);

	void reset();
	void dispose();
	boolean isDisposed();
}
