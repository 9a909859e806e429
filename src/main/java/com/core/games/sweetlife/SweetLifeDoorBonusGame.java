/*
 * Runs a two-door bonus round. prepare shows a sitting bear, two blinking arrows and a start
 * sound. When onReady runs, it picks the win or lose bear animation for the left or right door,
 * swaps it in for the sitting bear and removes the arrows. A win plays its sound at a set frame,
 * then reports the score, shows the total prize at the door and schedules closing. A loss launches
 * a growing bee and the lose sound at a set frame and schedules closing when it ends. Scene
 * changes are posted to the update thread, sometimes from runnables already running there.
 * onDoorClick does nothing in this class.
 */
package com.core.games.sweetlife;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LogUtil;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

public class SweetLifeDoorBonusGame extends AbstractDoorBonusGame {
	private static final String TAG_NAME = "superDoor";
	private static final String BEE_LOSE = "bee_lose";
	private static final String BEAR_SITS = "bear_sits";
	private static final String BEAR_RIGHT_WIN = "bear_open_right_barrel_win";
	private static final String BEAR_RIGHT_LOSE = "bear_open_right_barrel_lose";
	private static final String BEAR_LEFT_WIN = "bear_open_left_barrel_win";
	private static final String BEAR_LEFT_LOSE = "bear_open_left_barrel_lose";
	private static final String arrow_left = "arrow_left";
	private static final String arrow_right = "arrow_right";
	private static final String SUPER_SCORE_INFO = "superScoreInfo";
	private static final String SND_START = "superstart";
	private static final String SND_LOSE = "superlose";
	private static final String SND_WIN = "superwin";
	private SlotAnimation mBearSitsAnimation;
	/**
	 * Holds the left arrow at index 0 and the right at index 1. The blink timer and hideArrows
	 * read these indices directly, so showArrows must fill the list first.
	 */
	private List<Sprite> mArrowList = new ArrayList<Sprite>(2);

	@Override
	protected String getBonusDoorTagName() {
		return TAG_NAME;
	}

