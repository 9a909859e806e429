/*
 * Runs the safe bonus, which can hand over to a nested door bonus. prepare records whether the
 * extinguisher element is present and shows the choice. A door click plays a soldier hit, then a
 * door handle unless the result has already arrived. onReady shows a dynamite scene for a zero
 * score and a win scene otherwise. Each path ends in a loss, a return to the choice, or the door
 * bonus when the response has a non-zero start door. mResultShown links the hit callback and
 * onReady.
 */
package com.core.games.resident.bonus;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.NumberUtil;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.server.response.BonusSafeResponse;

import java.io.IOException;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;

public class ResidentSafeBonusGame extends AbstractSafeBonusGame {

	private static final String FIRE_EXTINGUISHER_NAME = "fireExtinguisher";
	private static final String CHOICE_NAME = "choice";
	
	private static final String SAFE_GOODS_NAME = "safeGoods";
	private static final String SOLDIER_HIT_NAME = "soldierHit";
	private static final String DOOR_OPENED_NAME = "doorOpened";
	private static final String DYNAMITE_NAME = "dynamite";
	private static final String DYNAMITE_FROZEN_NAME = "dynamiteFrozen";
	private static final String CLOUD_NAME = "cloud";
	private static final String EXTINGUISH_NAME = "extinguish";
	private static final String EXPLOSION_NAME = "explosion";
	private static final String AFTER_BANG_NAME = "afterBang";
	private static final String SMILE_NAME = "smile";
	private static final String SAD_NAME = "sad";
	private static final String SOLDIER_OK_NAME = "soldierOk";
	private static final String DYNAMITE_ANIMATION_NAME = "bonusDynamite";
	private static final String DOOR_HANDLE_NAME = "bonusDoorHandle";
	private static final String SCORE_INFO_NAME = "scoreInfo";
	private static final String FIRE_EXTINGUISHER_NAME2 = "fireExtinguisher2";

	private static final String SOUND_BOOM = "boom";
	private static final String SOUND_FIRE = "fire";
	private static final String SOUND_SAFE = "safe";
	
	private SlotAnimation mDoorHandle;
	private SlotAnimation mSoldierHitAnimation;
	private SlotAnimation mChoiceAnimation;
	
	private boolean isHasFireEx;
	private volatile boolean mResultShown;
	private IEntity mFireEx;
    private IEntity mFireEx2;
    private SlotAnimation mSmileAnimation;

	
	private final ResidentDoorBonusGame mDoorBonusGame = new ResidentDoorBonusGame();
	
	@Override
	protected String getBonusDoorTagName() {
		return "safeDoor";
	}

	@Override
	protected void prepare() {
		super.prepare();

		// Cached here, then cleared after the extinguisher has been used in the dynamite scene.
		isHasFireEx = hasForwardElement();
		
		showChoice();
	}

	@Override
	protected void onDoorClick() {
		try {
			blockScreen();
			// Reset for this click. onReady sets it true, and the hit animation's end callback
			// shows the door handle only while it is still false.
			mResultShown = false;
			
			mChoiceAnimation.detachSelf();
			mSoldierHitAnimation = showAnimationAtDoorForName(SOLDIER_HIT_NAME, new AnimationAdapter() {
				@Override
				public void onAnimationFinished(AnimatedSprite sprite) {
					mActivity.getSoundHolder().playEvent(SOUND_SAFE);
					if (!mResultShown) mDoorHandle = showAnimationAtDoorForNameOrFail(DOOR_HANDLE_NAME, null, mOnGameListener);
				}
			});
			
			if (isHasFireEx) {
				mFireEx = createAndShowImageAtDoorForName(FIRE_EXTINGUISHER_NAME);
			}
			
		} catch (AnimationNotFoundException e) {
			onFail(e);
		} catch (IOException e) {
			onFail(e);
		}
	}
	
	@Override
	protected float getTimeoutWin() {
		return 4.2f;
	}

	@Override
	protected AbstractDoorBonusGame getDoorBonusGame() {
		// Always the same door game instance, created with this object and reused on every
		// hand-over.
		return mDoorBonusGame;
	}

