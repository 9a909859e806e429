/*
 * Draws integers as rows of digit sprites cut from a tiled texture strip, where the tile index
 * equals the digit value. reload refreshes the holder with the texture manager, and prepare
 * fetches the tiled region, which setScoreChange needs. Each setScoreChange adds the new number's
 * sprites to a list kept across calls and redraws every number in that list, until clearScores
 * empties it.
 */
package com.core.games.island.bonus.entity;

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
	private TiledTextureHolder mNumbersHolder;
	private ITiledTextureRegion mScoreNumbers;
	private float mTileWidth;
	private List<Sprite> mScores;

	public NumberView(String path, String fileName, float tileWidth, float tileHeight, int rows, int columns) {
		mTileWidth = tileWidth;
		mNumbersHolder = new TiledTextureHolder(path + fileName, new Dimensions(tileWidth, tileHeight), rows, columns);
		mScores = new ArrayList<Sprite>();
	}

	public void reload(TextureManager textureManager) {
		mNumbersHolder.reload(textureManager);
	}

	public void prepare() {
		detachChildren();
		mScoreNumbers = mNumbersHolder.getTexture();
	}

	public void setScoreChange(Integer number, VertexBufferObjectManager vertexBufferObjectManager, Coordinate coordinate) {
		detachChildren();
		if (number != null) {
			String scoreStr = String.valueOf(number);
			int scoreLength = scoreStr.length();
			// Digits end right-aligned at the given x; for 125 with x 105 and tile width 11, they
			// sit at 72, 83 and 94. A minus sign would make Integer.parseInt throw, so only
			// non-negative numbers can be drawn.
			for (int i = 0; i < scoreLength; i++) {
				String scoreNumber = scoreStr.substring(i, i + 1);
				mScoreNumbers.setCurrentTileIndex(Integer.parseInt(scoreNumber));
				Sprite levelSprite = new Sprite(i * mTileWidth, 0, mScoreNumbers, vertexBufferObjectManager);
				levelSprite.setX(coordinate.getX() - mTileWidth * (scoreLength - i));
				levelSprite.setY(coordinate.getY());			
				mScores.add(levelSprite);
			}

			for(Sprite sprite : mScores) {
				attachChild(sprite);
			}
		}
	}

	public void clearScores () {
		mScores.clear();
	}
}
