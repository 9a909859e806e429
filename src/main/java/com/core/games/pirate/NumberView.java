/*
 * Draws an integer as a row of digit sprites cut from one tiled number texture, just above a given
 * animation. The constructor sets up the texture holder, reload passes it a TextureManager, and
 * prepare fetches the tiled region that setScoreChange builds from, so prepare must run before any
 * score is shown.
 */
package com.core.games.pirate;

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
     * Serves as both the tile width of the number texture and the step between digit sprites, so
     * the digits sit edge to edge.
     */
    private static final float SCORE_NUMBER_WIDTH = 20;
    private ITiledTextureRegion mScoreNumbers;
    private static final String STR_DOT = ".";
    private static final String STR_COMMA = ",";

    private TiledTextureHolder mNumbersHolder;
    private List<Sprite> mScores;


    public NumberView(String bonusPath) {
        mNumbersHolder = new TiledTextureHolder(bonusPath + "numbers-png",new Dimensions(SCORE_NUMBER_WIDTH,28.18f),10,1);
        mScores = new ArrayList<Sprite>();
    }

    public void reload(TextureManager textureManager) {
        mNumbersHolder.reload(textureManager);
    }

    public void prepare(VertexBufferObjectManager vertexBufferObjectManager) {
        detachChildren();
        mScoreNumbers = mNumbersHolder.getTexture();
    }

    /**
     * For 305 it makes sprites for 3, 0 and 5. With a door at x 100, width 200 and 20-wide
     * sprites, they land at x 190, 210 and 230, with their bottoms at the door's top. A null score
     * leaves the view empty.
     */
    public void setScoreChange(Integer score, VertexBufferObjectManager vertexBufferObjectManager,SlotAnimation door) {
        detachChildren();
        if (score == null){
            return;
        }
        String scoresInString = String.valueOf(score);
        for (int i = 0, n = scoresInString.length(); i < n; i++) {
            String numberInString = scoresInString.substring(i, i + 1);
            if (numberInString.equals(STR_DOT) || numberInString.equals(STR_COMMA)){
                mScoreNumbers.setCurrentTileIndex(10);
            } else {
                mScoreNumbers.setCurrentTileIndex(Integer.parseInt(numberInString));
            }
            Sprite score_screen = new Sprite(i * SCORE_NUMBER_WIDTH,0,mScoreNumbers,vertexBufferObjectManager);
            score_screen.setX(door.getX() + door.getWidth()/2 - score_screen.getWidth()/2 + i * SCORE_NUMBER_WIDTH);
            score_screen.setY(door.getY() - score_screen.getHeight());
            mScores.add(score_screen);
        }
        // This also reattaches any sprites left in mScores from earlier calls, until clearScores
        // empties the list.
        for (Sprite score_screen : mScores) {
            attachChild(score_screen);
        }
    }

    public void clearScores(){
        mScores.clear();
    }
}
