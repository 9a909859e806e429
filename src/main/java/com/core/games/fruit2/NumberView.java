/*
 * Draws a number as a row of sprites cut from one tiled digit texture. prepare fetches the tiled
 * region from the holder, and setScoreChange needs that region, so prepare must run first.
 * setScoreChange formats the value and places one sprite per character, left to right from the
 * given coordinate. It then adds the tile at index 10 after them and attaches them all, replacing
 * whatever was shown before.
 */
package com.core.games.fruit2;

import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NumberView extends Entity {

    private static final String STR_DOT = ".";

    private static final String STR_COMMA = ",";

    private static final int QUESTION_POS = 10;

    private ITiledTextureRegion mScoreNumbers;
    private float mTileWidth;
    private float mTileHeight;
    private int mRows;
    private int mColumns;

    private TiledTextureHolder mNumbersHolder;

    private List<Sprite> mScores;

    public NumberView(final String path, final String fileName, final float tileWidth, final float tileHeight, final int rows, final int columns) {
        mTileWidth = tileWidth;
        mTileHeight = tileHeight;
        mRows = rows;
        mColumns = columns;

        mNumbersHolder = new TiledTextureHolder(path + fileName, new Dimensions(tileWidth, tileHeight), rows, columns);

        mScores = new ArrayList<>();
    }

    public void reload(final TextureManager handler) {
        mNumbersHolder.reload(handler);
    }

    public void prepare() {
        // Drops the sprites attached earlier so a fresh region starts with an empty view.
        detachChildren();

        mScoreNumbers = mNumbersHolder.getTexture();
    }

    public void setScoreChange(final Double scoreChange, final VertexBufferObjectManager vertexBufferObjectManager, final Coordinate coordinate) {
        // Clearing both the list and the children makes each call replace the previous number; a
        // null value leaves the view empty.
        mScores.clear();

        detachChildren();

        if (scoreChange != null) {
            String scores;

            // A value with a fractional part keeps two decimals, e.g. 12.5 gives "12.50", while
            // 12.0 gives "12".
            if (isFractional(scoreChange)) {
                // String.format uses the default locale, so the separator may be a dot or a comma;
                // both map to the same tile.
                scores = String.format("%.2f", scoreChange);

            } else {
                scores = String.format("%.0f", scoreChange);
            }
            int length = scores.length();
            //Add numbers to sprite
            for (int i = 0; i < length; i++) {
                String value = scores.substring(i, i + 1);
                if (value.equals(STR_DOT) || value.equals(STR_COMMA))
                    // Tile 11 holds the decimal separator
                    mScoreNumbers.setCurrentTileIndex(11);
                else
                    mScoreNumbers.setCurrentTileIndex(Integer.parseInt(value));
                Sprite levelSprite = new Sprite(mTileWidth * i, 0.0f, mScoreNumbers, vertexBufferObjectManager);
                // Each character sits one tile width further right, e.g. width 20 from x=100 puts
                // the third character at 140.
                levelSprite.setX(coordinate.getX() + mTileWidth * i);
                levelSprite.setY(coordinate.getY());
                mScores.add(levelSprite);
            }


            mScoreNumbers.setCurrentTileIndex(QUESTION_POS);
            // The extra tile follows the last character, e.g. after five sprites for "12.50" it
            // sits at x plus five tile widths.
            Sprite levelSprite = new Sprite(coordinate.getX() + mTileWidth * mScores.size(), coordinate.getY(), mScoreNumbers, vertexBufferObjectManager);
            mScores.add(levelSprite);

            for (Sprite levelNumber : mScores) {
                attachChild(levelNumber);
            }
        }
    }

    public void clearScores() {
        // Only the list is emptied; sprites already attached stay on screen until setScoreChange
        // or prepare detaches them.
        mScores.clear();
    }

    private boolean isFractional(final double scoreChange) {
        // The cast truncates, so only the leftover part decides, e.g. 3.25 leaves 0.25 and counts
        // as fractional.
        int temp = (int) scoreChange;
        boolean fractional = (double) (scoreChange - temp) > 0;
        return fractional;
    }

}
