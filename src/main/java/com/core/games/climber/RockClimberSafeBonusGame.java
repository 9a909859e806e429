/*
 * Runs a climbing pick bonus on top of the shared safe bonus game. The player picks a rope, and a
 * figure climbs while the wall, ground, cave and ropes scroll by a shared offset, mY. onReady
 * turns the data source's result into WIN or LOSE in mGameState, which the climbing timer reads. A
 * win ends in a get-up and either the final win or a return to the door choice; a loss drops the
 * cave and runs the falling sequence to a scheduled close. Three repeating timers drive the arrow
 * blink, the climb and the fall.
 */
package com.core.games.climber;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.climber.entities.Cave;
import com.core.games.climber.entities.Ground;
import com.core.games.climber.entities.Ropes;
import com.core.games.climber.entities.Wall;
import com.core.games.shared.bonus.AbstractDoorBonusGame;
import com.core.games.shared.bonus.AbstractSafeBonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.entities.SpriteAnimation;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.xml.sax.Attributes;

public class RockClimberSafeBonusGame extends AbstractSafeBonusGame {
    /**
     * WIN and LOSE come from the server result in onReady, and PROGRESS is set when a rope is
     * clicked.
     */
    protected enum GameState {
        LOSE,
        WIN,
        PROGRESS
    }

    // CONST
    private static final DecimalFormat sDecimalFormat = new DecimalFormat("###");

