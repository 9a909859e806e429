/*
 * Runs a heads-or-tails double-up round on top of DoubleGame. Loader callbacks read the
 * background, two touch areas and a set of coin-side textures from level XML. prepare() builds the
 * scene, seeds a four-coin history column and starts a timer that blinks the two player coins. A
 * touch on either area records the pick, hides the coins and starts the data source; onReady()
 * then plays the toss animation that matches the outcome. When that animation finishes it shows a
 * win or loss image, shifts the history and registers the result timer, and handleResult() either
 * closes the game or resets the table for another pick.
 */
package com.core.games.island.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TextureListHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.IDoubleDataSource;
import com.core.games.shared.data.RedBlackDoubleDataSource;
import com.core.games.shared.doubles.DoubleGame;
import com.core.games.shared.entities.SpriteAnimation;
import com.core.games.shared.entities.SpriteAnimationList;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.andengine.util.modifier.IModifier;
import org.xml.sax.Attributes;

public class IslandDoubleGame extends DoubleGame {

    /**
     * Image names passed to createAndShowImageForName once the toss animation finishes, chosen
     * from the data source's win result.
     */
    private static final String WIN = "win";
    private static final String LOSS = "loss";

    /**
     * Keys into mTosses; they must equal the names of the sprite animations listed under
     * TOSS_ANIMATIONS for tossCoin to find them.
     */
    private static final String HEADS = "heads";
    private static final String TAILS = "tails";

    /**
     * Read by the blink timer on every tick; set true in showCoins on the update thread and false
     * in hideCoins.
     */
    private boolean isTableTimerOn = false;
    private static final String PLAYER_HEADS = "player_heads";
    private static final String PLAYER_TAILS = "player_tails";
    private static final String PLAYER_HEADS_SELECTED = "player_heads_selected";
    private static final String PLAYER_TAILS_SELECTED = "player_tails_selected";

    private static final String HEADS_BUTTON = "heads_button";
    private static final String TAILS_BUTTON = "tails_button";

    private static final String TOSS_ANIMATIONS = "toss_animations";
    private static final String TOSS_COIN = "toss_coin";

    private IDoubleDataSource mDataSource = new RedBlackDoubleDataSource();

    /**
     * Filled once by prepareTossAnimations and reused across rounds, keyed by each animation's
     * name.
     */
    private Map<String, SlotAnimation> mTosses = new HashMap<String, SlotAnimation>();
    /**
     * Holds four sprites ordered top to bottom: index 0 sits at the configured Y and is dropped
     * first by addSuitToHistory, and each later entry sits mSideStep lower.
     */
    private ArrayList<Sprite> mHistory = new ArrayList<Sprite>();
    private Sprite mPlayerHeads;
    private Sprite mPlayerTails;
    private Sprite mSelectedCoin;
    private Sprite mTossCoin;
    private Sprite mResult;
    private Rectangle mHeadsButton;
    private Rectangle mTailsButton;
    private Area mHeadsTableArea;
    private Area mTailsTableArea;
    private TextureListHolder mSides;
    private Coordinate mSideCoordinate;
    /**
     * Vertical spacing between history sprites, read from the "step" attribute with a default of
     * 54.
     */
    private int mSideStep;
    /**
     * Set on touch and read by tossCoin to pick which toss animation matches the outcome.
     */
    private boolean mSelectedHeads;

