/*
 * Clips the drawing of its children to a box of visible width by height that starts at the
 * entity's own position. Each draw maps that box to surface pixels for the GL scissor test and
 * switches the test off once the children are drawn.
 */
package com.core.engine.controls.entity;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.opengl.util.GLState;

public class ClippingEntity extends Entity{

    protected float mVisibleWidth;
    protected float mVisibleHeight;

    public ClippingEntity(float x, float y, float visibleWidth, float visibleHeight){
        super(x, y);
        setVisibleWidth(visibleWidth);
        setVisibleHeight(visibleHeight);
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {

        // Only the origin is mapped, so the box follows the entity's scene position. Y is flipped
        // because GL scissor boxes count from the bottom edge. With an 800x480 camera on a
        // 1600x960 surface, origin (100, 50) and visible size 200x100 give x 200, y 660, width 400
        // and height 200.
        final float[] coordinatesToSceneCoordinates = this.convertLocalToSceneCoordinates(0, 0);

        final float widthDelta = pCamera.getSurfaceWidth() / pCamera.getWidth();
        final float heightDelta = pCamera.getSurfaceHeight() / pCamera.getHeight();
        pGLState.pushProjectionGLMatrix();

        pGLState.enableScissorTest();
        GLES20.glScissor((int)(coordinatesToSceneCoordinates[0] * widthDelta),
                (int)((pCamera.getHeight() - mVisibleHeight - coordinatesToSceneCoordinates[1]) * heightDelta),
                (int)(getVisibleWidth() * widthDelta),
                (int) (getVisibleHeight() * heightDelta));
        super.onManagedDraw(pGLState, pCamera);
        pGLState.disableScissorTest();

        pGLState.popProjectionGLMatrix();

    }

    public float getVisibleWidth() {
        return mVisibleWidth;
    }

    public void setVisibleWidth(float visibleWidth) {
        this.mVisibleWidth = visibleWidth;
    }

    public float getVisibleHeight() {
        return mVisibleHeight;
    }

    public void setVisibleHeight(float visibleHeight) {
        this.mVisibleHeight = visibleHeight;
    }

}
