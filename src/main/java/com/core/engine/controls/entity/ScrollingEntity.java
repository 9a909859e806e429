/*
 * Shows one content entity inside a clipped window and lets touches drag it. Scene touches are
 * turned into window-local coordinates, and those inside the window go to a surface scroll
 * detector. The detector's scroll callback moves the content by the drag distance, clamped by the
 * content size the caller gave rather than a measured one.
 */
package com.core.engine.controls.entity;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.utils.NumberUtil;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;

public class ScrollingEntity extends ClippingEntity implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener{

    private SurfaceScrollDetector mScrollDetector = new SurfaceScrollDetector(this);

    private float mContentWidth;
    private float mContentHeight;

    private IEntity mContentEntity;

    public ScrollingEntity(float x, float y, float visibleWidth, float visibleHeight, IEntity contentEntity, float contentWidth, float contentHeight) {
        super(x, y, visibleWidth, visibleHeight);
        setContent(contentEntity, contentWidth, contentHeight);
    }

    public void setContent(IEntity contentEntity, float contentWidth, float contentHeight){
        // Any previous content is detached and disposed before the new one is attached, so only
        // one content child is kept. The sizes given here drive the scroll limits.
        ComponentFactory.detachAndDisposeEntity(this.mContentEntity);
        this.mContentEntity = contentEntity;
        this.mContentWidth = contentWidth;
        this.mContentHeight = contentHeight;
        attachChild(this.mContentEntity);
    }

    public void setContentWidth(float contentWidth){
        this.mContentWidth = contentWidth;
    }

    public void setContentHeight(float contentHeight){
        this.mContentHeight = contentHeight;
    }

    public void setContentX(float x){
        if(mContentEntity != null){
            mContentEntity.setX(x);
        }
    }

    public void setContentY(float y){
        if(mContentEntity != null){
            mContentEntity.setY(y);
        }
    }


    /**
     * Touch.
     */

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Touch coordinates are in scene space while getX and getY are parent-relative, so the
        // window's scene position is rebuilt and subtracted. The bounds test is strict, so a touch
        // exactly on an edge falls through.
        float[] parentCoordinates = convertCoords(pScene, getX(), getY());
        float posX = pSceneTouchEvent.getX() - parentCoordinates[0];
        float posY = pSceneTouchEvent.getY() - parentCoordinates[1];

        if(posX > 0 && posX < getVisibleWidth() && posY > 0 && posY < getVisibleHeight()){
            // The detector is enabled again on each press. Returning true reports the event as
            // handled.
            if(pSceneTouchEvent.isActionDown()){
                mScrollDetector.setEnabled(true);
            }
            mScrollDetector.onTouchEvent(pSceneTouchEvent);
            return true;
        }
        return false;
    }

    @Override
    public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
    }

    @Override
    public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
        if(mContentEntity != null){
            // The content may move left until its right edge meets the window's right edge, and
            // never right of the origin. A visible width of 300 with content 500 keeps X between
            // -200 and 0.
            float minX = getVisibleWidth() - mContentWidth;
            float maxX = 0;
            float newX = mContentEntity.getX() + pDistanceX;
            newX = NumberUtil.limit(newX, minX, maxX);

            float minY = getVisibleHeight() - mContentHeight;
            float maxY = 0;
            float newY = mContentEntity.getY() + pDistanceY;
            newY = NumberUtil.limit(newY, minY, maxY);

            mContentEntity.setPosition(newX, newY);
        }
    }

    @Override
    public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
    }


    /**
     * Utilities.
     */

    private float[] convertCoords(Scene scene, float x, float y){
        float[] result = new float[2];
        result[0] = x;
        result[1] = y;

        IEntity parent = this;

        do{
            // Only ancestor positions are added, stopping before the scene itself, or at the top
            // of the tree if the scene is never reached. Ancestor rotation and scale are not
            // applied.
            parent = parent.getParent();

            if(parent != null && !parent.equals(scene)){
                result[0] = result[0] + parent.getX();
                result[1] = result[1] + parent.getY();
            }

        }while(parent != null && !parent.equals(scene));

        return result;
    }

}