	/**
	 * Repeats every 0.5 seconds until unregistered in hideArrows.
	 */
	private TimerHandler mArrowTimerHandler = new TimerHandler(0.5f, true, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			mActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					final Sprite arrowSprite1 = mArrowList.get(0);
					final Sprite arrowSprite2 = mArrowList.get(1);
					arrowSprite1.setVisible(!arrowSprite1.isVisible());
					// The second arrow takes the opposite of the first arrow's new state, so the
					// two alternate: when the left shows, the right hides.
					arrowSprite2.setVisible(!arrowSprite1.isVisible());
				}
			});
		};
	});


	@Override
	protected void prepare() {
		mNeedPrepareBonus = false;
		super.prepare();

		LogUtil.d(SweetLifeDoorBonusGame.class, "prepare()");
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// createAndShowAnimationForName posts its own runnable, so the bear is attached on
				// a later pass than the arrows' setup is queued.
				createAndShowAnimationForName(BEAR_SITS);
				showArrows();
				playSound(SND_START);
			}
		});
	}

	private void createAndShowAnimationForName(final String animationName) {
		// Null if loading failed, after onFail has already been reported.
		mBearSitsAnimation = createAnimationForNameNoEx(animationName);
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				attachChild(mBearSitsAnimation);
				mBearSitsAnimation.animate();
			}
		});

	}

	@Override
	protected void onDoorClick() {
	}

	@Override
	public void onReady() {
		super.onReady();
		// Both values are read here and captured, so the runnable uses the result and door fixed
		// at this call.
		final boolean isWin = isWin();
		final boolean isLeftDoor = isLeftDoor();
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final SlotAnimation resultAnimation = createResultAnimation(isWin, isLeftDoor);
				final SlotAnimation bee;
				// The bee exists only for a loss. On a win it stays null and is never used.
				if (!isWin) {
					bee = createAnimationAtDoorForName(BEE_LOSE, isLeftDoor);
				} else {
					bee = null;
				}
				hideArrows();
				attachChild(resultAnimation);
				// The sitting bear is removed in the same pass that attaches the result animation,
				// so one bear replaces the other.
				mBearSitsAnimation.detachSelf();
				if (isWin) {
					resultAnimation.animate(animationWinAdapter);
				} else {
					resultAnimation.animate(createLoseAdapter(bee));
				}
			}
		});
	}

	private AnimationAdapter createLoseAdapter(final SlotAnimation slotAnimation) {
		return new AnimationAdapter() {
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
				// The bee and the lose sound start when the animation reaches frame index 22, not
				// at its start or end.
				if (pNewFrameIndex == 22) {
					showBeeAnimation(slotAnimation);
					playSound(SND_LOSE);
				}
			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				// Closing is scheduled with false and a 2-second value, mirroring the win path's
				// true.
				scheduleClose(false, 2f);
			}
		};
	}

	/**
	 * The left door flips the bee horizontally. The right door uses it as loaded.
	 */
	private SlotAnimation createAnimationAtDoorForName(final String beeLose, final boolean isLeftDoor) {
		final SlotAnimation animation = createAnimationAtDoorForNameNoEx(beeLose);
		if (isLeftDoor) {
			animation.setFlippedHorizontal(true);
		}
		return animation;
	}

	/**
	 * On either exception it logs, reports through onFail and returns null.
	 */
	private SlotAnimation createAnimationAtDoorForNameNoEx(final String animationName) {
		SlotAnimation resAnimation = null;
		try {
			resAnimation = createAnimationAtDoorForName(animationName);
		} catch (AnimationNotFoundException e) {
			LogUtil.e(SweetLifeSafeBonusGame.class, e);
			onFail(e);
		} catch (IOException e) {
			LogUtil.e(SweetLifeSafeBonusGame.class, e);
			onFail(e);
		}
		return resAnimation;
	}

	/**
	 * The bee starts at a tenth of its size. Over 2.2 seconds it moves from its y to y - 150 while
	 * scaling to full size, so a bee at y 400 ends at y 250.
	 */
	private void showBeeAnimation(final SlotAnimation slotAnimation) {
		slotAnimation.setScale(0.1f);
		attachChild(slotAnimation);
		slotAnimation.animate();
		slotAnimation.registerEntityModifier(new MoveYModifier(2.2f, slotAnimation.getY(),
				slotAnimation.getY() - 150));
		slotAnimation.registerEntityModifier(new ScaleModifier(2.2f, 0.1f, 1f));
	}

	private boolean isLeftDoor() {
		// Door index 0 counts as left. Any other index counts as right.
		return mCurrentDoor.getIndex() == 0;
	}

	private boolean isWin() {
		return getDataSource().getWinResult() == WinResult.Win;
	}

	private AnimationAdapter animationWinAdapter = new AnimationAdapter() {
		@Override
		public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
			// The win sound fires when the win animation reaches frame index 10.
			if (pNewFrameIndex == 10) {
				playSound(SND_WIN);
			}
		}
		@Override
		public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
			// The order on finish is: the listener receives the score, the total prize (cast to
			// int) is shown at the door, then closing is scheduled after 2 seconds.
			mOnGameListener.onWin(getDataSource().getResultData().getScore());
			createAndShowScoreAtDoorForName(SUPER_SCORE_INFO, (int)getDataSource().getTotalPrize());
			scheduleClose(true, 2f);
		}
	};

	private void showArrows() {

		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				final SpriteInfo arrowLeftInfo = getSpriteInfo(arrow_left);
				final SpriteInfo arrowRightInfo = getSpriteInfo(arrow_right);
				// Clearing first keeps exactly two entries at indices 0 and 1 even if this runs
				// again.
				mArrowList.clear();
				mArrowList.add(createAndShowImage(arrowLeftInfo));
				mArrowList.add(createAndShowImage(arrowRightInfo));
				// The blink timer starts only after both arrows exist, since its callback reads
				// indices 0 and 1.
				registerUpdateHandler(mArrowTimerHandler);
			}

		});
	}

	private void hideArrows() {
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Stopping the timer first keeps it from toggling arrows that are being detached.
				// The list is not cleared, so the entries stay in it.
				unregisterUpdateHandler(mArrowTimerHandler);
				mArrowList.get(0).detachSelf();
				mArrowList.get(1).detachSelf();
			}
		});
	}

	/**
	 * Covers four cases, win or lose by left or right door. For example, a loss at door 0 plays
	 * the left-barrel lose animation.
	 */
	private SlotAnimation createResultAnimation(final boolean isWin, final boolean isLeftDoor) {
		if (isWin) {
			return createAnimationForNameNoEx(isLeftDoor ? BEAR_LEFT_WIN : BEAR_RIGHT_WIN);
		} else {
			return createAnimationForNameNoEx(isLeftDoor ? BEAR_LEFT_LOSE : BEAR_RIGHT_LOSE);
		}
	}

	private SlotAnimation createAnimationForNameNoEx(String animationName) {
		SlotAnimation resAnimation = null;
		try {
			resAnimation = createAnimationForName(animationName);
		} catch (AnimationNotFoundException e) {
			LogUtil.e(SweetLifeSafeBonusGame.class, e);
			onFail(e);
		} catch (IOException e) {
			LogUtil.e(SweetLifeSafeBonusGame.class, e);
			onFail(e);
		}
		return resAnimation;
	}

	private void playSound(final String name) {
		mActivity.getSoundHolder().playEvent(name);
	}
}
