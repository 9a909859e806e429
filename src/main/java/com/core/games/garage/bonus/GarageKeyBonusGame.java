/*
 * Runs a key-ladder bonus round. Keys are read from level XML and drawn at their positions, with a
 * left and right shelf button and two animated arrows below them. Clicking a shelf blocks input,
 * freezes the arrows and starts the data source round, and its result arrives in onReady. On a win
 * the current key opens, its coefficient is written beside it, and the shelves and arrows move up
 * one STEP. After the fifth opened key a final screen shows the score and the game closes, while a
 * loss closes at once. When GarageDataSource reports exactly 9 keys, a super key button lets the
 * player skip the shelf choice. A super key win opens a key directly and resets that count.
 * mCurrentButton, mIsLeftButton and mCurrentKeyIndex are set by click handlers and read in
 * onReady, so a click must come before onReady.
 */
package com.core.games.garage.bonus;

import android.graphics.Color;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.garage.data.GarageDataSource;
import com.core.games.garage.data.GarageKeyBonusDataSource;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class GarageKeyBonusGame extends BonusGame implements ButtonSprite.OnClickListener {

    /**
     * These are the starting positions. Each opened key moves the shelf row and the arrows up by
     * STEP.
     */
    private static final int LEFT_SHELF_X = 92;
    private static final int SHELF_Y = 247;

    private static final int RIGHT_SHELF_X = 370;

    private static final int ARROW_Y = 260;
    private static final int LEFT_ARROW_X = 275;
    private static final int RIGHT_ARROW_X = 336;

    /**
     * After k opened keys the shelves sit at 247 - 48k and the arrows at 260 - 48k. For example, k
     * = 2 gives 151 and 164.
     */
    private static final int STEP = 48;

    private static final DecimalFormat sDecimalFormat = new DecimalFormat("###");

    private ButtonSprite mSuperKey;
    private final List<BonusDoor> mKeyList = new ArrayList<BonusDoor>();

    private final List<SlotAnimation> mKeyAnimationList = new ArrayList<SlotAnimation>();

    private ButtonSprite mLeftShelf;
    private ButtonSprite mRightShelf;
    /**
     * Set in onClick: the clicked shelf button and its user data (true for left, false for right).
     * onReady attaches the shelf animation to this button.
     */
    private ButtonSprite mCurrentButton;
    private Boolean mIsLeftButton;

    /**
     * Index into mKeyAnimationList of the next key to open. It advances after each opened key,
     * reaching 5 ends the round, and hide sets it back to 0.
     */
    private int mCurrentKeyIndex = 0;

    private SlotAnimation mLeftArrow;
    private SlotAnimation mRightArrow;

    private boolean mSoundToogler = true;

    /**
     * Repeats every 0.4 s, alternating "arrow1" and "arrow2" while the arrows move. animateKeys
     * registers it and stopKeyAnimation unregisters it.
     */
    private TimerHandler mSoundTimerHandler = new TimerHandler(0.4f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            if (mSoundToogler)
                mActivity.getSoundHolder().playEvent("arrow1");
            else
                mActivity.getSoundHolder().playEvent("arrow2");

            mSoundToogler = !mSoundToogler;
        }
    });

    private GarageKeyBonusDataSource mDataSource = new GarageKeyBonusDataSource();
    private int mStartDelay;

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    /**
     * Only reloads the background texture and does not call the superclass.
     */
    @Override
    public void reload(SlotActivity activity) {
        mBackground.reload(activity.getTextureManager());
    }

    /**
     * Tears down the round: key animations, every touch area and the super key button are removed,
     * input is unblocked, and the key index restarts at 0. mKeyAnimationList itself is emptied in
     * reset.
     */
    @Override
    public void hide() {
        super.hide();

        for (SlotAnimation key : mKeyAnimationList)
            key.detachSelf();

        mScene.unregisterTouchArea(mLeftShelf);
        mScene.unregisterTouchArea(mRightShelf);
        if (mSuperKey != null) {
            mScene.unregisterTouchArea(mSuperKey);
            mSuperKey = null;
        }

        detachChildren();
        detachSelf();

        unblockScreen();

        mCurrentKeyIndex = 0;
    }

    @Override
    public GarageKeyBonusDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> holders = new ArrayList<EntityLoaderHolder>();

        // Each "key" tag adds a BonusDoor in document order. That order fixes which key opens at
        // each step.
        holders.add(new EntityLoaderHolder("key", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pName, Attributes pAttributes) {
                mKeyList.add(new BonusDoor(pAttributes));
            }
        }));

        holders.add(new EntityLoaderHolder("keyBonus", new IEntityLoader() {

            @Override
            public void onLoadEntity(String pName, Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
                // startDelay falls back to 5000 when the attribute is absent.
                mStartDelay = SAXUtils.getIntAttribute(pAttributes, "startDelay", 5000);
            }
        }));

        return holders;
    }

    @Override
    protected void prepare() {
        setAlpha(0f);
        // Clears the previous round's children before the scene is rebuilt.
        detachChildren();

        mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());

        ComponentFactory factory = mActivity.getComponentFactory();
        VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();

        attachChild(mBackground.getSprite(vertexManager));

        String id = GameManager.getInstance().getCurrentHolder().getId();
        // Builds each key's lock animation at its XML position. A key whose animation fails is
        // reported through onFail and left out, so mKeyAnimationList can be shorter than mKeyList.
        for (BonusDoor bonusKey : mKeyList) {
            SlotAnimation animation = null;
            try {
                animation = factory.createAnimation(bonusKey.getX(), bonusKey.getY(), id, bonusKey.getLockAnimation());
            } catch (AnimationNotFoundException e) {
                onFail(e);
            } catch (IOException e) {
                onFail(e);
            }
            if (animation != null) {
                attachChild(animation);
                mKeyAnimationList.add(animation);
            }
        }

        try {
            mLeftArrow = createAnimation(getSpriteAnimation("left_arrow"), new Coordinate(LEFT_ARROW_X, ARROW_Y));
            mRightArrow = createAnimation(getSpriteAnimation("right_arrow"), new Coordinate(RIGHT_ARROW_X, ARROW_Y));
        } catch (AnimationNotFoundException e) {
            onFail(e);
        } catch (IOException e) {
            onFail(e);
        }

        attachChild(mLeftArrow);
        attachChild(mRightArrow);

        animateKeys();

        mLeftShelf = createAndShowButton(getSpriteInfo("left_shelf"), this, new Coordinate(LEFT_SHELF_X, SHELF_Y));
        mRightShelf = createAndShowButton(getSpriteInfo("right_shelf"), this, new Coordinate(RIGHT_SHELF_X, SHELF_Y));

        // The user data lets the shared onClick tell the left shelf (true) from the right (false).
        mLeftShelf.setUserData(true);
        mRightShelf.setUserData(false);

        mLeftShelf.setOnClickListener(this);
        mRightShelf.setOnClickListener(this);

        mScene.registerTouchArea(mLeftShelf);
        mScene.registerTouchArea(mRightShelf);

        // The super key is offered only when the stored key count is exactly 9.
        if (GarageDataSource.getKeyCount() == 9) {
            SpriteInfo info = getSpriteInfo("super_key");
            mSuperKey = createAndShowButton(info, this, new Coordinate(0, 0));
            mSuperKey.setOnClickListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    stopKeyAnimation(true);
                    blockScreen();
                    getDataSource().setSuperKey(true);
                    getDataSource().turnOnGame();
                    mScene.unregisterTouchArea(pButtonSprite);
                    pButtonSprite.detachSelf();
                }
            });
            mScene.registerTouchArea(mSuperKey);
        }

    }

    /**
     * Records the chosen side, blocks input, freezes the arrows for that side and starts the data
     * source round. The outcome is handled in onReady.
     */
    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        mCurrentButton = pButtonSprite;
        mIsLeftButton = (Boolean) pButtonSprite.getUserData();

        blockScreen();
        stopKeyAnimation(mIsLeftButton);
        getDataSource().turnOnGame();
    }

    @Override
    public void reset() {
        // The key animations are dropped here and rebuilt in the next prepare.
        super.reset();

        mKeyAnimationList.clear();
        getDataSource().reset();
    }

    @Override
    public void onReady() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Super key path: the flag is cleared so the next round uses the shelves. No shelf
                // animation exists, so openKey gets null, and the stored key count is reset.
                if (getDataSource().isSuperKey()) {
                    getDataSource().setSuperKey(false);
                    mOnGameListener.onWin(getDataSource().getResultData().getScore());
                    openKey(null);
                    GarageDataSource.resetKeyCount();
                } else {
                    final boolean isWin = getDataSource().getWinResult().equals(WinResult.Win);
                    // The animation is attached to the clicked button so it plays in the button's
                    // place. getShelfAnimation returns null when creation fails.
                    final SlotAnimation shelfAnimation = getShelfAnimation(isWin);
                    mCurrentButton.attachChild(shelfAnimation);
                    shelfAnimation.animate(new AnimationAdapter() {
                        @Override
                        public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                            super.onAnimationFinished(pAnimatedSprite);

                            // A win reports the score and opens the key, handing over the shelf
                            // animation so it is removed afterwards. A loss queues the close on
                            // the update thread.
                            if (isWin) {
                                mOnGameListener.onWin(getDataSource().getResultData().getScore());
                                openKey(shelfAnimation);
                            } else {
                                mActivity.runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scheduleClose(false, 1f);
                                    }
                                });
                            }
                        }
                    });

                    mActivity.getSoundHolder().playEvent("boxkey");
                }
            }
        });
    }

    /**
     * Picks one of four animations from the result and the side: a key shelf on a win or an empty
     * shelf on a loss, left or right. Errors are logged and null is returned.
     */
    private SlotAnimation getShelfAnimation(boolean pIsWin) {
        SlotAnimation animation = null;

        try {
            if (pIsWin) {
                if (mIsLeftButton)
                    animation = createAnimation(getSpriteAnimation("left_key_shelf"));
                else
                    animation = createAnimation(getSpriteAnimation("right_key_shelf"));
            } else {
                if (mIsLeftButton)
                    animation = createAnimation(getSpriteAnimation("left_empty_shelf"));
                else
                    animation = createAnimation(getSpriteAnimation("right_empty_shelf"));
            }
        } catch (AnimationNotFoundException e) {
            LogUtil.e(this, e);
        } catch (IOException e) {
            LogUtil.e(this, e);
        }

        return animation;
    }

    /**
     * Plays the current key's animation. When it finishes, the update thread advances the index,
     * removes the key and any shelf animation, and moves the arrows and shelves up. It then labels
     * the key's spot with the coefficient and either continues or ends the round.
     */
    private void openKey(final SlotAnimation pShelfAnimation) {
        final SlotAnimation keyAnimation = mKeyAnimationList.get(mCurrentKeyIndex);

        keyAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                super.onAnimationFinished(pAnimatedSprite);

                mActivity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {

                        // Incremented before the positions are computed. After the first key the
                        // shelves move to 247 - 48 = 199 and the arrows to 212.
                        mCurrentKeyIndex++;

                        keyAnimation.detachSelf();

                        if (pShelfAnimation != null)
                            pShelfAnimation.detachSelf();

                        int shelfY = SHELF_Y - mCurrentKeyIndex * STEP;
                        int arrowY = ARROW_Y - mCurrentKeyIndex * STEP;

                        mLeftArrow.setY(arrowY);
                        mRightArrow.setY(arrowY);

                        mLeftShelf.setY(shelfY);
                        mRightShelf.setY(shelfY);

                        Text scoreText = mActivity.getComponentFactory()
                                .createText(20, Color.YELLOW, sDecimalFormat.format(getDataSource().getResultData().getCoef()));
                        // The key is already detached, but its X and Y still place the label 6
                        // right and 15 down from where it was.
                        scoreText.setPosition(keyAnimation.getX() + 6, keyAnimation.getY() + 15);
                        attachChild(scoreText);

                        // Opening keys 1 to 4 restarts the arrows and accepts input again. Opening
                        // the fifth key (index becomes 5) replaces the scene with the final image
                        // and total score, then schedules the close.
                        if (mCurrentKeyIndex != 5) {
                            animateKeys();
                            unblockScreen();
                        } else {
                            // Removes every child, including shelves, arrows and key labels, so
                            // only the final screen stays.
                            detachChildren();

                            createAndShowImage(getSpriteInfo("final"), GarageKeyBonusGame.this, new Coordinate(0, 0));
                            SpriteInfo info = getSpriteInfo("finalScore");
                            Text finalScore = mActivity.getComponentFactory().createText(30, Color.RED, sDecimalFormat.format(getDataSource().getResultData().getScore()));
                            finalScore.setPosition(info.getShiftX(), info.getShiftY());
                            attachChild(finalScore);

                            scheduleClose(true, 4f);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every load or animation failure in this class is passed straight to the game listener.
     */
    @Override
    public void onFail(Throwable throwable) {
        mOnGameListener.onFail(throwable);
    }

    /**
     * Starts both arrows and the alternating arrow sound. It runs at prepare and after each opened
     * key below five.
     */
    private void animateKeys() {
        mLeftArrow.animate();
        mRightArrow.animate();
        registerUpdateHandler(mSoundTimerHandler);
    }

    /**
     * Stops the sound timer and both arrows, then freezes both on tile 1 for a left pick or tile 0
     * for a right pick.
     */
    private void stopKeyAnimation(boolean pIsLeft) {
        unregisterUpdateHandler(mSoundTimerHandler);

        mLeftArrow.stopAnimation();
        mRightArrow.stopAnimation();

        mLeftArrow.setCurrentTileIndex(pIsLeft ? 1 : 0);
        mRightArrow.setCurrentTileIndex(pIsLeft ? 1 : 0);
    }
}
