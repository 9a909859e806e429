/*
 * Draws a ground strip and, later, a mountain image, and moves them according to a four-state
 * machine. BOTTOM shrinks the strip as the step grows, then switches to HIDE_GROUND. TOP slides
 * the strip down until it passes its stop line. A move marked as last while in TOP switches to
 * MOUNTAIN, which removes the ground batch and slides the mountain in. addMountain has to run
 * before reload or prepare, because both use the mountain holder. Ropes reads the state and both
 * offsets to place its ropes.
 */
package com.core.games.climber.entities;

import com.core.engine.utils.holders.TextureHolder;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Ground extends Entity {

    private TextureHolder mGroundHolder;

    private SpriteBatch mGroundBatch;

    private float mGroundY;
    private float mStep;

    private GroundState mGroundState = GroundState.BOTTOM;

    public enum GroundState {
        TOP, BOTTOM, HIDE_GROUND, MOUNTAIN
    }

    private TextureHolder mMountainHolder;

    private SpriteBatch mMountainBatch;

    private float mMountainY;

    /**
     * isGetUp compares against these stop lines. Once one is reached, TOP or MOUNTAIN halves the
     * speed from 8 to 4, but the movement itself continues.
     */
    private static final float GROUND_STOP_POSITION = 168;
    private static final float MOUNTAIN_STOP_POSIION = -87;

    public Ground(Attributes atts, String mainPath) {
        mGroundHolder = new TextureHolder(atts, mainPath, "fileName", true);
    }

    public void addMountain(Attributes atts, String mainPath) {
        mMountainHolder = new TextureHolder(atts, mainPath, "fileName", true);
    }

    public void reload(TextureManager pTextureManager) {
        mGroundHolder.reload(pTextureManager);
        mMountainHolder.reload(pTextureManager);
    }

    public void prepare(VertexBufferObjectManager pVertexBufferObjectManager) {

        setY(0);
        resetValues();
        detachChildren();

        // The full ground is drawn once at the holder's coordinates. Later moves draw it again in
        // the way the current state requires.
        mGroundBatch = new SpriteBatch(mGroundHolder.getAtlas(), 1, pVertexBufferObjectManager);
        mGroundBatch.drawWithoutChecks(mGroundHolder.getTexture(), mGroundHolder.getCoordinate().getX(),
                mGroundHolder.getCoordinate().getY(), mGroundHolder.getWidth(), mGroundHolder.getHeight(), 1.0F,
                1.0F, 1.0F, 1.0F);

        attachChild(mGroundBatch);
        mGroundBatch.submit();

        // Attached empty and filled only while in MOUNTAIN state.
        mMountainBatch = new SpriteBatch(mMountainHolder.getAtlas(), 1, pVertexBufferObjectManager);
        attachChild(mMountainBatch);
    }

    public void resetValues() {
        // Speed 8. Ground and mountain start one full image height above the origin: 110 and 366
        // units.
        mStep = 8;
        mGroundY = -110;
        mMountainY = -366;
        mGroundState = GroundState.BOTTOM;
    }

    public void setState(GroundState pState) {
        mGroundState = pState;
    }

    public void move(float step, boolean isLast) {
        // Only TOP moves on to MOUNTAIN. isLast has no effect in the other states.
        if (isLast && mGroundState == GroundState.TOP) {
            setState(GroundState.MOUNTAIN);
        }

        move(step);
    }

    private void move(float step) {
        // Used only by BOTTOM: step 30 draws the top 80 rows of the strip at y = 286. Once step
        // passes 110 the height goes negative.
        float height = 110 - step;

        switch (mGroundState) {
            case BOTTOM:
                TextureRegion region = new TextureRegion(mGroundHolder.getAtlas(), 0, 0,
                        mGroundHolder.getWidth(), height);
                mGroundBatch.drawWithoutChecks(region, 0, 256 + step, 640, height, 1.0F,
                        1.0F, 1.0F, 1.0F);
                mGroundBatch.submit();

                // The frame with a negative height has already been drawn. HIDE_GROUND takes over
                // from the next call.
                if (height < 0) {
                    mGroundState = GroundState.HIDE_GROUND;
                }
                break;

            case TOP:
                // Uses the stored speed, not the step argument. From -110 in 8s, the 35th call
                // reaches 170, which is past the 168 stop line.
                mGroundY += mStep;
                mGroundBatch.drawWithoutChecks(mGroundHolder.getTexture(), 0, mGroundY,
                        640, 110, 1.0F, 1.0F, 1.0F,
                        1.0F);
                mGroundBatch.submit();

                if (mGroundY >= GROUND_STOP_POSITION) {
                    mStep = 4;
                }
                break;
            case MOUNTAIN:
                // Removes the ground batch from the scene, so only the mountain is shown from here
                // on.
                mGroundBatch.detachSelf();
                mMountainY += mStep;
                // From -366 in 8s, the 35th call reaches -86, which is past the -87 stop line.
                mMountainBatch.draw(mMountainHolder.getTexture(), 0, mMountainY,
                        640, 366, 1.0F, 1.0F, 1.0F,
                        1.0F);
                mMountainBatch.submit();

                if (mMountainY >= MOUNTAIN_STOP_POSIION) {
                    mStep = 4;
                }
                break;

            case HIDE_GROUND:
                // A zero-size region, so the batch now shows nothing.
                TextureRegion temp = new TextureRegion(mGroundHolder.getAtlas(), 0, 0, 0, 0);
                mGroundBatch.drawWithoutChecks(temp, 0, 0, 0, 0, 1.0F,
                        1.0F, 1.0F, 1.0F);
                mGroundBatch.submit();
                break;
        }
    }

    public boolean isGetUp() {
        // Either line counts, so the result is true once the ground or the mountain has reached
        // its stop.
        return mGroundY >= GROUND_STOP_POSITION || mMountainY >= MOUNTAIN_STOP_POSIION;
    }

    public GroundState getState() {
        return mGroundState;
    }

    public float getGroundY() {
        return mGroundY;
    }

    public float getMountainY() {
        return mMountainY;
    }

    public void setStep(float pStep) {
        // Changes the speed used by TOP and MOUNTAIN. BOTTOM uses the step passed to move instead.
        this.mStep = pStep;
    }
}
