/*
 * Runs a pirate bonus round in which the player picks the left or right dice, a cannon fires, and
 * a marker hops barrel by barrel around a ring of barrels, one hop per point of the dice result.
 * Barrel positions, the background, the start delay and the dice-board textures come from XML
 * entity loaders, which must have filled the lists before prepare builds the scene. A click
 * records the chosen side in the data source. onReady then reads the dice value and barrel content
 * from it and starts the cannon and hop chain through animation-finished callbacks. The landing
 * either opens the barrel, adds a score and offers a new choice or ends with a win, or shows an
 * empty barrel and closes with a loss. mBarrelIndex, the open-barrel set and mProcessing carry
 * state across these callbacks and rounds.
 */
package com.core.games.pirate;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.pirate.data.PirateBonusBarrelDataSource;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.entities.BonusDoor;
import com.core.games.shared.entities.SpriteInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Acts as the click listener for both dice touch areas; most scene changes are posted to the
 * engine update thread through runOnUpdateThread.
 */
public class PirateBarrelBonusGame extends BonusGame implements ButtonSprite.OnClickListener {
    private static final String BONUS_BARREL_LOSE_SOUND = "bonus_barrel_lose";
    private static final String BARREL_CONTENT_SOUND_PREFIX = "barrel_content_";
    private static final String BARREL_STEP_SOUND_PREFIX = "barrel_step_";
    private static final String CANNON_FIRES_SOUND = "cannon_fires";
    private static final String BARREL_CONTENT_ANIMATION_PREFIX = "barrel_content_";
    private static final String CANNON_FIRES_ANIMATION = "cannon_fires";
    private static final String BARREL_OPEN_JUMP_ANIMATION = "barrel_p3";
    private static final String BARREL_CLOSE_JUMP_ANIMATION = "barrel_p2";
    private static final String BARREL_COVER_ANIMATION = "barrel_cover";
    private static final String BARREL_REELING_ANIMATION = "barrel_reeling";
    private static final String BARREL_OPENED_ANIMATION = "barrel_opened";
    private static final String DICE_ROTATE_ROTATE_ANIMATION = "dice_rotate";
    private static final String ARROW_RIGHT_SPRITE = "arrow_right";
    private static final String ARROW_LEFT_SPRITE = "arrow_left";
    private static final String RIGHT_TOUCH_DICE_AREA = "rightTouch-dice";
    private static final String LEF_TOUCH_DICE_AREA = "lefTouch-dice";
    private static final String DICE_SELECTED_SPRITE_INFO_PREFIX = "dice_selected_";
    private static final String DICE_DISABLED_SPRITE_INFO_PREFIX = "dice_disabled_";
    private static final String SCORE_NUMBER_POSITION_PREFIX = "number_position_";
    private static final String SCORE_NUMBER_SPRITE_PREFIX = "number_";
    private static final String DICE_BOARD_RIGHT = "right";
    private static final String DICE_BOARD_LEFT = "left";
    private static final String DICE_BOARD_DEFAULT = "default";
    /**
     * jumpToBarrel wraps mBarrelIndex back to 0 when it reaches this count, so barrel positions
     * are indexed 0 to 9.
     */
    private static final int BARRELS_COUNT = 10;
    private PirateBonusBarrelDataSource mDataSource = new PirateBonusBarrelDataSource();

    /**
     * Filled once per safeBarrel XML entry in load order; its size, not BARRELS_COUNT, decides
     * when all barrels count as opened.
     */
    private final List<BonusDoor> mBarrelList = new ArrayList<BonusDoor>(BARRELS_COUNT);
    /**
     * Indexes of barrels already opened; a Set, so landing twice on the same index counts it only
     * once.
     */
    private final Set<Integer> mOpenBarrelIndexList = new HashSet<Integer>();
    /**
     * One lock animation per barrel, index-aligned with mBarrelIndex; onReady swaps an entry for
     * an opened animation after that barrel is won.
     */
    private final List<SlotAnimation> mBarrelAnimationList = new ArrayList<SlotAnimation>(BARRELS_COUNT);

    /**
     * Keyed by the diceBoard name attribute; showBoard looks up only "default", "left" and
     * "right".
     */
    private Map<String, TextureHolder> diceBoardVariants = new HashMap<String, TextureHolder>();

