/*
 * Runs the Haunter safe bonus round and can chain into a HaunterDoorBonusGame it owns. onReady
 * plays the chosen door's open animation and, when it finishes, shows the prize text. On a lose
 * result it shows an exit image, plays the lose sound, notifies the listener and closes after two
 * seconds. On a win it shows the total-bet image and the coefficient digits. If the result names a
 * non-zero start door, it blocks the screen and hands over to the door round after that round's
 * start delay.
 */
package com.core.games.haunter.bonus;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.SessionData;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.response.BonusSafeResponse;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class HaunterSafeBonusGame extends AbstractSafeBonusGame{
    private static final String SOUND_WIN = "win";
    private static final String SOUND_LOSE = "lose";
    private static final DecimalFormat sDecimalFormat = new DecimalFormat("###.##");

    private Text mScoreInfo;
    /**
     * Single door-round instance that is reused: preDoorBonus resets and reloads it before each
     * showing.
     */
    private HaunterDoorBonusGame mDoorBonusGame = new HaunterDoorBonusGame();

    @Override
    protected AbstractDoorBonusGame getDoorBonusGame() {
        return mDoorBonusGame;
    }

    @Override
    protected String getBonusDoorTagName() {
        return "safeDoor";
    }

    @Override
    protected void onDoorClick() {
        if(mScoreInfo != null){
            // The screen is blocked only when a prize text from an earlier reveal exists, and that
            // text is then removed.
            blockScreen();
            mScoreInfo.detachSelf();
        }
    }

    @Override
    protected void prepare() {
        super.prepare();
    }

    @Override
    protected boolean shouldAnimateDoor() {
        // Returns false; onReady builds and plays the current door's open animation itself.
        return false;
    }

    @Override
    public void onReady() {
        super.onReady();
        // Captured before the posted runnable, so the later start-door check uses this result
        // object.
        final BonusSafeResponse data = getDataSource().getResultData();
        final ComponentFactory factory = mActivity.getComponentFactory();
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                String currentGame = GameManager.getInstance().getCurrentHolder().getId();
                try {
                    // The open animation is placed at the current door's position and looked up
                    // under the current game's id; a missing animation or a load error goes to
                    // onFail.
                    SlotAnimation animation = factory.createAnimation(mCurrentDoor.getX(), mCurrentDoor.getY(), currentGame, mCurrentDoor.getOpenAnimation());
                    attachChild(animation);
                    // The door's idle animation is detached once the open animation is attached,
                    // so the two never show together.
                    mCurrentDoorAnimation.detachSelf();
                    animation.animate(new AnimationAdapter() {
                        @Override
                        public void onAnimationFinished(AnimatedSprite sprite) {
                            String text = MessageFormat.format("PRIZE WIN: {0}", sDecimalFormat.format(getDataSource().getResultData().getScore()));
                            mScoreInfo = createTextAtBackground(getSpriteInfo("scoreInfo"), text);
                            attachChild(mScoreInfo);
                            if(mDataSource.getWinResult().equals(WinResult.Lose)){
                                mActivity.runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        createAndShowImageAtDoorForName("exit");
                                        mActivity.getSoundHolder().playEvent(SOUND_LOSE);
                                    }
                                });
                                // The listener is told of the loss right away, while the exit
                                // image and sound run in a later update-thread pass.
                                mOnGameListener.onLose();
                                scheduleClose(false, 2f);
                            }else{
                                createAndShowImageAtDoorForName("totalbet");
                                drawBonusNumber();
                                // A start door of zero means no door round follows, and the screen
                                // stays unblocked.
                                if(!NumberUtil.equals(data.getStartDoor(), 0d)){
                                    // Blocked here and unblocked only in the preDoorBonus timer,
                                    // once the door round is shown.
                                    blockScreen();
                                    preDoorBonus();
                                }
                            }
                        }
                    });
                } catch (AnimationNotFoundException e) {
                    onFail(e);
                } catch (IOException e) {
                    onFail(e);
                }
            }
        });
    }

    /**
     * Plays the win sound, reports the score as the win, then draws the coefficient from the
     * "numbers" sprite list, where list index equals digit.
     */
    private void drawBonusNumber(){
        mActivity.getSoundHolder().playEvent(SOUND_WIN);
        mOnGameListener.onWin(mDataSource.getResultData().getScore());

        int coef = mDataSource.getResultData().getCoef();
        // One digit uses one sprite. For 25, sprite 2 is drawn at the door and sprite 5 is drawn
        // there too, then moved right by its own width.
        if(coef < 10){
            SpriteInfo info = getSpriteInfoList("numbers").getFiles().get(coef);
            createAndShowImageAtDoor(info);
        }else{
            SpriteInfo first = getSpriteInfoList("numbers").getFiles().get(coef / 10);
            createAndShowImageAtDoor(first);
            SpriteInfo second = getSpriteInfoList("numbers").getFiles().get(coef % 10);
            Sprite secondSprite = createAndShowImageAtDoor(second);
            secondSprite.setX(secondSprite.getX() + second.getWidth());
        }
    }

    private void preDoorBonus() {
        // One-shot timer, since no auto-reset flag is passed, that waits the door round's start
        // delay before switching rounds.
        registerUpdateHandler(new TimerHandler(mDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                // Stores the current balance as session money so the door round reports only what
                // it adds on top.
                SessionData.getInstance().setMoney(getDataSource().getBalance());
                mDoorBonusGame.reset();
                mDoorBonusGame.reload(mActivity);
                mDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
                // This round is hidden only after the door round is shown, and the screen block
                // from onReady is then released.
                hide();
                unblockScreen();
            }
        }));
    }
}
