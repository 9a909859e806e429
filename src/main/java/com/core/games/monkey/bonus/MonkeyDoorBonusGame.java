/*
 * Runs the two-door bonus round for the Monkey game. prepare shows a choice animation, a title and
 * a text label at each door. onReady stops the choice animation according to mCurrentDoor. It then
 * plays a win or lose animation at that door, reports the result to mOnGameListener and schedules
 * the close after 3 seconds.
 */
package com.core.games.monkey.bonus;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.text.MessageFormat;

import org.andengine.entity.sprite.AnimatedSprite;

public class MonkeyDoorBonusGame extends AbstractDoorBonusGame {

	private static final String ANS_INFO_NAME = "ans{0}";
	private static final String MONKEY_OK_NAME = "monkeyOk";
	private static final String TITLE_NAME = "title";
	private static final String TEXT_NAME = "text";
	private static final String ANS_LOSE_NAME = "ansLose";
	private static final String ANS_WIN_NAME = "ansWin";
	private static final String CHOICE_NAME = "choice";
	private static final String MONKEY_LOSE_NAME = "monkeyLose";

	private SlotAnimation mChoiceAnimation;

	@Override
	protected String getBonusDoorTagName() {
		return "superDoor";
	}

	@Override
	protected void onDoorClick() {

	}

	@Override
	protected void prepare() {
		mNeedPrepareBonus = false;
		super.prepare();
		mChoiceAnimation = showAnimationForNameOrFail(CHOICE_NAME, null, mOnGameListener);
		createAndShowImageForName(TITLE_NAME);
		// Each door is made current in turn while its label is added. mCurrentDoor is then cleared
		// so that no door stays selected.
		for (BonusDoor door : getAnimationList()) {
			mCurrentDoor = door;
			createAndShowImageAtDoorForName(TEXT_NAME);
		}
		mCurrentDoor = null;
	}

	@Override
	public void onReady() {
		super.onReady();
		// Gives 0 for the first door and 1 for any other door.
		int number = mCurrentDoor.equals(getAnimationList().get(0)) ? 0 : 1;
		mChoiceAnimation.stopAnimation(number);
		if (getDataSource().getWinResult().equals(WinResult.Win)) {
			// A win is reported immediately with the score, before its animation plays.
			mOnGameListener.onWin(getDataSource().getResultData().getScore());
			showAnimationAtDoorForNameOrFail(ANS_WIN_NAME, new AnimationAdapter() {
				@Override
				public void onAnimationFinished(AnimatedSprite animatedSprite) {
					// The detaching and attaching run on the engine's update thread, not inside
					// the animation callback.
					mActivity.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							int coef = getDataSource().getResultData().getCoef();
							// When coef is 0, the choice animation stays and no extra image
							// appears. When coef is 2, for example, the image named "ans2" is
							// shown at the door.
							if (coef != 0) {
								mChoiceAnimation.detachSelf();
								createAndShowImageAtDoorForName(MessageFormat.format(
										ANS_INFO_NAME, coef));
							}
							createAndShowImageForName(MONKEY_OK_NAME);
							scheduleClose(true, 3.0f);
						}
					});
				}
			}, mOnGameListener);
		} else {
			try {
				// A loss is reported only after its animation ends. Loading failures go to onFail.
				showAnimationAtDoorForName(ANS_LOSE_NAME, new AnimationAdapter() {
					@Override
					public void onAnimationFinished(AnimatedSprite animatedSprite) {
						mOnGameListener.onLose();
						scheduleClose(false, 3.0f);
					}
				});
				mChoiceAnimation.detachSelf();
				showAnimationForName(MONKEY_LOSE_NAME, null);
			} catch (AnimationNotFoundException e) {
				onFail(e);
			} catch (IOException e) {
				onFail(e);
			}
		}
		// The door animation is detached in both branches.
		mCurrentDoorAnimation.detachSelf();
	}
}
