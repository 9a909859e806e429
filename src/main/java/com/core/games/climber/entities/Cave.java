/*
 * Draws one cave sprite that slides up or down over one of five door columns, each 128 units wide.
 * The texture comes from a TextureHolder built from XML attributes. prepare builds a one-sprite
 * batch and resets the position, and each move call then draws that sprite again. Ropes reads the
 * recorded position, door and appear flag so the rope in that column can hang from the cave.
 */
package com.core.games.climber.entities;

import com.core.engine.utils.holders.TextureHolder;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Cave extends Entity {

    private TextureHolder mCaveHolder;
    private SpriteBatch mCaveBatch;

    private float mCaveX;
    private float mCaveY;
    private boolean mIsAppear;
    private int mCurrentDoor;

    public Cave(Attributes atts, String mainPath) {
        mCaveHolder = new TextureHolder(atts, mainPath, "fileName", true);
    }

    public void reload(TextureManager pTextureManager) {
        mCaveHolder.reload(pTextureManager);
    }

    public void prepare(VertexBufferObjectManager pVertexBufferObjectManager) {

        detachChildren();

        mCaveBatch = new SpriteBatch(mCaveHolder.getAtlas(), 1, pVertexBufferObjectManager);
        attachChild(mCaveBatch);

        resetValues();
    }

    public void resetValues() {
        // Starts at y = -110, the same start Ground uses for its strip. mIsAppear stays false
        // until the first move, so Ropes ignores the cave until then.
        mCaveY = -110;
        mIsAppear = false;
    }

    public void move(int currentDoor, float step, boolean isUp) {
        if (isUp) {
            mCaveY += step;
        } else {
            mCaveY -= step;
        }
        // The door index picks the column: door 3 gives x = 384.
        mCaveX = currentDoor * 128;
        mIsAppear = true;
        mCurrentDoor = currentDoor;

        // The batch was created with room for one sprite, so each call draws exactly once and then
        // submits.
        mCaveBatch.drawWithoutChecks(mCaveHolder.getTexture(), mCaveX, mCaveY, mCaveHolder.getWidth(),
                mCaveHolder.getHeight(), 1.0F, 1.0F, 1.0F,
                1.0F);
        mCaveBatch.submit();
    }

    public boolean isAppear() {
        return mIsAppear;
    }

    public int getCurrentDoor() {
        return mCurrentDoor;
    }

    @Override
    public float getX() {
        return mCaveX;
    }

    @Override
    public float getY() {
        return mCaveY;
    }
}
