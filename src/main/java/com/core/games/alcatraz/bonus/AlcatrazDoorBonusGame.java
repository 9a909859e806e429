/*
 * Runs the follow-up door-picking round. prepare resets the counters, restarts every door
 * animation and puts the bet, credit and win texts on screen. A door click locks further picks,
 * records the door, stops all door animations and asks the data source to play. When onReady
 * delivers the result, the work moves to the update thread: a win adds to the score, shows the
 * next raft image and reopens every door, while a loss replaces the doors with a lose animation
 * and closes the round.
 */
package com.core.games.alcatraz.bonus;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.NumberUtil;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.entities.SpriteInfoList;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;

public class AlcatrazDoorBonusGame extends AbstractDoorBonusGame{

    private Text mBetText;
    private Text mCreditsText;
    private Text mBonusWonText;
    private Text mPrizeWonText;
    private double mBonusWon;
    /**
     * Number of wins so far; it picks the next raft image and ends the round when it reaches 9.
     */
    private int mWinCycle = 0;
    /**
     * Read and written both by the click listener and by the update-thread runnable in onReady,
     * hence volatile; it is false while a pick is waiting for its result.
     */
    private volatile boolean isCanSelect = true;

    @Override
    protected String getBonusDoorTagName() {
        return "superDoor";
    }

    @Override
    protected void onDoorClick() {
        for(SlotAnimation door: mDoorAnimationList){
            door.stopAnimation();
        }
    }

    @Override
    protected void prepare() {
        // Cleared before super.prepare() runs, so the superclass call already sees the flag off.
        mNeedPrepareBonus = false;
        super.prepare();
        mWinCycle = 0;
        mBonusWon = 0;
        animateDoors();
        mBetText = createTextAtBackground(getSpriteInfo("superBetInfo"),
                NumberUtil.formatDouble(mGameHolder.getDataSource().getTotalBet()));
        mCreditsText = createTextAtBackground(getSpriteInfo("superCreditsInfo"),
                NumberUtil.formatDouble(mGameHolder.getDataSource().getBalance()));
        mBonusWonText = createTextAtBackground(getSpriteInfo("superBonusWonInfo"),
                "0");
        mPrizeWonText = createTextAtBackground(getSpriteInfo("superPrizeWonInfo"),
                "0");
        attachChild(mBetText);
        attachChild(mCreditsText);
        attachChild(mBonusWonText);
        attachChild(mPrizeWonText);
        mActivity.getSoundHolder().playEvent("superbonus", true);
        unblockScreen();
        isCanSelect = true;
    }

    /**
     * Clearing the opened-door list here makes every door selectable again after each win, not
     * just after a fresh prepare.
     */
    private void animateDoors() {
        mOpenedDoorList.clear();
        for(SlotAnimation door: mDoorAnimationList){
            door.animate();
            mScene.registerTouchArea(door);
        }
    }

    @Override
    protected ButtonSprite.OnClickListener getOnDoorClickListener(final BonusDoor bonusDoor, final boolean shouldAnimate,
            final SlotAnimation finalDoorAnimation){
        return new ButtonSprite.OnClickListener() {

            @Override
            public void onClick(ButtonSprite buttonSprite, float x, float y) {
                // Ignores clicks on a door that is already open and any click while an earlier
                // pick is still waiting for its result.
                if(!isDoorOpen(bonusDoor) && isCanSelect){
                    isCanSelect = false;
                    addOpenDoor(bonusDoor);
                    mCurrentDoor = bonusDoor;
                    if(shouldAnimate){
                        ComponentFactory.detachAndDisposeEntity(finalDoorAnimation);
                    }else{
                        // With shouldAnimate false, the door animation is kept as the current one
                        // instead of being disposed.
                        mCurrentDoorAnimation = finalDoorAnimation;
                    }
                    blockScreen();
                    onDoorClick();
                    getDataSource().turnOnGame();
                }
            }
        };
    }

    @Override
    public void onReady() {
        super.onReady();
        // Evaluated before the runnable is queued, so the update thread acts on the result that
        // was current when onReady fired.
        final boolean isWin = WinResult.Win.equals(getDataSource().getWinResult());
        mActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                if(isWin){
                    updateScore();

                    SpriteInfoList raftInfoList = getSpriteInfoList("raft");
                    // Raft images stop once the list runs out, but the counter still advances.
                    if (mWinCycle < raftInfoList.getFiles().size()) {
                        SpriteInfo wallInfo = raftInfoList.getFiles().get(mWinCycle);
                        createAndShowImage(wallInfo);
                    }
                    mWinCycle++;
                    animateDoors();
                    mActivity.getSoundHolder().playEvent("superwin");
                    unblockScreen();
                    isCanSelect = true;
                    // On the ninth win, mWinCycle goes from 8 to 9, the selection that was just
                    // re-enabled is locked again, and the round closes after 2 seconds.
                    if(mWinCycle == 9){
                        isCanSelect = false;
                        scheduleClose(false, 2f);
                    }
                }else{
                    try {
                        // A loss ends the round, so every door is disposed rather than animated
                        // again.
                        for(SlotAnimation door: mDoorAnimationList){
                            ComponentFactory.detachAndDisposeEntity(door);
                        }
                        final SlotAnimation superlose = createAnimationAtDoor(getSpriteAnimation("superlose"));
                        attachChild(superlose);
                        mActivity.getSoundHolder().playEvent("superlose");
                        superlose.animate(new AnimationAdapter(){
                            @Override
                            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                                super.onAnimationFinished(pAnimatedSprite);
                                superlose.detachSelf();
                            }
                        });
                        mOnGameListener.onLose();
                        // Closing is scheduled for 3 seconds later while the lose animation plays,
                        // and the looping sound started in prepare is stopped.
                        scheduleClose(false, 3f);
                        unblockScreen();
                        mActivity.getSoundHolder().stopEvent("superbonus");
                    } catch (AnimationNotFoundException e) {
                        onFail(e);
                    } catch (IOException e) {
                        onFail(e);
                    }
                }
            }
        });
    }

    @Override
    protected boolean shouldAnimateDoor() {
        return false;
    }

    /**
     * Adds this pick's score to the running bonus total: for prizes of 5 and then 10, prize won
     * shows 10 and bonus won shows 15. Credits come from the result data's balance, not from local
     * arithmetic.
     */
    private void updateScore() {
        double prizeWon = getDataSource().getResultData().getScore();
        mBonusWon += prizeWon;
        mCreditsText.setText(NumberUtil.formatDouble(getDataSource().getResultData().getBalance()));
        mPrizeWonText.setText(NumberUtil.formatDouble(prizeWon));
        mBonusWonText.setText(NumberUtil.formatDouble(mBonusWon));
        mOnGameListener.onWin(prizeWon);
    }

}