    private SlotAnimation mBarrelContentAnimation;
    private SlotAnimation mBarrelCoverAnimation;
    private SlotAnimation mCannonAnimation;
    private SlotAnimation mBarrelCloseJumpAnimation;
    private SlotAnimation mBarrelOpenJumpAnimation;
    private SlotAnimation mBarrelReeling;
    private SlotAnimation mLeftDiceAnimation;
    private SlotAnimation mRightDiceAnimation;

    private Random random = new Random();

    private ButtonSprite mLeftDiceButton;
    private ButtonSprite mRightDiceButton;
    private Sprite mSelectedDiceSprite;
    private Sprite mDisabledDiceSprite;
    private Sprite mDiceBoardSprite;

    private int mStartDelay;
    /**
     * Marker position. It starts at 0 and is incremented before use, so from index 8 a roll of 3
     * lands on 9, 0, then 1.
     */
    private int mBarrelIndex;

    private Sprite arrowLeft;
    private Sprite arrowRight;

    /**
     * One counter per barrel content type 1 to 4, stored at index type minus one.
     */
    private int[] scores = new int[4];
    /**
     * Set by the first accepted click and cleared only by startChoice, so extra taps are ignored
     * until the round finishes.
     */
    private volatile boolean mProcessing = false;

    /**
     * Blinks the arrows every 0.5 s. Left copies right's visibility, then right takes the opposite
     * of left's new value, so from both visible the pattern goes left only, right only, left only.
     */
    private TimerHandler mArrowTimerHandler = new TimerHandler(0.5f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    if (arrowLeft != null && arrowRight != null) {
                        arrowLeft.setVisible(arrowRight.isVisible());
                        arrowRight.setVisible(!arrowLeft.isVisible());
                    }
                }
            });
        }
    });


    public PirateBarrelBonusGame() {
        LogUtil.d(this, "PirateBarrelBonusGame created");
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();
        // Each safeBarrel entry becomes a BonusDoor holding the barrel's position and lock
        // animation name.
        list.add(new EntityLoaderHolder("safeBarrel", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                mBarrelList.add(new BonusDoor(pAttributes));
            }
        }));
        list.add(new EntityLoaderHolder("barrelBonus", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
                // Falls back to 5000 when the layout gives no startDelay.
                mStartDelay = SAXUtils.getIntAttribute(pAttributes, "startDelay", 5000);
            }
        }));
        list.add(new EntityLoaderHolder("diceBoard", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                // An entry without a name is stored under "none", which showBoard never reads.
                String key = SAXUtils.getAttribute(pAttributes, "name", "none");
                LogUtil.w(this, "diceBoard name=" + key);
                TextureHolder holder = loadTexture(pAttributes, "fileName");
                diceBoardVariants.put(key, holder);
            }
        }));
        return list;
    }


    @Override
    protected void prepare() {
        // Starts fully transparent and drops children from any earlier session before rebuilding,
        // then tells the listener the total prize.
        setAlpha(0.0f);
        detachChildren();
        mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());
        ComponentFactory factory = mActivity.getComponentFactory();
        VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();

        attachChild(mBackground.getSprite(vertexManager));

        String id = GameManager.getInstance().getCurrentHolder().getId();

        // A barrel whose lock animation fails to load is reported through onFail and left out of
        // mBarrelAnimationList.
        for (BonusDoor bonusKey : mBarrelList) {
            SlotAnimation animation = null;
            try {
                animation = factory.createAnimation(bonusKey.getX(), bonusKey.getY(), id, bonusKey.getLockAnimation());
            } catch (AnimationNotFoundException e) {
                onFail(e);
            } catch (IOException e) {
                onFail(e);
            }
            if (animation != null) {
                mBarrelAnimationList.add(animation);
                attachChild(animation);
            }
        }

        mBarrelCloseJumpAnimation = createAnimationForNameNoEx(BARREL_CLOSE_JUMP_ANIMATION);
        mBarrelCloseJumpAnimation.setVisible(false);
        attachChild(mBarrelCloseJumpAnimation);

        mBarrelOpenJumpAnimation = createAnimationForNameNoEx(BARREL_OPEN_JUMP_ANIMATION);
        mBarrelOpenJumpAnimation.setVisible(false);
        attachChild(mBarrelOpenJumpAnimation);

        // The cover is not attached here; jumpFinished attaches it over the barrel that was landed
        // on.
        mBarrelCoverAnimation = createAnimationForNameNoEx(BARREL_COVER_ANIMATION);

        mBarrelReeling = createAnimationForNameNoEx(BARREL_REELING_ANIMATION);
        mBarrelReeling.setVisible(false);
        // The reeling animation is attached after this sort, so its z-index takes effect on the
        // next sortChildren call, such as the one in jumpToBarrel.
        mBarrelReeling.setZIndex(100);

        sortChildren();
        attachChild(mBarrelReeling);

        mCannonAnimation = createAnimationForNameNoEx(CANNON_FIRES_ANIMATION);
        attachChild(mCannonAnimation);

        mLeftDiceAnimation = createAnimationForNameNoEx(DICE_ROTATE_ROTATE_ANIMATION);
        mRightDiceAnimation = createAnimationForNameNoEx(DICE_ROTATE_ROTATE_ANIMATION);
        attachChild(mLeftDiceAnimation);
        attachChild(mRightDiceAnimation);
        // The right dice is moved to x = 345; the left dice keeps the position from its animation
        // definition.
        mRightDiceAnimation.setX(345);

        // Both touch areas route to onClick and are registered with the scene here; hide
        // unregisters them.
        mLeftDiceButton = createAndShowButton(getSpriteInfo(LEF_TOUCH_DICE_AREA), this, new Coordinate());
        mRightDiceButton = createAndShowButton(getSpriteInfo(RIGHT_TOUCH_DICE_AREA), this, new Coordinate());
        mLeftDiceButton.setOnClickListener(this);
        mRightDiceButton.setOnClickListener(this);
        mScene.registerTouchArea(mLeftDiceButton);
        mScene.registerTouchArea(mRightDiceButton);

        arrowLeft = createAndShowImageForName(ARROW_LEFT_SPRITE);
        arrowRight = createAndShowImageForName(ARROW_RIGHT_SPRITE);

        createAndShowImageForName("bet_board");


        // start choice
        startChoice();
    }

    @Override
    public void reload(SlotActivity activity) {
        // Reloads the background and every dice-board variant into the given activity's texture
        // manager; barrel animations are not reloaded here.
        mBackground.reload(activity.getTextureManager());

        for (TextureHolder holder : diceBoardVariants.values()) {
            holder.reload(activity.getTextureManager());
        }
    }

    /**
     * Puts the game back into the choosing state: arrows blink, the neutral board shows, the dice
     * spin and the screen is unblocked. mProcessing is cleared last, so the next click is
     * accepted.
     */
    private void startChoice() {
        showArrows();
        showBoard(null);
        rotateDice();
        unblockScreen();
        mProcessing = false;
    }

    @Override
    public PirateBonusBarrelDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * On failure it logs, reports through onFail and returns null.
     */
    private SlotAnimation createAnimationForNameNoEx(String animationName) {
        SlotAnimation slotAnimation = null;
        try {
            slotAnimation = createAnimationForName(animationName);
        } catch (AnimationNotFoundException e) {
            LogUtil.e(PirateBarrelBonusGame.class, e);
            onFail(e);
        } catch (IOException e) {
            LogUtil.e(PirateBarrelBonusGame.class, e);
            onFail(e);
        }
        return slotAnimation;
    }

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    @Override
    public void onReady() {
        // Runs once a result is available. It ends the previous barrel's reeling, shows the dice
        // outcome and starts the cannon, which drives the hop chain.
        LogUtil.w(this, MessageFormat.format("Dice [{0}]", getDataSource().getResultData().getDice()));
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // The dice value is the hop count; a null symbol means the landing barrel is
                // empty.
                final int diceValue = getDataSource().getResultData().getDice();
                final boolean dicePosition = getDataSource().isLeftDice();
                final Integer symbol = getDataSource().getResultData().getSymbol();
                // Reeling still running means the barrel at mBarrelIndex was won last round. A
                // static opened animation is placed on its spot and replaces its list entry, so
                // later hops and landings use it.
                if (mBarrelReeling.isAnimationRunning()) {
                    SlotAnimation opened = createAnimationForNameNoEx(BARREL_OPENED_ANIMATION);
                    SlotAnimation currentAnimation = mBarrelAnimationList.get(mBarrelIndex);
                    opened.setY(currentAnimation.getY());
                    opened.setX(currentAnimation.getX());
                    PirateBarrelBonusGame.this.attachChild(opened);
                    // replace previous animation in the list
                    Collections.replaceAll(mBarrelAnimationList, currentAnimation, opened);
                }
                mBarrelReeling.stopAnimation();
                mBarrelReeling.setVisible(false);
                showResultDices(diceValue, dicePosition);
                cannonFire(diceValue, symbol);
            }
        });
    }

    /**
     * Null selects the default board, true the left board and false the right. The previous board
     * sprite is detached first, so only one board stays attached.
     */
    private void showBoard(Boolean isLeft) {
        VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
        if (mDiceBoardSprite != null) {
            mDiceBoardSprite.detachSelf();
        }
        if (isLeft == null) {
            mDiceBoardSprite = diceBoardVariants.get(DICE_BOARD_DEFAULT).getSprite(vertexManager);
        } else if (isLeft) {
            mDiceBoardSprite = diceBoardVariants.get(DICE_BOARD_LEFT).getSprite(vertexManager);
        } else {
            mDiceBoardSprite = diceBoardVariants.get(DICE_BOARD_RIGHT).getSprite(vertexManager);
        }
        attachChild(mDiceBoardSprite);
    }

    /**
     * Pre-increments, so the first hit of type 2 shows sprite "number_1" at the position
     * "number_position_2"; a second hit shows "number_2" there.
     */
    private void incScores(int contentType) {
        int score = ++scores[contentType - 1];
        Sprite number = createAndShowImageForName(SCORE_NUMBER_SPRITE_PREFIX + score);
        SpriteInfo info = getSpriteInfo(SCORE_NUMBER_POSITION_PREFIX + contentType);
        number.setX(info.getShiftX());
        number.setY(info.getShiftY());
    }

    /**
     * Clears the previous result dice, shows both spinning animations and starts the looping dice
     * sound.
     */
    private void rotateDice() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if (mSelectedDiceSprite != null) {
                    mSelectedDiceSprite.detachSelf();
                }
                if (mDisabledDiceSprite != null) {
                    mDisabledDiceSprite.detachSelf();
                }

                mLeftDiceAnimation.setVisible(true);
                mRightDiceAnimation.setVisible(true);

                mLeftDiceAnimation.animate();
                mRightDiceAnimation.animate();
                playEvent(DICE_ROTATE_ROTATE_ANIMATION, true);
            }
        });
    }

    /**
     * Stops the spin and shows the real value on the chosen side and a random disabled face (1 to
     * 6) on the other. For example, choosing left with value 4 puts dice_selected_4 at the left
     * dice position and a random disabled face at the right one (x = 345).
     */
    private void showResultDices(int diceValue, boolean isSelectedLeftDice) {
        stopEvent(DICE_ROTATE_ROTATE_ANIMATION);
        mLeftDiceAnimation.setVisible(false);
        mRightDiceAnimation.setVisible(false);

        mLeftDiceAnimation.stopAnimation();
        mRightDiceAnimation.stopAnimation();

        // s is the chosen dice's position and d the other dice's position; both are read before
        // the spinning animations are replaced.
        final float sx = isSelectedLeftDice ? mLeftDiceAnimation.getX() : mRightDiceAnimation.getX();
        final float sy = isSelectedLeftDice ? mLeftDiceAnimation.getY() : mRightDiceAnimation.getY();
        final float dx = isSelectedLeftDice ? mRightDiceAnimation.getX() : mLeftDiceAnimation.getX();
        final float dy = isSelectedLeftDice ? mRightDiceAnimation.getY() : mLeftDiceAnimation.getY();

        SpriteInfo selectedSprite = getSpriteInfo(DICE_SELECTED_SPRITE_INFO_PREFIX + diceValue);
        mSelectedDiceSprite = createAndShowImage(selectedSprite, this, new Coordinate(sx, sy));

        SpriteInfo disabledSprite = getSpriteInfo(DICE_DISABLED_SPRITE_INFO_PREFIX + (random.nextInt(6) + 1));
        mDisabledDiceSprite = createAndShowImage(disabledSprite, this, new Coordinate(dx, dy));
    }

    /**
     * The hop chain starts only when the cannon animation finishes, with stepCount 1 for the first
     * step sound.
     */
    private void cannonFire(final int diceValue, final Integer symbol) {
        mCannonAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                jumpToBarrel(diceValue, symbol, 1);
            }
        });
        playEvent(CANNON_FIRES_SOUND, false);
    }

    /**
     * Recurses through animation-finished callbacks: step counts the hops left and stepCount
     * counts up for the sound name. A roll of 3 makes three hops with sounds barrel_step_1 to
     * barrel_step_3, then jumpFinished runs.
     */
    private void jumpToBarrel(final int step, final Integer barrelContent, final int stepCount) {
        mBarrelIndex++;
        if (mBarrelIndex == BARRELS_COUNT) {
            mBarrelIndex = 0;
        }
        LogUtil.d(this, MessageFormat.format("Jump step [{0}]", step));
        SlotAnimation currentAnimation = mBarrelAnimationList.get(mBarrelIndex);
        // This local shadows the field and picks the open-barrel jump when the target barrel was
        // already won, and the closed jump otherwise.
        SlotAnimation mBarrelOpenJumpAnimation = isBarrelOpen(mBarrelIndex) ? this.mBarrelOpenJumpAnimation : this.mBarrelCloseJumpAnimation;
        playEvent(BARREL_STEP_SOUND_PREFIX + stepCount, false);
        mBarrelOpenJumpAnimation.setX(currentAnimation.getX());
        mBarrelOpenJumpAnimation.setY(currentAnimation.getY());
        mBarrelOpenJumpAnimation.setVisible(true);
        // A z-index of 100 plus a re-sort draws the jump above the barrels; arrows use 101 to stay
        // above it.
        mBarrelOpenJumpAnimation.setZIndex(100);
        sortChildren();

        mBarrelOpenJumpAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                // Step 1 is the final hop, so the content is revealed at the current mBarrelIndex.
                if (step == 1) {
                    jumpFinished(barrelContent);
                    pAnimatedSprite.setVisible(false);
                } else {
                    pAnimatedSprite.setVisible(false);
                    jumpToBarrel(step - 1, barrelContent, stepCount + 1);
                }
            }
        });
    }

    private boolean isBarrelOpen(int pIndex) {
        return mOpenBarrelIndexList.contains(pIndex);
    }

    /**
     * With content, it plays the content animation, marks the barrel open, scores it and either
     * ends with a win or starts a new choice. With null content, it plays the lose sequence and
     * closes.
     */
    private void jumpFinished(final Integer barrelContent) {
        LogUtil.d(this, "jump finished");
        final SlotAnimation currentAnimation = mBarrelAnimationList.get(mBarrelIndex);
        LogUtil.d(this, "jump finished barrelContent=" + barrelContent);

        if (barrelContent != null) {
            LogUtil.d(this, "jump finished mBarrelContentAnimation=" + mBarrelContentAnimation);
            // The previous content animation is reused only when its tag equals this content type;
            // otherwise a new one is created and tagged.
            if (mBarrelContentAnimation != null && mBarrelContentAnimation.getTag() == barrelContent) {
                LogUtil.d(this, "jump finished reuse previous animation");
            } else {
                if (mBarrelContentAnimation != null) {
                    LogUtil.d(this, "jump finished mBarrelContentAnimation_tag=" + mBarrelContentAnimation.getTag());
                }
                LogUtil.d(this, "jump finished create new animation");
                mBarrelContentAnimation = createBarrelContentAnimation(barrelContent);
                mBarrelContentAnimation.setTag(barrelContent);
                mBarrelContentAnimation.setVisible(false);
                attachChild(mBarrelContentAnimation);
            }
            mBarrelContentAnimation.setX(currentAnimation.getX());
            mBarrelContentAnimation.setY(currentAnimation.getY());
            mBarrelContentAnimation.setVisible(true);
            mBarrelContentAnimation.animate(new AnimationAdapter() {
                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                    // The content sound shares the number used in the animation name, for example
                    // barrel_content_3 for content 3.
                    playEvent(BARREL_CONTENT_SOUND_PREFIX + barrelContent, false);
                    LogUtil.d(this, "jump finished mBarrelContentAnimation started");

                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    LogUtil.d(this, "jump finished mBarrelContentAnimation finished");
                    pAnimatedSprite.setVisible(false);
                    // The lock animation is removed and the index recorded as open. The reeling
                    // animation then loops on that spot until onReady stops it next round.
                    currentAnimation.detachSelf();
                    mOpenBarrelIndexList.add(mBarrelIndex);
                    mBarrelReeling.setX(currentAnimation.getX());
                    mBarrelReeling.setY(currentAnimation.getY());
                    mBarrelReeling.setVisible(true);
                    mBarrelReeling.animate(100, true);
                    incScores(barrelContent);
                    // When every loaded barrel is open, the total prize is reported and a winning
                    // close is scheduled; otherwise the player chooses again.
                    if (isAllBarrelOpened()) {
                        LogUtil.d(this, "Jump finished all barrel opened");
                        mOnGameListener.onWin(getDataSource().getTotalPrize());
                        scheduleClose(true, 2);
                    } else {
                        LogUtil.d(this, "Jump finished start next choice");
                        startChoice();
                    }
                    // Runs in both branches, so in the all-open case the listener receives the
                    // total prize first and then the round scores.
                    mOnGameListener.onWin(getDataSource().getResultData().getScores());
                }
            });
        } else {
            LogUtil.d(this, "jump finished is end - show empty barrel");
            // Empty barrel: the barrel is hidden, the lose sound plays, and reeling plays a finite
            // run whose end schedules a losing close.
            currentAnimation.setVisible(false);
            playEvent(BONUS_BARREL_LOSE_SOUND, false);
            mBarrelReeling.setX(currentAnimation.getX());
            mBarrelReeling.setY(currentAnimation.getY());
            mBarrelReeling.setVisible(true);
            mBarrelReeling.animate(100, 3, new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    scheduleClose(false, 2);
                }
            });
        }
        // The cover is shown only for a barrel with content, offset by (-8, -15) from the barrel.
        // It detaches itself when done, so it can be attached again next round.
        if (barrelContent != null) {
            LogUtil.d(this, "jump finished show cover animation");
            mBarrelCoverAnimation.setX(currentAnimation.getX() - 8);
            mBarrelCoverAnimation.setY(currentAnimation.getY() - 15);
            attachChild(mBarrelCoverAnimation);
            playEvent(CANNON_FIRES_SOUND, false);
            mBarrelCoverAnimation.animate(new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    pAnimatedSprite.detachSelf();
                }
            });
        }
    }

    private boolean isAllBarrelOpened() {
        return mOpenBarrelIndexList.size() == mBarrelList.size();
    }

    /**
     * For example, content 3 builds the name "barrel_content_3".
     */
    private SlotAnimation createBarrelContentAnimation(Integer barrelContent) {
        String animationName = BARREL_CONTENT_ANIMATION_PREFIX + barrelContent;
        return createAnimationForNameNoEx(animationName);
    }


    /**
     * Failures are forwarded unchanged to the game listener.
     */
    @Override
    public void onFail(Throwable pException) {
        mOnGameListener.onFail(pException);
    }

    /**
     * synchronized plus mProcessing lets only the first tap of a round through. The chosen side
     * goes to the data source, which onReady later reads, and the board switches to that side.
     */
    @Override
    public synchronized void onClick(final ButtonSprite buttonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        if (!mProcessing) {
            mProcessing = true;
            blockScreen();
            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    hideArrows();
                    getDataSource().turnOnGame();
                    getDataSource().setLeftDice(buttonSprite == mLeftDiceButton);
                    showBoard(buttonSprite == mLeftDiceButton);
                }
            });
        }
    }

    /**
     * Clears per-session state (content and cover animations, scores, barrel animations, open set
     * and index) and unregisters the dice touch areas, so a later prepare starts fresh.
     */
    @Override
    public void hide() {
        super.hide();
        detachChildren();
        detachSelf();
        if (mBarrelContentAnimation != null) {
            mBarrelContentAnimation.detachSelf();
        }
        mBarrelContentAnimation = null;
        mBarrelCoverAnimation = null;
        scores = new int[4];
        mBarrelAnimationList.clear();
        mOpenBarrelIndexList.clear();
        mBarrelIndex = 0;
        mScene.unregisterTouchArea(mLeftDiceButton);
        mScene.unregisterTouchArea(mRightDiceButton);
    }

    /**
     * Sound playback is posted to the update thread; stopEvent below calls the sound holder
     * directly on the calling thread.
     */
    private void playEvent(final String name, final boolean looping) {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mActivity.getSoundHolder().playEvent(name, looping);
            }
        });
    }

    private void stopEvent(final String name) {
        mActivity.getSoundHolder().stopEvent(name);
    }

    /**
     * Raises the arrows to z-index 101, above the jump and reeling animations at 100, then starts
     * the blink timer.
     */
    private void showArrows() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                arrowLeft.setZIndex(101);
                arrowRight.setZIndex(101);
                sortChildren();
                registerUpdateHandler(mArrowTimerHandler);
            }
        });
    }

    /**
     * Stops the blink timer before hiding both arrows, so the timer cannot make one visible again.
     */
    private void hideArrows() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                unregisterUpdateHandler(mArrowTimerHandler);
                arrowLeft.setVisible(false);
                arrowRight.setVisible(false);
            }
        });
    }
}
