/*
 * Runs the door bonus scene. prepare sets up a lamp layer, a choice animation and an animation
 * layer. A door click adds a red lamp and a tap-code animation. onReady reads the win result,
 * turns the lamp green and slides the door up, then shows a win or loss character. A few frames
 * into that animation the soldier reaction appears and the listener gets the score. Two seconds
 * after it ends the bonus closes. Scene changes are posted to the update thread.
 */
package com.core.games.resident.bonus;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.enums.WinResult;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;

public class ResidentDoorBonusGame extends AbstractDoorBonusGame {

	private static final String RED_LAMP2_NAME = "redLamp2";
	private static final String RED_LAMP_NAME = "redLamp";
	private static final String GREEN_LAMP_NAME = "greenLamp";
	private static final String DOOR_SLIDE_UP_NAME = "doorSlideUp";
	private static final String BOSS_NAME = "boss";
	private static final String KAT_NAME = "kat";
	private static final String SOLDIER_FACEPALM_NAME = "soldierFacepalm";
	private static final String SOLDIER_OK_NAME = "soldierOk";
	private static final String CHOICE_NAME = "choice";
	private static final String TAP_CODE_NAME = "tapCode";
	
	private static final String SOUND_BOOM = "boom";
	private static final String SOUND_WIN = "win";

	private SlotAnimation mTapCodeAnimation;
	private IEntity mAnimationLayer;
	private IEntity mLampLayer;
	private SlotAnimation mChoiceAnimation;
	
	@Override
	protected String getBonusDoorTagName() {
		return "superDoor";
	}

	@Override
	protected void prepare() {
		mNeedPrepareBonus = false;
		super.prepare();
		// The lamp layer is attached before the choice animation and the animation layer after it;
		// children are drawn in attach order.
		mLampLayer = new Entity();
		attachChild(mLampLayer);
		mChoiceAnimation = showAnimationForNameOrFail(CHOICE_NAME, null, mOnGameListener);
		
        mAnimationLayer = new Entity();
        attachChild(mAnimationLayer);
	}

	@Override
	protected void onDoorClick() {
	    ComponentFactory.detachAndDisposeEntity(mChoiceAnimation);
		// The first entry of the animation list gets the red lamp image, and any other door gets
		// the second red lamp.
		createAndShowImageAtDoorForName(mCurrentDoor.equals(getAnimationList().get(0)) ? RED_LAMP_NAME : RED_LAMP2_NAME, mLampLayer);
		// Kept in a field so onReady can stop it and move it to the animation layer.
		mTapCodeAnimation = showAnimationAtDoorForNameOrFail(TAP_CODE_NAME, null, mOnGameListener);
	}

	@Override
	public void onReady() {
		super.onReady();
		// Posted to the update thread because it changes the scene graph.
		mActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				createAndShowImageAtDoor(getSpriteInfo(GREEN_LAMP_NAME), mLampLayer);
				// The tap-code animation is frozen on frame 0 and re-parented into the animation
				// layer. It stays there until the timer below disposes of it.
				mTapCodeAnimation.stopAnimation(0);
				mTapCodeAnimation.detachSelf();
				mAnimationLayer.attachChild(mTapCodeAnimation);
				// Read once and captured, so every later callback uses the same result.
				final boolean isWin = getDataSource().getWinResult().equals(WinResult.Win);
				showAnimationAtDoorForNameOrFail(DOOR_SLIDE_UP_NAME, new AnimationAdapter() {

					@Override
					public void onAnimationFinished(final AnimatedSprite sprite) {
						onDoorOpened(sprite, isWin);
					}
				}, mOnGameListener);
			}
		});	    
	}

	private void onDoorOpened(final AnimatedSprite sprite, final boolean isWin) {
		mActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				ComponentFactory.detachAndDisposeEntity(sprite);
				String name = isWin ? KAT_NAME : BOSS_NAME;
				showAnimationAtDoorForNameOrFail(name, new AnimationAdapter() {
					@Override
					public void onAnimationFrameChanged(AnimatedSprite sprite, int indexOldFrame, int indexFrame) {
						// When the character animation reaches frame 3, a 0.1 second timer
						// disposes of the tap-code animation, shows the soldier reaction on the
						// animation layer and reports the score.
						if (indexFrame == 3) {
                            registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
                                @Override
                                public void onTimePassed(TimerHandler pTimerHandler) {
                                    ComponentFactory.detachAndDisposeEntity(mTapCodeAnimation);
                                    String name = isWin ? SOLDIER_OK_NAME : SOLDIER_FACEPALM_NAME;
                                    showAnimationAtDoorForNameOrFail(name, mAnimationLayer, null, mOnGameListener);
                                    
									mOnGameListener.onWin(getDataSource().getResultData().getScore());
                                }
                            }));
						}
					}

					@Override
					public void onAnimationFinished(AnimatedSprite sprite) {
						// Closes two seconds after the character animation ends, passing true
						// whether the result was a win or a loss.
						scheduleClose(true, 2f);
					}
				},
				mOnGameListener);
			}
		});	    
		
		// The sound plays immediately, while the character animation waits for the update thread.
		mActivity.getSoundHolder().playEvent(isWin ? SOUND_WIN : SOUND_BOOM);
	}
}