    // Alternates the heads and tails coins while the player is choosing
    private TimerHandler mTableTimerHandler = new TimerHandler(0.1f, true, new ITimerCallback() {

        // Rate-limits the swap: the handler ticks every 0.1 s, but a swap happens only once more
        // than 600 ms have passed, so roughly every seventh tick.
        private long lastChangeTime = 0;
        private final long deltaTime = 600;

        @Override
        public void onTimePassed(final TimerHandler pTimerHandler) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastChangeTime > deltaTime) {
                lastChangeTime = currentTime;
                if (isTableTimerOn) {
                    mActivity.runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            // Visibility is changed on the update thread so it does not race the
                            // engine's drawing of these sprites.
                            if (mPlayerHeads != null && mPlayerTails != null) {
                                // Heads takes tails' visibility, then tails takes the opposite of
                                // heads' new value, so after a swap exactly one coin shows. If
                                // both were hidden, tails ends up shown; if both were visible, as
                                // right after prepare, heads stays shown.
                                mPlayerHeads.setVisible(mPlayerTails.isVisible());
                                mPlayerTails.setVisible(!mPlayerHeads.isVisible());
                            }
                        }
                    });
                }
            }
        }
    });

    @Override
    protected void handleResult() {
        // Stops the looping "eventDouble" sound before any close or reset.
        mActivity.getSoundHolder().stopEvent("eventDouble");

        if (isWin()) {
            mOnGameListener.onWin(mDataSource.getTotalPrize());
            // Reaching mMaxSteps wins ends the game through onClose(true). Otherwise the table is
            // reset for another toss.
            if (mDataSource.getStep() == mMaxSteps) {
                mOnGameListener.onClose(true, this);
                unblockScreen();
            } else {
                // The reset stops and detaches the toss animation, restores the static coin,
                // restarts the blinking, and removes the chosen-coin and result images from the
                // finished round.
                detachTosses();
                mTossCoin.setVisible(true);
                showCoins();
                unblockScreen();
                mSelectedCoin.detachSelf();
                mResult.detachSelf();
            }
        } else {
            // A loss always closes the game, with false.
            mOnGameListener.onClose(false, this);
            unblockScreen();
        }
    }

    private void detachTosses() {
        for (Map.Entry<String, SlotAnimation> entry : mTosses.entrySet()) {
            final SlotAnimation value = entry.getValue();
            // Each animation is stopped before detaching so a reused animation does not keep
            // running off-scene.
            value.stopAnimation(0);
            value.detachSelf();
        }
    }

    @Override
    public void reload(SlotActivity activity) {
        // Only the background and coin-side textures are reloaded here.
        TextureManager manager = activity.getTextureManager();
        mBackground.reload(manager);
        mSides.reload(manager);
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        GameManager.getInstance().getCurrentPath("double");
        List<EntityLoaderHolder> result = new ArrayList<EntityLoaderHolder>();
        // Registers one loader per XML node: "double" gives the background, "button" gives the two
        // touch areas, and "coinSides" gives the history textures and layout.
        result.add(new EntityLoaderHolder("double", new IEntityLoader() {

            @Override
            public void onLoadEntity(String nodeName, Attributes pAttributes) {
                mBackground = IslandDoubleGame.this.loadTexture(pAttributes, "background");
            }
        }));
        result.add(new EntityLoaderHolder("button", new IEntityLoader() {
            @Override
            public void onLoadEntity(String nodeName, Attributes pAttributes) {
                loadButton(pAttributes);
            }
        }));
        result.add(new EntityLoaderHolder("coinSides", new IEntityLoader() {
            @Override
            public void onLoadEntity(String nodeName, Attributes pAttributes) {
                loadSides(pAttributes);
            }
        }));
        return result;
    }

    private void loadSides(Attributes pAttributes) {
        mSideCoordinate = new Coordinate(pAttributes);
        mSideStep = SAXUtils.getIntAttribute(pAttributes, "step", 54);
        mSides = new TextureListHolder(pAttributes, GameManager.getInstance().getCurrentPath(mPath),
                "");
    }

    private void loadButton(Attributes pAttributes) {
        // Button nodes whose name matches neither constant are parsed and then ignored.
        String attribute = SAXUtils.getAttribute(pAttributes, "name", "");
        Area area = new Area(pAttributes);
        if (HEADS_BUTTON.equals(attribute)) {
            mHeadsTableArea = area;
        } else if (TAILS_BUTTON.equals(attribute)) {
            mTailsTableArea = area;
        }
    }

    /**
     * Builds an invisible (alpha 0) but touchable rectangle over the area. It returns true to
     * consume every event and acts only on the finger lifting.
     */
    private Rectangle createButton(Area pArea, final boolean isHeads) {
        Rectangle rect = new Rectangle(pArea.getX(), pArea.getY(), pArea.getWidth(), pArea.getHeight(),
                mActivity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.isActionUp()) {
                    onUserTouch(isHeads);
                }
                return true;
            }
        };
        rect.setAlpha(0);
        mScene.registerTouchArea(rect);
        return rect;
    }

    private void onUserTouch(boolean isHeads) {
        // The pick is stored before the data source starts, since tossCoin reads it later. Heads
        // maps to selected index 1 and tails to 0.
        mSelectedHeads = isHeads;
        blockScreen();
        hideCoins();
        String selectedPlayer = isHeads ? PLAYER_HEADS_SELECTED : PLAYER_TAILS_SELECTED;
        // Keeps the selected-coin sprite so handleResult can detach it when the table resets.
        mSelectedCoin = createAndShowImageForName(selectedPlayer);
        mDataSource.setSelectedIndex(isHeads ? 1 : 0);
        mDataSource.turnOnGame();

    }

    @Override
    protected void prepare() {
        // Clears the previous round's children. The history sprites are kept in mHistory and
        // reattached by showHistory.
        detachChildren();
        prepareTossAnimations();
        VertexBufferObjectManager manager = mActivity.getVertexBufferObjectManager();
        attachChild(mBackground.getSprite(manager));
        mPlayerHeads = createAndShowImageForName(PLAYER_HEADS);
        mPlayerTails = createAndShowImageForName(PLAYER_TAILS);
        mTossCoin = createAndShowImageForName(TOSS_COIN);
        mHeadsButton = createButton(mHeadsTableArea, true);
        mTailsButton = createButton(mTailsTableArea, false);
        // The history is seeded only on the first prepare, so past results survive later rounds.
        if (mHistory.size() == 0)
            initHistory(manager);

        showHistory();

        showCoins();

    }

    private void initHistory(VertexBufferObjectManager manager) {
        for (int i = 0; i < 4; i++) {
            // Picks a uniform index in [0, count). For example, with two textures it picks 0 or 1.
            int randomIndex = (int) Math.floor(Math.random() * mSides.getCount());
            Sprite sprite = mSides.getSprite(randomIndex, manager);
            sprite.setX(mSideCoordinate.getX());
            // With the default step of 54, the four sprites sit at offsets 0, 54, 108 and 162
            // below the configured Y.
            sprite.setY(mSideCoordinate.getY() + mSideStep * i);
            mHistory.add(sprite);
        }
    }

    private void showHistory() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                for (Sprite sprite : mHistory) {
                    // Skips sprites still attached, because attaching an entity that already has a
                    // parent would add it twice.
                    if (!sprite.hasParent()) {
                        attachChild(sprite);
                    }
                }
            }
        });
    }

    private void prepareTossAnimations() {
        // Animations are built only once. The list is fetched on the UI thread and the animations
        // are created on the update thread. A missing or unreadable animation is logged and
        // skipped, which leaves no entry under its name.
        if (mTosses.isEmpty()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final SpriteAnimationList animationList = getSpriteAnimationList(TOSS_ANIMATIONS);
                    if (animationList != null) {
                        final int animationsCount = animationList.getNames().size();
                        mActivity.runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < animationsCount; i++) {
                                    final SpriteAnimation toss = (SpriteAnimation) animationList.getNames().get(i);
                                    try {
                                        final SlotAnimation diceAnimation = createAnimation(toss);
                                        mTosses.put(toss.getName(), diceAnimation);
                                    } catch (AnimationNotFoundException exception) {
                                        LogUtil.e(this, MessageFormat.format("Animation [{0}] not found", toss.getName()),
                                                exception);
                                    } catch (IOException exception) {
                                        LogUtil.e(this, MessageFormat.format("Error load animation [{0}]",
                                                toss.getName()), exception);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onReady() {
        tossCoin(isWin());
    }

    private void tossCoin(final boolean pWin) {
        LogUtil.d(this, MessageFormat.format("tossCoin({0})", pWin));
        SlotAnimation animation = null;
        int finalSkinIndex = 0;
        // Heads picked and won, or tails picked and lost, means the coin lands heads, giving side
        // index 0. The other two combinations land tails with index 1. For example, tails picked
        // and won plays the "tails" animation and records index 1. The branches cover every case,
        // so animation stays null only when mTosses lacks the key.
        if (mSelectedHeads && pWin || !mSelectedHeads && !pWin) {
            animation = mTosses.get(HEADS);
            finalSkinIndex = 0;
        } else if (!mSelectedHeads && pWin || mSelectedHeads && !pWin) {
            animation = mTosses.get(TAILS);
            finalSkinIndex = 1;
        }

        // Copied into a final local because the anonymous adapter below captures it.
        final int finalSideIndex = finalSkinIndex;
        AnimationAdapter animationAdapter = new AnimationAdapter() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                playSound("toss_coin_start");
                // Hides the static coin so only the animated one shows during the toss.
                mTossCoin.setVisible(false);
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                super.onAnimationFinished(pAnimatedSprite);
                // Registers mHandleResultTimerHandler on the parent, shows the win or loss image
                // and records the landed side in the history.
                mParent.registerUpdateHandler(mHandleResultTimerHandler);
                mResult = createAndShowImageForName(isWin() ? WIN : LOSS);
                addSuitToHistory(finalSideIndex);
                playSound("toss_coin_end");
                if (pWin) {
                    playSound("win");
                }
            }

        };
        if (animation != null) {
            // Rewinds to the first tile and resets the animation, because the same instance is
            // reused every round.
            animation.setCurrentTileIndex(0);
            animation.reset();
            attachChild(animation);
            animation.animate(animationAdapter);
        } else {
            LogUtil.d(this, "Toss animation is null");
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        ((MainField) mParent).onFail(null, throwable);
        unblockScreen();
    }

    private boolean isWin() {
        return mDataSource.getWinResult().equals(WinResult.Win);
    }

    /**
     * The flag and the timer registration are set together on the update thread.
     */
    private void showCoins() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                isTableTimerOn = true;
                registerUpdateHandler(mTableTimerHandler);
            }
        });
    }

    /**
     * Runs on the calling thread, which is the touch handler when reached from onUserTouch.
     */
    private void hideCoins() {
        isTableTimerOn = false;
        unregisterUpdateHandler(mTableTimerHandler);
        mPlayerHeads.setVisible(false);
        mPlayerTails.setVisible(false);
    }

    @Override
    public void hide() {
        super.hide();
        // Unregisters the invisible buttons so they stop catching touches after the game is
        // hidden.
        mScene.unregisterTouchArea(mHeadsButton);
        mScene.unregisterTouchArea(mTailsButton);
        detachSelf();
    }

    private void addSuitToHistory(final int suitIndex) {
        LogUtil.d(this, MessageFormat.format("Show new dice in history by index [{0}]", suitIndex));
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Drops the oldest sprite at the top. The remaining three each move up by
                // mSideStep over 0.5 s.
                mHistory.get(0).detachSelf();
                mHistory.remove(0);
                int index = 0;
                for (final Sprite sprite : mHistory) {
                    IEntityModifier mod;
                    index++;
                    // After the removal the list holds three sprites, so index reaches 3 only on
                    // the last one. Its modifier's finish adds the new side at the bottom slot.
                    // With step 54, sprites at 54, 108 and 162 move to 0, 54 and 108, and the new
                    // sprite appears at 162.
                    if (index == 3) {
                        final IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                                Sprite sprite = mSides.getSprite(suitIndex, mActivity.getVertexBufferObjectManager());
                                sprite.setX(mSideCoordinate.getX());
                                sprite.setY(mSideCoordinate.getY() + mSideStep * 3);
                                // Index 3 is the end of the three-element list, which restores the
                                // top-to-bottom order of four.
                                mHistory.add(3, sprite);
                                attachChild(sprite);
                            }
                        };
                        mod = new MoveYModifier(0.5f, sprite.getY(), sprite.getY() - mSideStep, listener);
                    } else
                        mod = new MoveYModifier(0.5f, sprite.getY(), sprite.getY() - mSideStep);
                    sprite.registerEntityModifier(mod);
                }
            }
        });
    }

    private void playSound(String pName) {
        // Plays a named sound event through the activity's sound holder.
        mActivity.getSoundHolder().playEvent(pName);
    }
}