	@Override
	public void onReady() {
		super.onReady();
		
		mActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				// Set first so that a soldier-hit callback finishing later will not show the
				// handle again; a handle already shown is detached just below.
				mResultShown = true;
				if (mDoorHandle != null && mDoorHandle.hasParent()) mDoorHandle.detachSelf();
				final BonusSafeResponse safeResponse = getDataSource().getResultData();
				double score = safeResponse.getScore();
				
				// A score of zero, compared through NumberUtil, selects the dynamite scene.
				if (NumberUtil.equals(score, 0)) {
					//Dynamite scene
					
					AnimationAdapter adapter;
					// Loses only when lives is not 1 and start door is zero or below. Lives 0 with
					// start door 0 loses, while lives 1 or start door 2 goes to the extinguish
					// sequence.
					if (safeResponse.getLives() != 1 && safeResponse.getStartDoor() <= 0) {
						adapter = new AnimationAdapter() {
	
							@Override
							public void onAnimationFinished(AnimatedSprite sprite) {
								showLose();
							}
						};
					} else {
						adapter = new AnimationAdapter() {
							@Override
							public void onAnimationFinished(AnimatedSprite sprite) {
								// Clears the earlier images, plays the extinguish sequence and
								// marks the extinguisher as used, so the next choice is shown
								// without it.
								unloadTextures();
								onDynamite();
								isHasFireEx = false;
							}
						};
					}
					
					createAndShowImageAtDoorForName(DYNAMITE_NAME);
					showAnimationAtDoorForNameOrFail(DYNAMITE_ANIMATION_NAME, adapter, mOnGameListener);
				} else {
					//Win scene
					
					createAndShowScoreAtDoorForName(SCORE_INFO_NAME, safeResponse.getCoef());
					
					// The listener hears of the win before the smile and goods animations start.
					mOnGameListener.onWin(score);
					
					try {
						mSmileAnimation = showAnimationAtDoorForName(SMILE_NAME, null);
						
						showRandomListAnimationAtDoor(SAFE_GOODS_NAME, null);
						
	                    // Two seconds later the win images are cleared. A non-zero start door
	                    // blocks the screen and moves to the door bonus; zero goes back to the
	                    // choice for another pick.
	                    registerUpdateHandler(new TimerHandler(2f, new ITimerCallback() {
	                        @Override
	                        public void onTimePassed(TimerHandler pTimerHandler) {
								unloadTextures();
								if (!NumberUtil.equals(safeResponse.getStartDoor(), 0)) {
									blockScreen();
									preDoorBonus();
								} else {
									showChoice();
								}
	                        }
	                    }));
						
					} catch (AnimationNotFoundException e) {
						onFail(e);
					} catch (IOException e) {
						onFail(e);
					}
				}
				
				// Runs for both scenes, after each scene's own images have been added.
				createAndShowImageAtDoorForName(DOOR_OPENED_NAME);
			}
		});
	}
	
	private void showChoice() {
	    // Creates the choice only when it is absent or detached. onDoorClick detaches it, so the
	    // next call builds a fresh one.
	    if (mChoiceAnimation == null || !mChoiceAnimation.hasParent()) {
	        mChoiceAnimation = showAnimationForNameOrFail(CHOICE_NAME, null, mOnGameListener);
	        if (isHasFireEx) {
                mFireEx2 = createAndShowImageForName(FIRE_EXTINGUISHER_NAME2);
                // The second extinguisher image is moved under the choice animation, so it is
                // shown and removed together with it.
                mFireEx2.detachSelf();
                mChoiceAnimation.attachChild(mFireEx2);
            } 
        }
	}

	private void preDoorBonus() {
		unloadTextures();
		showAnimationForNameOrFail(SOLDIER_OK_NAME, null, mOnGameListener);
        
        // Waits for the door game's own start delay, then resets, reloads and shows it. The safe
        // game then hides itself and unblocks input.
        registerUpdateHandler(new TimerHandler(mDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
								mDoorBonusGame.reset();
								mDoorBonusGame.reload(mActivity);
								mDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
								hide();
								unblockScreen();
            }
        }));
	}

	private void onDynamite() {
		try {
			final SlotAnimation cloudAnimation = showAnimationAtDoorForName(CLOUD_NAME, null);
			
			showAnimationAtDoorForName(EXTINGUISH_NAME, new AnimationAdapter() {
				@Override
				public void onAnimationFrameChanged(final AnimatedSprite animatedSprite, int oldIndex, int newIndex) {
					// From frame 4 on, the cloud is swapped for the frozen dynamite image. The
					// hasParent check stops repeats once the posted detach has run.
					if (newIndex > 3 && cloudAnimation.hasParent()) {
						mActivity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								cloudAnimation.detachSelf();
								createAndShowImageAtDoorForName(DYNAMITE_FROZEN_NAME);
							}
						});
					}
				}
				@Override
				public void onAnimationFinished(final AnimatedSprite animatedSprite) {
					mActivity.runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							// One second after the extinguish animation ends, it is detached, and
							// the start door decides between the door bonus and a new choice.
							registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									animatedSprite.detachSelf();
									
									if (!NumberUtil.equals(getDataSource().getResultData().getStartDoor(), 0)) {
										preDoorBonus();
									} else {
										showChoice();
									}
								}
							}));
						}
					});
				}
			});
			
			mActivity.getSoundHolder().playEvent(SOUND_FIRE);
		} catch (AnimationNotFoundException e) {
			onFail(e);
		} catch (IOException e) {
			onFail(e);
		}
	}

	private void showLose() {
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mActivity.getSoundHolder().playEvent(SOUND_BOOM);
				createAndShowImageAtDoorForName(SAD_NAME);
				
				showAnimationAtDoorForNameOrFail(EXPLOSION_NAME, new AnimationAdapter() {
					@Override
					public void onAnimationFinished(AnimatedSprite sprite) {
						sprite.detachSelf();
						
						createAndShowImageAtDoorForName(AFTER_BANG_NAME);
						
						mOnGameListener.onLose();
						
						// Closes three seconds after the explosion, passing false.
						scheduleClose(false, 3f);
					}
				}, mOnGameListener);
			}
		});
	}
	
	/**
	 * Detaches the soldier-hit, smile and first extinguisher entities when they are attached. The
	 * null and hasParent checks let it run at any stage.
	 */
	private void unloadTextures() {
		if (mSoldierHitAnimation != null && mSoldierHitAnimation.hasParent()) mSoldierHitAnimation.detachSelf();
        if (mSmileAnimation != null && mSmileAnimation.hasParent()) mSmileAnimation.detachSelf();

		if (mFireEx != null && mFireEx.hasParent()) mFireEx.detachSelf();
	}
}
