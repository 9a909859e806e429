/*
 * Runs the Haunter door bonus round. prepare shows a left and a right arrow and blinks them in
 * turn every 0.2 seconds. A door click stops the blinking and leaves lit only the arrow for the
 * chosen side. onReady then reveals the outcome, reports any win, plays a sound, shows the prize
 * text and closes the round after three seconds.
 */
package com.core.games.haunter.bonus;

import com.core.engine.utils.SessionData;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.enums.WinResult;

import java.text.DecimalFormat;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class HaunterDoorBonusGame extends AbstractDoorBonusGame{
    private static final String SOUND_WIN = "win";
    private static final String SOUND_LOSE = "lose";
    /**
     * Formats scores with at most two decimals and no trailing zeros, so 12.5 gives "12.5" and
     * 10.0 gives "10".
     */
    private static final DecimalFormat sDecimalFormat = new DecimalFormat("###.##");

    private Text mScoreInfo;
    private Sprite mArrowLeft;
    private Sprite mArrowRight;
    /**
     * Auto-resetting timer whose callback touches both arrows, so it must not run before prepare
     * has created them.
     */
    private TimerHandler mTimerHandler = new TimerHandler(0.2f, true, new ITimerCallback(){
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            // Any non-zero alpha on the left arrow counts as lit, so each tick swaps which arrow
            // is visible.
            if(mArrowLeft.getAlpha() > 0f){
                mArrowLeft.setAlpha(0f);
                mArrowRight.setAlpha(1f);
            }else{
                mArrowLeft.setAlpha(1f);
                mArrowRight.setAlpha(0f);
            }
        }
    });

    @Override
    protected String getBonusDoorTagName() {
        return "superDoor";
    }

    @Override
    protected void prepare() {
        // Cleared before the base prepare runs, so that call already sees the flag as false.
        mNeedPrepareBonus = false;
        super.prepare();
        mArrowLeft = createAndShowImageForName("arrowLeft");
        mArrowRight = createAndShowImageForName("arrowRight");
        // Registered only after both arrows exist, because the timer callback dereferences them.
        registerUpdateHandler(mTimerHandler);
    }

    @Override
    protected void onDoorClick() {
        // Stops the blinking first, so a later tick cannot overwrite the arrow state set below.
        unregisterUpdateHandler(mTimerHandler);
        // Removes the prize text from an earlier reveal, if any, before the next one is attached
        // in onReady.
        if(mScoreInfo != null){
            mScoreInfo.detachSelf();
        }
        // The first entry of the animation list lights the left arrow; any other door lights the
        // right one.
        if(getAnimationList().get(0).equals(mCurrentDoor)){
            mArrowLeft.setAlpha(1f);
            mArrowRight.setAlpha(0f);
        }else{
            mArrowLeft.setAlpha(0f);
            mArrowRight.setAlpha(1f);
        }
    }

    @Override
    public void onReady() {
        // Scene changes are queued on the engine update thread rather than done on the calling
        // thread.
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if(getDataSource().getWinResult().equals(WinResult.Win)){
                    createAndShowImageAtDoorForName("chicken");
                    mCurrentDoorAnimation.detachSelf();
                    // Reports the gain since the round began. With a balance of 150 and stored
                    // session money of 100, the listener gets 50. HaunterSafeBonusGame copies the
                    // balance into session money just before it shows this round.
                    mOnGameListener.onWin(mDataSource.getBalance() - SessionData.getInstance().getMoney());
                    showWin();
                }else{
                    mCurrentDoorAnimation.detachSelf();
                    showLose();
                }
                // The prize text is shown for both outcomes, after the win or lose handling has
                // scheduled the close.
                String text = "PRIZE WIN: " + sDecimalFormat.format(getDataSource().getResultData().getScore());
                mScoreInfo = createTextAtBackground(getSpriteInfo("scoreInfoDoor"), text);
                attachChild(mScoreInfo);
            }
        });
    }

    private void showLose() {
        mActivity.getSoundHolder().playEvent(SOUND_LOSE);
        scheduleClose(false, 3f);
    }

    private void showWin() {
        mActivity.getSoundHolder().playEvent(SOUND_WIN);
        scheduleClose(true, 3f);
    }
}
