/*
 * Draws a title sprite followed by a score built from one tile sprite per character, using a
 * numbers texture whose indices 0 to 11 are all used. The order of calls is: construct from XML,
 * reload textures, prepare once to build the title and read the fun flag, then call onScoreChange
 * each time the score should be redrawn. Each call to prepare or onScoreChange first removes all
 * children, so old digits never pile up.
 */
package com.core.games.gnome.doubles;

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

	private static final float SCORE_NUMBER_WIDTH = 16;
	private static final String STR_DOT = ".";
	private static final String STR_COMMA = ",";
	private static final float INDENT = 80f;

	private TextureHolder mTitleHolder;
	private TiledTextureHolder mNumbersHolder;

	private Sprite mTitle;
	private ITiledTextureRegion mScoreNumbers;
	private boolean mIsFun;

	public DoubleInfo(Attributes aAttributes, String aThemePath) {

		mTitleHolder = new TextureHolder(aAttributes, aThemePath, "fileName", true);
		mNumbersHolder = new TiledTextureHolder(aThemePath + "numbers-png", new Dimensions(16, 32), 12, 1);
	}

	public void reload(TextureManager aTextureManager) {

		mNumbersHolder.reload(aTextureManager);
		mTitleHolder.reload(aTextureManager);
	}

	public void prepare(VertexBufferObjectManager aBufferObjectManager) {

		detachChildren();

		mScoreNumbers = mNumbersHolder.getTexture();
		mTitle = new Sprite(0, 0, mTitleHolder.getTexture(), aBufferObjectManager);

		// Read only here, so a change to the flag takes effect only at the next prepare.
		mIsFun = SessionData.getInstance().isFunVersion();

		attachChild(mTitle);
	}

	public void onScoreChange(Double aScore, VertexBufferObjectManager aBufferObjectManager) {

		detachChildren();

		attachChild(mTitle);

		if (aScore != null) {

			String score;
			// The value shown is twice the score. In fun mode the fraction is dropped before
			// doubling, so 7.9 becomes 7 and is shown as "14".
			if (mIsFun) {
				score = Integer.toString(aScore.intValue() * 2);
			} else {
				// String.format uses the default locale, so the decimal mark may be a dot or a
				// comma, and both map to tile 11 below. A score of 1.5 gives "3.00" or "3,00",
				// drawn as tiles 3, 11, 0, 0.
				score = String.format("%.2f", aScore * 2);
			}

			int len = score.length();
			for (int k = 0; k < len; k++) {

				String valStr = score.substring(k, k + 1);

				if (valStr.equals(STR_DOT) || valStr.equals(STR_COMMA)) {
					mScoreNumbers.setCurrentTileIndex(11);
				} else {

					int value = Integer.parseInt(valStr);
					mScoreNumbers.setCurrentTileIndex(value);
				}

				// Characters sit 16 apart, starting 80 past the title's width. With a 100-wide
				// title, "3.00" puts its first tile at x 180 and the trailing tile 10 at 180 + 4 ×
				// 16 = 244.
				float positionX = k * SCORE_NUMBER_WIDTH + mTitle.getWidth();

				Sprite sprite = new Sprite(positionX + INDENT, mTitle.getY(), mScoreNumbers, aBufferObjectManager);

				attachChild(sprite);
			}

			mScoreNumbers.setCurrentTileIndex(10);
			Sprite dollarSprite = new Sprite(len * SCORE_NUMBER_WIDTH + mTitle.getWidth() + INDENT, mTitle.getY(), mScoreNumbers,
					aBufferObjectManager);
			attachChild(dollarSprite);
		}
	}
}
