/*
 * Builds the free-spins bonus round for the Lucky Lady game. The main field's rolls all share one
 * spin animation. A welcome caption states the number of spins. At the end, a board shows the
 * spins played and the total win, and the round closes four seconds later. The spin hook is left
 * empty.
 */
package com.core.games.luckylady.bonus;

import android.graphics.Color;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.MainField;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Area;
import com.core.games.luckylady.data.LuckyLadyRollAnimation;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;
import com.core.games.shared.entities.SpriteAnimation;

import java.io.IOException;
import java.text.MessageFormat;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class LuckyLadyBonusGame extends FreeSpinsBonusGame {

	@Override
	protected MainField createMainField(Area area) {
		// This stays null if loading fails. The errors are only logged and the field is still
		// built, so LuckyLadyRollAnimation creates no spin animations and reveals its elements at
		// once when stopped.
		SlotAnimation spinSlotAnimation = null;
		SpriteAnimation spinAnimation = getSpriteAnimation("animate_roll_spin");
		try {
			spinSlotAnimation = createAnimation(spinAnimation);
		} catch (AnimationNotFoundException error) {
			LogUtil.e(this, error);
		} catch (IOException error) {
			LogUtil.e(this, error);
		}

		// Every roll the factory builds receives this same spin animation and copies it once per
		// element.
		return new MainField(mActivity, area.getWidth(), area.getHeight(),
				area, mGameHolder, new LuckyLadyRollAnimation.Factory(
						spinSlotAnimation));
	}

	@Override
	protected FreeSpinDataSource createDataSource() {
		return new FreeSpinDataSource();
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		VertexBufferObjectManager bufferObjectManager = mActivity
				.getVertexBufferObjectManager();
		// Placed at a fixed position on the welcome screen. With mSpinsPerBonus of 10, for
		// example, the first line reads "10 free games".
		Text freeText = new Text(150f, 112f, mFont, mSpinsPerBonus
				+ " free games\n" + "All prizes x3", new TextOptions(
				HorizontalAlign.CENTER), bufferObjectManager);
		mWelcomeScreen.attachChild(freeText);
	}

	@Override
	protected void onSpin() {

	}

	@Override
	protected void onShowResult() {
		Sprite board = createAndShowImageForName("board");
		// The text is a child of the board, so its position is relative to the board image.
		Text answer = new Text(170.0f, 177f, mFont, MessageFormat.format(
				"{0} FREE GAMES PLAYED\nTOTAL WIN {1}", mSpinCount,
				StringUtil.formatMoney(mTotalWinScore, false)), new TextOptions(
				HorizontalAlign.CENTER), mActivity.getVertexBufferObjectManager());
		board.attachChild(answer);
		// The round closes four seconds after the summary appears.
		scheduleClose(4f);
	}

	@Override
	protected IFont createFont() {
		return mActivity.getComponentFactory().createFont(26, Color.GREEN, 1);
	}

}
