/*
 * Draws an integer as a row of digit sprites cut from a ten-tile texture, centred horizontally
 * over a given animation. reload loads the texture, prepare fetches the tiled region, and
 * showNumber can only run after prepare, because it needs that region. Each showNumber call drops
 * the previous digits before it builds new ones.
 */
package com.core.games.gnome;

import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.primitives.Dimensions;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NumberView extends Entity {
    /**
     * Used both as the tile width of the digit texture and as the horizontal step between digits,
     * so digits sit edge to edge with no gap.
     */
    private static final float SCORE_NUMBER_WIDTH = 20;

    private float mXAdjustment;
    private float mYAdjustment;

    private List<Sprite> mScores;
    private ITiledTextureRegion mScoreNumbers;

    private TiledTextureHolder mNumbersHolder;

    public NumberView(String path) {
        // Ten tiles in one row, so the tile index equals the digit it shows: 0 to 9.
        this.mNumbersHolder = new TiledTextureHolder(path + "numbers-png", new Dimensions(SCORE_NUMBER_WIDTH, 28.18f), 10, 1);
        this.mScores = new ArrayList<>();
    }

    public void reload(TextureManager textureManager) {
        this.mNumbersHolder.reload(textureManager);
    }

    public void prepare(VertexBufferObjectManager vertexBufferObjectManager) {
        // Clears any digits left from an earlier round before the region is fetched again.
        detachChildren();
        this.mScoreNumbers = this.mNumbersHolder.getTexture();
    }

    /**
     * The row is centred over the animation: for 125 on an animation at x 100 with width 80,
     * scoreWidth is 60, so the digits start at 100 + 40 - 30 = 110 and then 130 and 150, before
     * mXAdjustment is added. A null number just clears the view.
     */
    public void showNumber(Integer number, VertexBufferObjectManager vertexBufferObjectManager, SlotAnimation animation) {
        detachChildren();
        this.mScores.clear();
        if (number == null) {
            return;
        }

        String scoreStr = String.valueOf(number);
        int scoreLength = scoreStr.length();
        for (int i = 0; i < scoreLength; i++) {
            String scoreNumber = scoreStr.substring(i, i + 1);
            // The shared region is pointed at this digit's tile before a Sprite is built from it.
            this.mScoreNumbers.setCurrentTileIndex(Integer.parseInt(scoreNumber));
            Sprite levelSprite = new Sprite(i * SCORE_NUMBER_WIDTH, 0, this.mScoreNumbers, vertexBufferObjectManager);
            float scoreWidth = SCORE_NUMBER_WIDTH * scoreLength;

            float x = animation.getX() + (animation.getWidth() / 2) - scoreWidth / 2 + i * SCORE_NUMBER_WIDTH;
            levelSprite.setX(x + this.mXAdjustment);
            // Places the digits one digit height below the animation's top edge, then shifts them
            // by mYAdjustment.
            levelSprite.setY(animation.getY() + levelSprite.getHeight() + this.mYAdjustment);
            this.mScores.add(levelSprite);
        }
        for (Sprite sprite : mScores) {
            this.attachChild(sprite);
        }
    }

    /**
     * Empties only the list; sprites already attached stay on screen until the next showNumber or
     * prepare detaches the children.
     */
    public void clearScores() {
        this.mScores.clear();
    }

    public void setXAdjustment(float xAdjustment) {
        this.mXAdjustment = xAdjustment;
    }

    public void setYAdjustment(float yAdjustment) {
        this.mYAdjustment = yAdjustment;
    }
}