    // VARIABLES
    private Wall mWall;
    /**
     * One arrow per pick position. Index i lines up with door i when getUp reattaches unopened
     * doors.
     */
    private List<Sprite> mArrowList = new ArrayList<>();
    private SlotAnimation mFallingBoyAnnimation;
    private SlotAnimation mMoveAnimation;
    private SlotAnimation mGetupAnimation;
    private Sprite mBoy;
    private Ropes mRopes;
    /**
     * Scroll offset shared by all three timers. Climbing adds mStep and wraps past 128 back to 8;
     * falling subtracts 32 and wraps at 0 or below back to 128.
     */
    private float mY = 0;
    /**
     * Climb increment per tick. It is 8 at the start of a pick, becomes 4 once the ground reports
     * get-up, and also sets how far moveCave slides the cave.
     */
    private float mStep = 8;
    private Ground mGround;
    private GameState mGameState;
    private Cave mCave;
    private List<Text> mScoreTextList = new ArrayList<>();
    private List<Sprite> mScoreSpriteList = new ArrayList<>();
    private Sprite mScoreBoard;
    /**
     * Every 0.2 s this flips the visibility of each attached arrow, so attached arrows blink and
     * detached ones are left as they are.
     */
    private TimerHandler mArrowTimeHandler = new TimerHandler(0.2f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            for (Sprite arrow : mArrowList) {
                if (arrow.hasParent()) {
                    arrow.setVisible(!arrow.isVisible());
                }
            }
        }
    });
    private TimerHandler mMovingTimerHandler = new TimerHandler(0.1f, true, new ITimerCallback() {
        // The state handed to moveUp. It picks up WIN or LOSE only when mY wraps, so the outcome
        // begins at the start of a scroll cycle.
        private GameState innerState;

        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            if (mGameState == GameState.PROGRESS) {
                innerState = GameState.PROGRESS;
            }

            mY += mStep;

            // Example: starting from mY 0 with step 8, the 16th tick reaches 128 and the 17th
            // reaches 136. That wraps mY to 8 and adopts mGameState, so the outcome shows after
            // about 1.7 s.
            if (mY > 128) {
                mY = 8;
                innerState = mGameState;
            }

            moveUp(mY, innerState);
        }
    });
    /**
     * Scrolls everything down 32 per 0.1 s tick and counts a cycle on each wrap. Cycles 0 to 2
     * slide the cave and ropes with the ground hidden, cycle 3 brings the bottom ground in, and
     * cycle 4 ends the round as a loss.
     */
    private TimerHandler mFallDownTimerHandler = new TimerHandler(0.1f, true, new ITimerCallback() {
        private int cycle = 0;

        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            mY -= 32;
            // From 128, one cycle takes four ticks (96, 64, 32, 0) before wrapping back to 128.
            if (mY <= 0) {
                mY = 128;
                cycle++;
            }

            mWall.move(mY);

            if (cycle >= 0 && cycle < 3) {
                mCave.move(mCurrentDoor.getIndex(), 32f, false);
                mRopes.move(mY, Ground.GroundState.HIDE_GROUND, mCave, 0);
            } else if (cycle == 3) {
                mGround.setState(Ground.GroundState.BOTTOM);
                mGround.setStep(32f);
                mRopes.move(mY, mGround.getState(), null, 0);
                mGround.move(mY, false);
            } else if (cycle == 4) {
                mActivity.getSoundHolder().playEvent("lose");
                mFallingBoyAnnimation.detachSelf();
                createAndShowImageAtDoorForName("lose");
                mGround.setY(-10);
                unregisterUpdateHandler(pTimerHandler);
                unblockScreen();
                scheduleClose(false, 3);
                cycle = 0;
            }
        }
    });

    @Override
    public void load(SlotActivity activity) {
        super.load(activity);
    }

    /**
     * Adds this game's scenery tags to the base loader list, building each entity from the bonus
     * asset path. The hook and mountain handlers add to mRopes and mGround, so the rope and ground
     * tags must be loaded before them.
     */
    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> loaderHolderList = super.getLoaderList();
        final String path = GameManager.getInstance().getCurrentPath("bonus");
        loaderHolderList.add(new EntityLoaderHolder("wall", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                mWall = new Wall(pAttributes, path);
            }
        }));
        loaderHolderList.add(new EntityLoaderHolder("ground", new IEntityLoader() {

            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mGround = new Ground(pAttributes, path);
            }
        }));
        loaderHolderList.add(new EntityLoaderHolder("rope", new IEntityLoader() {

            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mRopes = new Ropes(pAttributes, path);
            }
        }));
        loaderHolderList.add(new EntityLoaderHolder("cave", new IEntityLoader() {

            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mCave = new Cave(pAttributes, path);
            }
        }));
        loaderHolderList.add(new EntityLoaderHolder("hook", new IEntityLoader() {

            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mRopes.addHooks(pAttributes, path);
            }
        }));
        loaderHolderList.add(new EntityLoaderHolder("mountain", new IEntityLoader() {

            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mGround.addMountain(pAttributes, path);
            }
        }));
        return loaderHolderList;
    }

    @Override
    public void reload(SlotActivity activity) {
        super.reload(activity);
        mWall.reload(activity.getTextureManager());
        mGround.reload(activity.getTextureManager());
        mRopes.reload(activity.getTextureManager());
        mCave.reload(activity.getTextureManager());
    }

    @Override
    protected AbstractDoorBonusGame getDoorBonusGame() {
        return new RockClimberDoorBonusGame();
    }

    /**
     * Builds a fresh round. The ground is prepared before the ropes because mRopes.prepare takes
     * it. The boy, the arrows and the scoreboard are created after the scenery is attached.
     */
    @Override
    protected void prepare() {
        super.prepare();

        setY(2);

        // The climb and fall timers leave mY and mStep mid-cycle, so both are reset for the new
        // round.
        mY = 0;
        mStep = 8;
        createAnimations();
        mWall.prepare(mActivity.getVertexBufferObjectManager());
        attachChild(mWall);
        mGround.prepare(mActivity.getVertexBufferObjectManager());
        attachChild(mGround);
        mCave.prepare(mActivity.getVertexBufferObjectManager());
        attachChild(mCave);
        mRopes.prepare(mGround);
        attachChild(mRopes);

        mBackgroundSprite.detachSelf();

        // Re-attach doors so they are drawn above the climbing scenery
        for (SlotAnimation door : mDoorAnimationList) {
            door.detachSelf();
            attachChild(door);
        }

        mBoy = createAndShowImageForName("boy");

        mArrowList.clear();

        for (int i = 0; i < 5; i++) {
            // Arrows sit at x 100, 220, 340, 460 and 580, all at y 130.
            int x = i * 120 + 100;
            Sprite arrow = createAndShowImage(getSpriteInfo("arrow"), this, new Coordinate(x, 130));
            mArrowList.add(arrow);
        }

        // The score lists start empty for the round; showScore adds one sprite and one text for
        // each won pick.
        mScoreSpriteList.clear();
        mScoreTextList.clear();

        mScoreBoard = createAndShowImageForName("scoreboard");
        // The blink starts here. hideArrows unregisters it on a click, and getUp registers it
        // again after a non-final win.
        registerUpdateHandler(mArrowTimeHandler);
    }

    /**
     * Builds the three figure animations. A missing animation or an IO error is only printed, and
     * the animations after the failing one in the block are not created.
     */
    private void createAnimations() {
        try {
            mFallingBoyAnnimation = createAnimation(getSpriteAnimation("falling_boy"));
            mGetupAnimation = createAnimation(getSpriteAnimation("boy_getup"));
            mMoveAnimation = createAnimation(getSpriteAnimation("boy_move"));
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getBonusDoorTagName() {
        return "safeRope";
    }


    @Override
    protected boolean shouldAnimateDoor() {
        return true;
    }

    /**
     * Starts a climb at the clicked rope. The state is PROGRESS until onReady sets WIN or LOSE.
     * Arrows and doors are hidden, the standing boy is replaced by the move animation at the door,
     * and the looping moving sound and the climbing timer start.
     */
    @Override
    protected void onDoorClick() {
        mGameState = GameState.PROGRESS;

        hideArrows();
        hideDoors();

        mRopes.show(mActivity.getVertexBufferObjectManager());

        mBoy.detachSelf();
        attachToDoor(mMoveAnimation, "boy_move");
        mMoveAnimation.animate();

        mActivity.getSoundHolder().playEvent("moving", true);

        registerUpdateHandler(mMovingTimerHandler);
    }

    /**
     * moveUp calls this on every WIN tick while the ground reports get-up. The hasParent check
     * keeps those repeated calls from restarting the get-up animation while it is attached.
     */
    private void getUp() {
        if (!mGetupAnimation.hasParent()) {
            mActivity.getSoundHolder().stopEvent("moving");
            mMoveAnimation.detachSelf();
            attachToDoor(mGetupAnimation, "boy_getup");
            mGetupAnimation.animate(new AnimationAdapter() {

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    super.onAnimationFinished(pAnimatedSprite);
                    unregisterUpdateHandler(mMovingTimerHandler);
                    mGetupAnimation.detachSelf();

                    // On the fifth opened door the final win is shown. Otherwise the ground, cave,
                    // offset and step are reset for another pick.
                    if (isLastDoor()) {
                        showFinalWin();
                    } else {
                        unblockScreen();
                        mGround.resetValues();
                        mCave.resetValues();

                        mY = 0;
                        mStep = 8;

                        // Only unopened doors come back, each with the arrow at the same index.
                        for (int i = 0; i < mDoorAnimationList.size(); i++) {
                            final BonusDoor door = (BonusDoor) getAnimationList().get(i);
                            if (!isDoorOpen(door)) {
                                SlotAnimation doorAnimation = mDoorAnimationList.get(i);
                                attachChild(doorAnimation);
                                Sprite arrow = mArrowList.get(i);
                                attachChild(arrow);
                            }
                        }

                        mRopes.setUsed(mCurrentDoor.getIndex());

                        registerUpdateHandler(mArrowTimeHandler);
                        // The standing boy returns at the x where the get-up animation ended.
                        mBoy.setX(mGetupAnimation.getX());
                        attachChild(mBoy);
                        mRopes.hide();
                    }

                    // Detaching and reattaching moves the scoreboard to the end of the child list,
                    // so it draws above the doors just re-added.
                    mScoreBoard.detachSelf();
                    attachChild(mScoreBoard);

                    showScore();
                }
            });
        }
    }

    /**
     * Reports the round's score to the listener. Earlier score sprites and texts are moved to the
     * top of the draw order. A score sprite is then added at the picked door, plus a coefficient
     * text offset by scoreInfo's shift, and both are kept for later picks.
     */
    private void showScore() {
        mOnGameListener.onWin(getDataSource().getResultData().getScore());

        for (Sprite sprite : mScoreSpriteList) {
            sprite.detachSelf();
            attachChild(sprite);
        }

        for (Text text : mScoreTextList) {
            text.detachSelf();
            attachChild(text);
        }

        SpriteInfo scoreSpriteInfo = getSpriteInfo("score");
        Sprite scoreSprite = createAndShowImage(scoreSpriteInfo, this, mCurrentDoor.getCoordinate());
        mScoreSpriteList.add(scoreSprite);

        SpriteInfo scoreInfo = getSpriteInfo("scoreInfo");
        Text score = createScore(getDataSource().getResultData().getCoef(), new Coordinate(mCurrentDoor.getX() + scoreInfo.getShiftX(), mCurrentDoor.getY() + scoreInfo.getShiftY()));
        attachChild(score);
        mScoreTextList.add(score);
    }

    /**
     * Plays the win sound and final animation, shows the final score images and a text made by
     * formatting 100 as "100", and then schedules close after 5. If the animation cannot be
     * created, the error is printed and everything after it, including the close, is skipped.
     */
    private void showFinalWin() {
        try {

            mActivity.getSoundHolder().playEvent("win");

            SlotAnimation finalWinAnimation = createAnimationForName("final_win");
            attachChild(finalWinAnimation);
            finalWinAnimation.animate();

            createAndShowImage(getSpriteInfo("finalscore"));
            createAndShowImage(getSpriteInfo("footprint"));

            Text text = createTextAtBackground(getSpriteInfo("finalScoreInfo"), sDecimalFormat.format(100L));
            attachChild(text);
            scheduleClose(true, 5);

        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void hideDoors() {
        for (SlotAnimation door : mDoorAnimationList) {
            door.detachSelf();
        }
    }

    /**
     * One climbing tick: scrolls the wall, ground and ropes to y. On WIN it pins the ground at TOP
     * and, once the ground reports get-up, drops the step to 4 and calls getUp. On LOSE it slides
     * the cave; on PROGRESS it only scrolls.
     */
    private void moveUp(float y, GameState pGameState) {
        mWall.move(y);
        mGround.move(y, isLastDoor());
        mRopes.move(y, mGround.getState(), mCave, mCurrentDoor.getIndex());
        if (pGameState == GameState.WIN) {
            mGround.setState(Ground.GroundState.TOP);
            if (mGround.isGetUp()) {
                mStep = 4;
                getUp();
            }
        } else if (pGameState == GameState.LOSE) {
            moveCave();
        }

    }

    /**
     * On each LOSE tick this slides the cave by mStep at the picked rope and reattaches the move
     * animation so it draws above the cave.
     */
    private void moveCave() {
        mCave.move(mCurrentDoor.getIndex(), mStep, true);
        mMoveAnimation.detachSelf();
        attachChild(mMoveAnimation);

        // Past y 136 the climb timer is unregistered, so moveCave is not called again and this
        // branch runs once per loss. The falldown animation plays at the cave's position; at its
        // end the falling boy goes to the door and the fall timer starts.
        if (mCave.getY() > 136) {
            try {
                mActivity.getSoundHolder().stopEvent("moving");

                unregisterUpdateHandler(mMovingTimerHandler);

                final SlotAnimation caveFalldownAnimation = createAnimationAtDoorForName("cave_falldown");
                caveFalldownAnimation.setX(mCave.getX());
                caveFalldownAnimation.setY(mCave.getY());
                attachChild(caveFalldownAnimation);
                mMoveAnimation.detachSelf();

                caveFalldownAnimation.animate(new AnimationAdapter() {
                    @Override
                    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                        super.onAnimationFrameChanged(pAnimatedSprite, pOldFrameIndex, pNewFrameIndex);
                        // The boom sound is tied to frame 8 of the falldown animation.
                        if (pNewFrameIndex == 8) {
                            // Boom
                            mActivity.getSoundHolder().playEvent("boom");
                        }
                    }

                    @Override
                    public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                        super.onAnimationFinished(pAnimatedSprite);
                        attachToDoor(mFallingBoyAnnimation, "falling_boy");
                        mFallingBoyAnnimation.animate();
                        caveFalldownAnimation.detachSelf();
                        registerUpdateHandler(mFallDownTimerHandler);
                    }
                });
            } catch (AnimationNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void hideArrows() {
        unregisterUpdateHandler(mArrowTimeHandler);

        for (Sprite arrow : mArrowList) {
            arrow.detachSelf();
        }
    }

    /**
     * The last pick is reached when five doors are in mOpenedDoorList; moveUp passes this to the
     * ground, and getUp uses it to choose the final win.
     */
    private boolean isLastDoor() {
        return mOpenedDoorList.size() == 5;
    }

    /**
     * Places the animation at the current door plus that animation's shift and attaches it; for
     * example, door x 220 with shift -10 gives x 210.
     */
    private void attachToDoor(SlotAnimation slotAnimation, String animationName) {
        SpriteAnimation animation = getSpriteAnimation(animationName);
        slotAnimation.setX(mCurrentDoor.getX() + animation.getShiftX());
        slotAnimation.setY(mCurrentDoor.getY() + animation.getShiftY());
        attachChild(slotAnimation);
    }

    /**
     * After the base handling, a Win score result gives WIN and any other value gives LOSE. The
     * climbing timer adopts it only when mY next wraps past 128.
     */
    @Override
    public void onReady() {
        super.onReady();
        boolean isWin = getDataSource().getScoreWinResult().equals(WinResult.Win);

        if (isWin) {
            mGameState = GameState.WIN;
        } else {
            mGameState = GameState.LOSE;
        }
    }
}
