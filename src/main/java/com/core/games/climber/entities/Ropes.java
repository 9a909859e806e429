/*
 * Draws a rope and a hook in each of five columns, 128 units apart. It also draws an extra rope
 * segment in the other columns while the ground is in TOP. prepare stores the Ground, marks all
 * five columns unused and detaches old batches. show then builds three batches for each unused
 * column and a null for each used one, so list index equals column. Each move redraws every unused
 * column, following the cave when the cave has appeared over that column and following the ground
 * state otherwise. setUsed leaves a column out of later show and move calls.
 */
package com.core.games.climber.entities;

import com.core.engine.utils.holders.TextureHolder;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Ropes extends Entity {

    private TextureHolder mRopeHolder;
    private TextureHolder mHookHolder;

    /**
     * Three parallel lists indexed by column 0 to 4, holding null where a column was already used.
     */
    private List<SpriteBatch> mRopeList = new ArrayList<>();
    private List<SpriteBatch> mNextRopeList = new ArrayList<>();
    private List<SpriteBatch> mHookList = new ArrayList<>();
    private List<Boolean> mUsedRopeList = new ArrayList<>();

    private static final int GAP = 128;
    /**
     * Flips once per column drawn through the ground path. In HIDE_GROUND this moves the texture
     * by 4 units every other draw: with all five columns on that path, the first move gives
     * offsets 4,0,4,0,4 and the next gives 0,4,0,4,0.
     */
    private boolean mMovingFlag = true;
    private Ground mGround;

    public Ropes(Attributes atts, String mainPath) {
        mRopeHolder = new TextureHolder(atts, mainPath, "fileName", true);
    }

    public void addHooks(Attributes atts, String mainPath) {
        mHookHolder = new TextureHolder(atts, mainPath, "fileName", true);
    }

    public void reload(TextureManager pTextureManager) {
        mRopeHolder.reload(pTextureManager);
        mHookHolder.reload(pTextureManager);
    }

    public void prepare(Ground pGround) {
        detachChildren();

        this.mGround = pGround;

        // Must run before show or move, since both read flags 0 to 4 here.
        mUsedRopeList.clear();
        for (int i = 0; i < 5; ++i) {
            mUsedRopeList.add(false);
        }

        // Detaches and empties the old batches so show fills the lists from index 0.
        hide();
    }

    public void show(VertexBufferObjectManager pVertexBufferObjectManager) {

        mHookList.clear();

        // The lists are appended to, so column i lands at index i only when they start empty,
        // which is how hide leaves them.
        for (int i = 0; i < 5; ++i) {

            boolean isUsed = mUsedRopeList.get(i);
            if (!isUsed) {
                SpriteBatch ropeBatch = new SpriteBatch(mRopeHolder.getAtlas(), 2, pVertexBufferObjectManager);
                // The x position moves 128 per column: column 2 sits 256 right of the holder's x.
                ropeBatch.drawWithoutChecks(mRopeHolder.getTexture(), mRopeHolder.getCoordinate().getX() + (i * GAP),
                        mRopeHolder.getCoordinate().getY(), mRopeHolder.getWidth(), mRopeHolder.getHeight(), 1.0F,
                        1.0F, 1.0F, 1.0F);
                ropeBatch.submit();

                attachChild(ropeBatch);
                mRopeList.add(ropeBatch);

                // Attached empty. It is drawn only for columns other than the player's while in
                // TOP.
                ropeBatch = new SpriteBatch(mRopeHolder.getAtlas(), 2, pVertexBufferObjectManager);
                attachChild(ropeBatch);
                mNextRopeList.add(ropeBatch);

                ropeBatch = new SpriteBatch(mHookHolder.getAtlas(), 1, pVertexBufferObjectManager);
                attachChild(ropeBatch);
                mHookList.add(ropeBatch);
            } else {
                // Nulls keep the lists aligned, so get(i) still returns column i.
                mRopeList.add(null);
                mNextRopeList.add(null);
                mHookList.add(null);
            }
        }
    }

    public void hide() {
        for (SpriteBatch temp : mRopeList) {
            if (temp != null) {
                temp.detachSelf();
            }
        }
        mRopeList.clear();

        for (SpriteBatch temp : mNextRopeList) {
            if (temp != null) {
                temp.detachSelf();
            }
        }
        mNextRopeList.clear();

        for (SpriteBatch temp : mHookList) {
            if (temp != null) {
                temp.detachSelf();
            }
        }
        mHookList.clear();
    }

    public void move(float step, Ground.GroundState pState, Cave pCave, int currentDoor) {
        for (int i = 0; i < 5; ++i) {
            if (!mUsedRopeList.get(i)) {
                // pCave may be null. The cave replaces the ground-based drawing only after its
                // first move and only in its own door's column.
                if (pCave != null && pCave.isAppear() && pCave.getCurrentDoor() == i) {
                    move(i, pCave);
                } else {
                    move(step, i, pState, currentDoor);
                }
            }
        }
    }

    private void move(int currentDoor, Cave pCave) {

        float x = mRopeHolder.getCoordinate().getX() + (currentDoor * GAP);
        float y = 0;
        float regionY = 0;

        // The rope starts 97 below the cave and reaches down to 366: with the cave at -110, it
        // starts at -13 and is 379 high.
        y = pCave.getY() + 97;
        float height = 366 - y;
        float hookY = y - 2;

        drawRope(currentDoor, x, 11, height, y, regionY, hookY);
    }

    private void move(float step, int currentDoor, Ground.GroundState pState, int player) {
        mMovingFlag = !mMovingFlag;

        float x = mRopeHolder.getCoordinate().getX() + (currentDoor * GAP);
        float y = 0;
        float regionY = 0;
        // The default is a rope from y = 0, 251 + step high, with its hook parked at -50.
        float height = 251 + step;
        float hookY = -50;

        switch (pState) {
            case BOTTOM:
                // Keeps the bottom of the texture region at row 401: step 10 gives height 261,
                // taken from row 140.
                regionY = 401 - height;
                break;
            case TOP:
                // The rope starts 40 below the ground: with the ground at -110 it starts at -70,
                // is 436 high, and the hook sits at -72.
                y = mGround.getGroundY() + 40;
                height = 366 - y;
                regionY = -40;
                hookY = y - 2;

                if (currentDoor != player) {
                    // The extra segment runs from 0 down to 5 above the ground, ending at texture
                    // row 401: with the ground at 100 it is 95 high, taken from row 306.
                    float height1 = mGround.getGroundY() - 5;

                    drawNextRope(currentDoor, x, 11, height1, 0, 401 - height1, -100);
                }
                break;
            case MOUNTAIN:
                // Follows the mountain: at -366 the rope starts at -61 and is 427 high.
                y = mGround.getMountainY() + 305;
                height = 366 - y;
                regionY = -30;
                hookY = y - 2;
                break;
            case HIDE_GROUND:
                // The rope covers the full 366 from y = 0, and the hook stays at -50.
                height = 366;

                if (mMovingFlag) {
                    regionY = 0;
                } else {
                    regionY = 4;
                }
                break;

        }

        drawRope(currentDoor, x, 11, height, y, regionY, hookY);
    }

    private void drawRope(int currentDoor, float x, int width, final float height, float y, float regionY, float hookY) {
        TextureRegion pTextureRegion = new TextureRegion(mRopeHolder.getAtlas(), 0, regionY,
                11, height);

        // These size checks skip drawing while show has not filled the lists yet.
        if (mRopeList.size() > currentDoor) {
            SpriteBatch ropeBatch = mRopeList.get(currentDoor);
            ropeBatch.drawWithoutChecks(pTextureRegion, x, y, width,
                    height, 1.0F, 1.0F, 1.0F, 1.0F);
            ropeBatch.submit();
        }

        if (mHookList.size() > currentDoor) {
            SpriteBatch hookBatch = mHookList.get(currentDoor);
            // The hook is drawn 14 units left of the rope's x, at hookY.
            hookBatch.drawWithoutChecks(mHookHolder.getTexture(), x - 14, hookY,
                    mHookHolder.getWidth(), mHookHolder.getHeight(), 1.0F, 1.0F, 1.0F,
                    1.0F);
            hookBatch.submit();
        }
    }

    private void drawNextRope(int currentDoor, float x, int width, final float height, float y, float regionY, float hookY) {
        TextureRegion pTextureRegion = new TextureRegion(mRopeHolder.getAtlas(), 0, regionY,
                11, height);

        // There is no size check here, so show must have run before any move in TOP state.
        SpriteBatch ropeBatch = mNextRopeList.get(currentDoor);
        ropeBatch.drawWithoutChecks(pTextureRegion, x, y, width,
                height, 1.0F, 1.0F, 1.0F, 1.0F);
        ropeBatch.submit();
    }

    public void setUsed(int index) {
        // Takes indices 0 to 4. Batches already shown stay attached until hide, but move stops
        // redrawing them.
        mUsedRopeList.set(index, true);
    }
}
