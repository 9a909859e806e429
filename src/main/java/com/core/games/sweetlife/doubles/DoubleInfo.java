/*
 * Shows a title image with a doubled score drawn below it from a strip of number tiles. The
 * constructor sets up the texture holders from level attributes, reload loads their textures and
 * prepare builds the title sprite and caches the fun-version flag. onScoreChange rebuilds the
 * digit sprites on every score change, so reload and prepare must run before the first
 * onScoreChange.
 */
package com.core.games.sweetlife.doubles;

import com.core.engine.utils.SessionData;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.primitives.Dimensions;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class DoubleInfo extends Entity {
    /**
     * Width of one tile, used both for the texture grid and as the horizontal step between
     * characters.
     */
    private static final float SCORE_NUMBER_WIDTH = 20f;
    private static final String STR_DOT = ".";
    private static final String STR_COMMA = ",";

    private TiledTextureHolder mNumbersHolder;
    private TextureHolder mTitleHolder;

    private ITiledTextureRegion mScoreNumbers;

    private Sprite mTitle;
    private boolean mIsFun;

    public DoubleInfo(Attributes attr, final String path) {
        mTitleHolder = new TextureHolder(attr, path, "fileName", true);
        // 12 columns by 1 row: tiles 0 to 9 are digits, tile 10 is drawn after the number and tile
        // 11 is the decimal separator.
        mNumbersHolder = new TiledTextureHolder(path + "numbers-png", new Dimensions(SCORE_NUMBER_WIDTH, 37.18f), 12, 1);
    }

    public void reload(TextureManager textureManager) {
        mNumbersHolder.reload(textureManager);
        mTitleHolder.reload(textureManager);
    }

    public void prepare(VertexBufferObjectManager vertexBufferObjectManager) {
        detachChildren();

        mScoreNumbers = mNumbersHolder.getTexture();
        mTitle = new Sprite(0, 0, mTitleHolder.getTexture(), vertexBufferObjectManager);
        // Read once here, so a change of version takes effect only at the next prepare.
        mIsFun = SessionData.getInstance().isFunVersion();

        attachChild(mTitle);
    }

    public void onScoreChange(final Double score, VertexBufferObjectManager vertexBufferObjectManager) {
        // Old digit sprites are removed and the title is re-added, so a null score leaves just the
        // title.
        detachChildren();
        attachChild(mTitle);

        if (score != null) {
            String scoreStr;
            // Both branches show twice the score, but the fun version truncates before doubling,
            // so 2.7 shows as 4.
            if (mIsFun) {
                scoreStr = Integer.toString(score.intValue() * 2);
            } else {
                // The format follows the default locale and may give a comma, which the loop
                // treats like a dot.
                scoreStr = String.format("%.2f", score * 2);
            }
            int scoreLength = scoreStr.length();
            // Centres the characters plus the trailing tile under the title. For "2.50" (length 4)
            // and a title 200 wide at x 0 this gives 100 - 5×20/2 = 50, so the characters sit at
            // 50, 70, 90 and 110 and the trailing tile at 130.
            float deltaForCenter = mTitle.getX() + (mTitle.getWidth() / 2 - (scoreLength + 1) * SCORE_NUMBER_WIDTH / 2);
            float levelNumberPositionY = mTitle.getHeight() + 5f;

            for (int i = 0; i < scoreLength; i++) {
                String scoreNumber = scoreStr.substring(i, i + 1);
                // decimal separator uses tile 11
                if (scoreNumber.equals(STR_DOT) || scoreNumber.equals(STR_COMMA)) {
                    mScoreNumbers.setCurrentTileIndex(11);
                } else {
                    mScoreNumbers.setCurrentTileIndex(Integer.parseInt(scoreNumber));
                }
                float positionX = SCORE_NUMBER_WIDTH * i + deltaForCenter;
                // The tiled region is shared, so its tile index is set just before each Sprite is
                // made from it.
                Sprite levelSprite = new Sprite(positionX, levelNumberPositionY, mScoreNumbers, vertexBufferObjectManager);
                attachChild(levelSprite);
            }

            mScoreNumbers.setCurrentTileIndex(10);

            Sprite levelSprite = new Sprite(scoreLength * SCORE_NUMBER_WIDTH + deltaForCenter, levelNumberPositionY, mScoreNumbers, vertexBufferObjectManager);

            attachChild(levelSprite);
        }
    }
}
