/*
 * Draws a score board made of a background sprite, one tick per scored step stacked upward from
 * its bottom edge, and a NumberView showing scores beside the ticks. Textures come from the bonus
 * asset path through holders. reload runs before prepare, and prepare must run before addScore,
 * because addScore draws onto the board sprite that prepare creates. reset rewinds the tick
 * counter and empties the score list for a new round.
 */
package com.core.games.island.bonus.entity;

import com.core.engine.loader.GameManager;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Board extends Entity{

	private static final String TICK_TEXTURE = "tick-png";
	private static final String FILENAME = "filename";

	private final String mPath;

	private Attributes mAttributes;
	private final Area mArea;
	private TextureHolder mBoardHolder;
	private Sprite mBoard;
	/**
	 * Count of ticks added since construction or the last reset; it sets each new tick's height on
	 * the board.
	 */
	private int mStep;
	private VertexBufferObjectManager mVertexBufferObjectManager;
	private TextureHolder mTickHolder;

	private static final float TICK_HEIGHT = 23.0f;
	private static final float TICK_WIDTH = 33.0f;
	private NumberView mNumberView;

	public Board(Attributes attributes, VertexBufferObjectManager vertexBufferObjectManager) {
		mVertexBufferObjectManager = vertexBufferObjectManager;
		mPath = GameManager.getInstance().getCurrentPath("bonus");
		mAttributes = attributes;
		mArea = new Area(attributes);
		mStep = 0;

		// Ten tiles of 11 by 21 in one column; NumberView picks a tile by the digit's value.
		mNumberView = new NumberView(mPath, "numbers-png", 
				11.0f, 21.0f, 10, 1);
		init();
	}

	private void init() {
		setPosition(mArea.getX(), mArea.getY());
		mBoardHolder = new TextureHolder(mAttributes, mPath, FILENAME, true);
		mTickHolder = new TextureHolder(mAttributes, mPath, TICK_TEXTURE, false);
	}

	public void reload(TextureManager textureManager) {
		if (mBoardHolder != null) {
			mBoardHolder.reload(textureManager);
		}
		mTickHolder.reload(textureManager);
		mNumberView.reload(textureManager);
	}

	public void prepare() {
		detachChildren();
		mNumberView.detachSelf();

		mBoard = mBoardHolder.getSprite(mVertexBufferObjectManager);
		// Removes ticks and numbers left on the board sprite from an earlier round before the
		// number view is re-attached.
		mBoard.detachChildren();
		attachChild(mBoard);
		mNumberView.prepare();
		mBoard.attachChild(mNumberView);
	}

	public void addScore(double score) {
		mStep++;
		Sprite tickSprite = mTickHolder.getSprite(mVertexBufferObjectManager);
		tickSprite.setWidth(TICK_WIDTH);
		tickSprite.setHeight(TICK_HEIGHT);

		// Each tick sits one tick height above the one before, counted from the bottom edge. For a
		// 300-high board, step 1 gives y 276 and step 2 gives y 253.
		float startY = mBoard.getHeight() - mStep * TICK_HEIGHT - 1;
		tickSprite.setPosition(2, startY);
		mBoard.attachChild(tickSprite);

		// The score is truncated to an int and drawn right-aligned to x 105 on the tick's row.
		mNumberView.setScoreChange((int) score, mVertexBufferObjectManager, new Coordinate(105, startY));
	}

	@Override
	public void reset() {
		mStep = 0;
		mNumberView.clearScores();
	}

}
