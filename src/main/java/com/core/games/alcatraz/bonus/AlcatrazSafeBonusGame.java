/*
 * Runs the stone-picking bonus round, in which a prisoner digs through a wall and may hand over to
 * a door round. prepare builds the wall sprites, the prisoner, pick-up, rock-fall and final-lose
 * animations, and the score texts. A stone click locks picks and moves the pick-up animation onto
 * the stone; onReady plays it, removes the stone at frame 3 and then branches to doWin or doLose.
 * A win whose start door is above zero launches the held AlcatrazDoorBonusGame after its start
 * delay and hides this round.
 */
package com.core.games.alcatraz.bonus;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.NumberUtil;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.entities.SpriteAnimation;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.entities.SpriteInfoList;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class AlcatrazSafeBonusGame extends AbstractSafeBonusGame{

    /**
     * The single door-round instance that this round returns from getDoorBonusGame and starts
     * after a qualifying win; it is reset and reloaded before each show.
     */
    AlcatrazDoorBonusGame mAlcatrazDoorBonusGame = new AlcatrazDoorBonusGame();

    private Text mBetText;
    private Text mCreditsText;
    private Text mBonusWonText;
    private Text mPrizeWonText;
    private double mBonusWon;
    private SlotAnimation mPrisoner;
    private SlotAnimation mRockFall;
    private SlotAnimation mPickUp;
    private SlotAnimation mFinalLose;
    private SpriteAnimation mPickUpInfo;
    /**
     * Wall sprites in the order of the wall file list; each win removes the next one.
     */
    private List<Sprite> mWallList = new ArrayList<Sprite>();
    private volatile boolean isCanSelect = true;
    /**
     * Index of the next wall to remove; it never passes the wall count.
     */
    private int mWinCycle = 0;

    @Override
    protected AbstractDoorBonusGame getDoorBonusGame() {
        return mAlcatrazDoorBonusGame;
    }

    @Override
    protected String getBonusDoorTagName() {
        return "stone";
    }

    @Override
    protected boolean shouldAnimateDoor() {
        return false;
    }

    @Override
    protected void prepare() {
        super.prepare();

        mBonusWon = 0;
        mWinCycle = 0;
        mWallList.clear();
        SpriteInfoList wallInfoList = getSpriteInfoList("wall");
        for(SpriteInfo wallInfo: wallInfoList.getFiles()){
            mWallList.add(createAndShowImage(wallInfo));
        }
        // The pick-up, rock-fall and final-lose animations are created here but attached only when
        // needed; any lookup or load failure is passed to onFail.
        try {
            mPrisoner = createAnimationForName("prisoner");
            attachChild(mPrisoner);
            mPrisoner.animate();

            mPickUpInfo = getSpriteAnimation("pickup");
            mPickUp = createAnimation(mPickUpInfo);

            mRockFall = createAnimationForName("rockfall");
            mFinalLose = createAnimationForName("finallose");
        } catch (AnimationNotFoundException e) {
            onFail(e);
        } catch (IOException e) {
            onFail(e);
        }

        mBetText = createTextAtBackground(getSpriteInfo("betInfo"),
                NumberUtil.formatDouble(mGameHolder.getDataSource().getTotalBet()));
        mCreditsText = createTextAtBackground(getSpriteInfo("creditsInfo"),
                NumberUtil.formatDouble(mGameHolder.getDataSource().getBalance()));
        mBonusWonText = createTextAtBackground(getSpriteInfo("bonusWonInfo"),
                "0");
        mPrizeWonText = createTextAtBackground(getSpriteInfo("prizeWonInfo"),
                "0");
        attachChild(mBetText);
        attachChild(mCreditsText);
        attachChild(mBonusWonText);
        attachChild(mPrizeWonText);
        mActivity.getSoundHolder().playEvent("bonus", true);
        isCanSelect = true;
    }

    @Override
    protected ButtonSprite.OnClickListener getOnDoorClickListener(final BonusDoor bonusDoor, final boolean shouldAnimate,
            final SlotAnimation finalDoorAnimation){
        return new ButtonSprite.OnClickListener() {

            @Override
            public void onClick(ButtonSprite buttonSprite, float x, float y) {
                // Only an unopened stone is accepted, and only while no earlier pick is awaiting
                // its result; isCanSelect stays false until doWin re-enables it or the door round
                // takes over.
                if(!isDoorOpen(bonusDoor) && isCanSelect){
                    isCanSelect = false;
                    addOpenDoor(bonusDoor);
                    mCurrentDoor = bonusDoor;
                    if(shouldAnimate){
                        ComponentFactory.detachAndDisposeEntity(finalDoorAnimation);
                    }else{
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
    protected void onDoorClick() {
        blockScreen();
        // The prisoner is hidden while the pick-up animation plays in its place; doWin attaches it
        // again.
        mPrisoner.detachSelf();
        // The pick-up sprite is placed at the chosen stone plus the configured shift: a stone at x
        // 100 with a shift of -20 puts it at 80.
        mPickUp.setX(mCurrentDoor.getX() + mPickUpInfo.getShiftX());
        mPickUp.setY(mCurrentDoor.getY() + mPickUpInfo.getShiftY());

        // The same pick-up sprite is reused on every pick, so it is attached only if it is not
        // already in the scene.
        if(!mPickUp.hasParent()){
            attachChild(mPickUp);
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        blockScreen();
        // Captured before the animation starts so that the finish callback acts on this result.
        final boolean isWin = WinResult.Win.equals(getDataSource().getWinResult());
        mPickUp.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
                    int pOldFrameIndex, int pNewFrameIndex) {
                super.onAnimationFrameChanged(pAnimatedSprite, pOldFrameIndex, pNewFrameIndex);
                // The chosen stone's animation is removed at frame 3 of the pick-up, partway
                // through the animation rather than at its end.
                if(pNewFrameIndex == 3){
                    mCurrentDoorAnimation.detachSelf();
                }
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                super.onAnimationFinished(pAnimatedSprite);
                if(isWin){
                    doWin();
                }else {
                    doLose();
                }
            }
        });
    }

    private void doWin() {
        // A start door above zero marks a hand-over to the door round after this win.
        boolean isSuperBonus = getDataSource().getResultData().getStartDoor() > 0;
        updateScore();
        mActivity.getSoundHolder().playEvent("open");

        // Once every wall is gone, further wins still score but remove nothing.
        if (mWinCycle < mWallList.size()) {
            Sprite wall = mWallList.get(mWinCycle);
            wall.detachSelf();
            mWinCycle++;
        }
        mPickUp.detachSelf();
        // Stopping at frame 0 rewinds the pick-up for its next use, and the prisoner takes the
        // pick-up's x position.
        mPickUp.stopAnimation(0);
        mPrisoner.setX(mPickUp.getX());
        attachChild(mPrisoner);
        if(isSuperBonus){
            // After the door round's start delay, the bonus sound stops, the door round is reset,
            // reloaded and shown with this round's scene, parent, data source, activity and
            // listener, and this round hides. isCanSelect is left false, so this round accepts no
            // more picks.
            registerUpdateHandler(new TimerHandler(mAlcatrazDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {

                @Override
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    mActivity.getSoundHolder().stopEvent("bonus");
                    mAlcatrazDoorBonusGame.reset();
                    mAlcatrazDoorBonusGame.reload(mActivity);
                    mAlcatrazDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
                    hide();
                    unblockScreen();
                }
            }));
        }else {
            // Without a hand-over, the next stone may be picked.
            isCanSelect = true;
            unblockScreen();
        }
    }

    private void doLose() {
        // The attach and animation work runs on the update thread, chaining the rock fall, then
        // the final lose, then a close after 3 seconds.
        mActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                attachChild(mRockFall);
                mPickUp.detachSelf();
                mActivity.getSoundHolder().playEvent("lose");
                mRockFall.animate(new AnimationAdapter(){
                    @Override
                    public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                        super.onAnimationFinished(pAnimatedSprite);
                        attachChild(mFinalLose);
                        mFinalLose.animate(new AnimationAdapter() {
                            @Override
                            public void onAnimationFinished(
                                    AnimatedSprite pAnimatedSprite) {
                                super.onAnimationFinished(pAnimatedSprite);
                                mFinalLose.detachSelf();
                                scheduleClose(false, 3f);
                                mActivity.getSoundHolder().stopEvent("bonus");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same accumulation as the door round: the prize is added to the running total, and credits
     * show the result data's balance.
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
