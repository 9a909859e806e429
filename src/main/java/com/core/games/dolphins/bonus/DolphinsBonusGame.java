/*
 * Runs the Dolphins free-spins bonus on the shared free-spin flow, with its reels built on the
 * main game holder as it is. The welcome screen shows the number of free spins with a
 * prizes-times-three caption, and the result board shows the spins played and the total win before
 * the bonus closes after 4f.
 */
package com.core.games.dolphins.bonus;

import android.graphics.Color;
import android.graphics.Typeface;

import com.core.engine.controls.field.MainField;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Area;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class DolphinsBonusGame extends FreeSpinsBonusGame {

	@Override
	protected MainField createMainField(Area screenArea) {
		// Unlike the Columbus bonus, the field is given mGameHolder itself, so the bonus reels use
		// the main game's setup.
		return new MainField(mActivity, screenArea.getWidth(),
				screenArea.getHeight(), screenArea, mGameHolder);
	}

	@Override
	protected FreeSpinDataSource createDataSource() {
		return new FreeSpinDataSource();
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();

		VertexBufferObjectManager vertexBufferObjectManager = mActivity
				.getVertexBufferObjectManager();

		// The caption is placed at a fixed offset inside the welcome screen; it is not aligned to
		// it.
		Text text = new Text(120, 105, mFont, mSpinsPerBonus + " FREE GAMES\nALL PRIZES X 3",
				new TextOptions(HorizontalAlign.CENTER),
				vertexBufferObjectManager);
		mWelcomeScreen.attachChild(text);

	}

	@Override
	protected void onSpin() {
	}

	@Override
	protected void onShowResult() {
		Sprite board = createAndShowImageForName("board");

		Text text = new Text(160, 185, mFont, MessageFormat
				.format("{0} FREE GAMES PLAYED\nTOTAL WIN {1}", mSpinCount,
						StringUtil.formatMoney(mTotalWinScore, false)),
				new TextOptions(HorizontalAlign.CENTER),
				mActivity.getVertexBufferObjectManager());
		board.attachChild(text);

		scheduleClose(4f);
	}

	@Override
	protected IFont createFont() {
		return mActivity.getComponentFactory().createFont(26,
				Color.YELLOW,
				Typeface.BOLD);
	}
}
