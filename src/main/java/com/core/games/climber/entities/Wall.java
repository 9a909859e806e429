/*
 * Tiles five 128-wide wall columns, each using its own region from a TextureListHolder, and draws
 * them again as a scroll offset grows. prepare draws two stacked 128-high tiles per column and
 * submits once. move draws each column as four stacked pieces: a top slice as tall as the offset,
 * a full tile, a tile trimmed so the stack ends at 366, and a bottom piece that shrinks to nothing
 * at offset 110. All five columns are drawn before a single submit.
 */
package com.core.games.climber.entities;

import com.core.engine.utils.holders.TextureListHolder;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Wall extends Entity {

    private TextureListHolder mWallHolder;

    private SpriteBatch mWallBatch;

    public Wall(Attributes atts, String mainPath) {
        mWallHolder = new TextureListHolder(atts, mainPath, "");
    }

    public void reload(TextureManager pTextureManager) {
        mWallHolder.reload(pTextureManager);
    }

    public void prepare(VertexBufferObjectManager pVertexBufferObjectManager) {

        detachChildren();

        // Room for 20 sprites, enough for move's five columns of four pieces. prepare uses 10.
        mWallBatch = new SpriteBatch(mWallHolder.getAtlas(), 20, pVertexBufferObjectManager);

        for (int i = 0; i < 5; ++i) {
            ITextureRegion region = mWallHolder.getTexure(i);

            mWallBatch.drawWithoutChecks(region, i * 128, 0, mWallHolder.getWidth(), mWallHolder.getHeight(),
                    1.0F, 1.0F, 1.0F, 1.0F);
            mWallBatch.drawWithoutChecks(region, i * 128, 128, mWallHolder.getWidth(), mWallHolder.getHeight(),
                    1.0F, 1.0F, 1.0F, 1.0F);
        }

        attachChild(mWallBatch);
        mWallBatch.submit();
    }

    public void move(float secondPartYLenght) {
        for (int i = 0; i < 5; ++i) {
            move(secondPartYLenght, i);
        }

        mWallBatch.submit();
    }

    private void move(float secondPartYLenght, int counter) {
        // The column index sets both the texture x and the screen x.
        int textureX = counter * 128;

        float delta = 0;
        // Trims the third piece so it ends at 366: offset 150 gives delta 406 - 366 = 40, so that
        // piece is 88 high and runs from 278 to 366.
        if (128 + secondPartYLenght + 128 > 366) {
            delta = 128 + secondPartYLenght + 128 - 366;
        }

        // The top slice is the bottom part of the tile: offset 50 takes texture rows 78 to 128 and
        // draws them at y 0 to 50.
        TextureRegion pTRTopPart = new TextureRegion(mWallHolder.getAtlas(), textureX, 128 - secondPartYLenght,
                128, secondPartYLenght);
        TextureRegion pTRMainPart1 = new TextureRegion(mWallHolder.getAtlas(), textureX, 0, 128, 128);
        TextureRegion pTRMainPart2 = new TextureRegion(mWallHolder.getAtlas(), textureX, 0,
                128, 128 - delta);
        TextureRegion pTRBottomPart = new TextureRegion(mWallHolder.getAtlas(), textureX, 0,
                128, 110 - secondPartYLenght);

        mWallBatch.drawWithoutChecks(pTRTopPart, textureX, 0, 128, secondPartYLenght,
                1.0F, 1.0F, 1.0F, 1.0F);
        mWallBatch.drawWithoutChecks(pTRMainPart1, textureX, secondPartYLenght, 128, 128,
                1.0F, 1.0F, 1.0F, 1.0F);
        mWallBatch.drawWithoutChecks(pTRMainPart2, textureX, 128 + secondPartYLenght, 128,
                128 - delta, 1.0F, 1.0F, 1.0F, 1.0F);

        float bottomHeight = 110 - secondPartYLenght;
        // Only the drawn height is clamped at 0. The region keeps its negative height. At offset
        // 50 the bottom piece is 60 high at y = 306 and ends at 366.
        if (bottomHeight < 0) {
            bottomHeight = 0;
        }
        mWallBatch.drawWithoutChecks(pTRBottomPart, textureX, 256 + secondPartYLenght - delta,
                128, bottomHeight,
                1.0F, 1.0F, 1.0F, 1.0F);
    }
}
