/*
 * Runs a red/black dice gamble in which the player taps a table, a dice face of the matching or
 * opposite colour is shown, and the outcome is recorded in a suit history column. The XML loaders
 * from getLoaderList fill the background, info panel, table touch areas and suit textures, and
 * prepare builds the scene from them. While the game waits for a pick, the mug loops its shuffle
 * and a timer flashes the tables. A tap goes to onUserTouch, which hides the tables and starts the
 * game on the data source. onReady then plays a dice animation chosen from the win result, updates
 * the history and registers the inherited result timer. handleResult either closes the game or
 * resets the scene for another step; most sprite changes are posted to the engine update thread.
 */
package com.core.games.pirate.doubles;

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
import com.core.games.sweetlife.doubles.DoubleInfo;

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

public class PirateDoubleGame extends DoubleGame {

    /**
     * Image names passed to createAndShowImageForName; the selected variants mark the player's
     * pick, the plain ones flash while waiting.
     */
    private static final String BLACK_AREA_SELECTED = "table_black_selected";

    private static final String RED_AREA_SELECTED = "table_red_selected";

    private static final String BLACK_AREA_DICE = "table_black";

    private static final String RED_AREA_DICE = "table_red";

    /**
     * Sound event names played each time the flashing highlight switches to that table.
     */
    private static final String ON_BLACK_TABLE = "on_black_table";

    private static final String ON_RED_TABLE = "on_red_table";

    private static final String HISTORY_FRAME = "history_frame";

    private static final String MUG_SHUFFLE = "mug_shuffle";

    /**
     * Prefix for dice animation keys; throwDice looks up this prefix plus a face number from 1 to
     * 6, such as dice4.
     */
    private static final String DICE = "dice";

    private static final String DICES = "dices";

    private IDoubleDataSource mDataSource = new RedBlackDoubleDataSource();

    /**
     * Suit sprites in the history column, top to bottom; the sprite at position i sits at
     * mSuitCoordinate's y plus i times mSuitStep.
     */
    private ArrayList<Sprite> mHistory = new ArrayList<Sprite>();

    /**
     * Filled once, asynchronously, by prepareDices, keyed by the animation's name; the same
     * animation objects are reused every round.
     */
    private Map<String, SlotAnimation> mDices = new HashMap<String, SlotAnimation>();

    private Sprite mBlackSelected;

    private Sprite mRedSelected;

    private Sprite mBlackAreaDice;

    private Sprite mRedAreaDice;

    /**
     * Touch areas read by loadButton; they stay null if the XML has no button with the matching
     * name.
     */
    private Area mBlackTableArea;

    private Area mRedTableArea;

    private DoubleInfo mDoubleInfo;

    private Coordinate mSuitCoordinate;

    /**
     * Vertical spacing between history suits, 54 unless the suits element sets step.
     */
    private int mSuitStep;

    private TextureListHolder mSuits;

    /**
     * Null until the first tap; getDiceIndex unboxes it, so it is only usable after onUserTouch.
     */
    private Boolean mUserSelectBlack;

    private Sprite mHistorySprite;

    private Rectangle mRedTableButton;

    private Rectangle mBlackTableButton;

    private AnimatedSprite mMug;

    private Sprite mResult;

    /**
     * Gates the flashing callback; set and cleared on the update thread by showTables and
     * hideTables.
     */
    private boolean isTableTimerOn = false;

    /**
     * Alternates the red and black table highlights on the engine update thread
     */
    private TimerHandler mTableTimerHandler = new TimerHandler(.1f, true, new ITimerCallback() {

        // Starting at zero makes the first tick switch the highlight at once.
        private long lastChangeTime = 0;

        // The handler fires every 0.1 s, but a switch needs more than 600 ms since the last one,
        // so the flashing period is about 0.6 to 0.7 s.
        private final long deltaTime = 600;

        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastChangeTime > deltaTime) {
                lastChangeTime = currentTime;
                if (isTableTimerOn) {
                    mActivity.runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            // Red takes black's old visibility and black takes the opposite of
                            // red's new one. With both visible, red stays visible and black hides;
                            // on the next switch red hides and black shows. If both are hidden,
                            // black comes on first.
                            if (mRedAreaDice != null && mBlackAreaDice != null) {
                                mRedAreaDice.setVisible(mBlackAreaDice.isVisible());
                                mBlackAreaDice.setVisible(!mRedAreaDice.isVisible());
                                playSound(mBlackAreaDice.isVisible() ? ON_BLACK_TABLE : ON_RED_TABLE);
                            }
                        }
                    });
                }
            }
        }
    });

    @Override
    public void reload(SlotActivity activity) {
        TextureManager textureManager = activity.getTextureManager();
        mBackground.reload(textureManager);
        mDoubleInfo.reload(textureManager);
        mSuits.reload(textureManager);
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Each holder maps an XML element name to a loader that fills a field; prepare reads
     * mBackground, mDoubleInfo, both table areas and the suit fields, so these must be loaded
     * before it runs.
     */
    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        // Resolved once and captured by the doubleInfo loader.
        final String path = GameManager.getInstance().getCurrentPath("double");

        final List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();
        list.add(new EntityLoaderHolder("double", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
            }
        }));
        list.add(new EntityLoaderHolder("button", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                loadButton(pAttributes);
            }
        }));
        list.add(new EntityLoaderHolder("doubleInfo", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mDoubleInfo = new DoubleInfo(pAttributes, path);
            }
        }));
        list.add(new EntityLoaderHolder("suits", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                loadSuits(pAttributes);
            }
        }));
        return list;
    }

    @Override
    protected void prepare() {
        // Clears any previous scene so a repeated prepare does not stack sprites.
        detachChildren();

        prepareDices();

        final VertexBufferObjectManager vertexBufferObjectManager = mActivity.getVertexBufferObjectManager();
        // Attached first, so it is drawn beneath everything with the default z-index.
        attachChild(mBackground.getSprite(vertexBufferObjectManager));

        createMug();
        showTables();

        mBlackAreaDice = createAndShowImageForName(BLACK_AREA_DICE);
        mRedAreaDice = createAndShowImageForName(RED_AREA_DICE);
        mBlackSelected = createAndShowImageForName(BLACK_AREA_SELECTED);
        // Both highlights are created visible and hidden again until the player picks a table.
        mBlackSelected.setVisible(false);
        mRedSelected = createAndShowImageForName(RED_AREA_SELECTED);
        mRedSelected.setVisible(false);
        mBlackTableButton = createButton(mBlackTableArea, true);
        mRedTableButton = createButton(mRedTableArea, false);

        mHistorySprite = createAndShowImageForName(HISTORY_FRAME);
        attachChild(mDoubleInfo);

        // The z-index 3 puts the history frame above the mug (1) and the dice (2) once
        // sortChildren runs.
        mHistorySprite.setZIndex(3);

        sortChildren();

        showDoubleInfo();
    }

    /**
     * On the update thread, loads the shuffle animation and loops it at 90 ms per frame; z-index 1
     * keeps it above the tables and below the dice.
     */
    private void createMug() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mMug = createAnimation(getSpriteAnimation(MUG_SHUFFLE));
                    mMug.animate(90);
                } catch (AnimationNotFoundException e) {
                    LogUtil.e(PirateDoubleGame.class, MessageFormat.format("Animation [{0}] not found", MUG_SHUFFLE), e);
                } catch (IOException e) {
                    LogUtil.e(PirateDoubleGame.class, MessageFormat.format("Error load animation [{0}]", MUG_SHUFFLE), e);
                }
                attachChild(mMug);
                mMug.setZIndex(1);
                sortChildren();
            }
        });
    }

    /**
     * Only loads while the map is empty, so later prepare calls reuse the animations. The list is
     * fetched on the UI thread and the animations are created on the update thread, so the map is
     * filled some time after prepare returns. An animation that fails to load is logged and left
     * out of the map.
     */
    private void prepareDices() {
        if (mDices.isEmpty()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final SpriteAnimationList animationList = getSpriteAnimationList(DICES);
                    if (animationList != null) {
                        final int diceAnimationsCount = animationList.getNames().size();
                        mActivity.runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < diceAnimationsCount; i++) {
                                    SpriteAnimation dice = animationList.getNames().get(i);
                                    try {
                                        SlotAnimation diceAnimation = createAnimation(dice);
                                        mDices.put(dice.getName(), diceAnimation);
                                    } catch (AnimationNotFoundException e) {
                                        LogUtil.e(this, MessageFormat.format("Animation [{0}] not found", dice.getName()), e);
                                    } catch (IOException e) {
                                        LogUtil.e(this, MessageFormat.format("Error load animation [{0}]", dice.getName()), e);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Places the panel at the fixed position 255, 185 and refreshes the total prize. The history
     * is seeded from the data source's first four field cards only while it holds fewer than four
     * sprites, so the first call creates rows 0 to 3 and later calls keep the existing column.
     */
    private void showDoubleInfo() {
        mDoubleInfo.prepare(mActivity.getVertexBufferObjectManager());
        mDoubleInfo.setX(255);
        mDoubleInfo.setY(185);
        mDoubleInfo.onScoreChange(getDataSource().getTotalPrize(), mActivity.getVertexBufferObjectManager());
        mDoubleInfo.setVisible(true);
        if (mHistory.size() < 4) {
            for (int index = 0; index < 4; index++) {
                int suitIndex = mDataSource.getFieldCard(index);
                setSuit(index, suitIndex);
            }
        }
        showHistory();
    }

    /**
     * Example: index 2 with a step of 54 puts the sprite 108 pixels below the top slot.
     */
    private void setSuit(int index, int suitIndex) {
        Sprite sprite = mSuits.getSprite(suitIndex, mActivity.getVertexBufferObjectManager());
        sprite.setX(mSuitCoordinate.getX());
        sprite.setY(mSuitCoordinate.getY() + (mSuitStep * index));
        mHistory.add(sprite);
    }

    /**
     * Attaches only sprites that have no parent, so repeated calls never attach a sprite twice.
     */
    private void showHistory() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                for (Sprite sprite : mHistory) {
                    if (!sprite.hasParent()) {
                        mHistorySprite.attachChild(sprite);
                    }
                }
            }
        });
    }

    /**
     * Drops the top suit and slides the other three up one step over 0.5 s. When the last of them
     * finishes moving, a sprite for the new suit is added in row 3. For example, sprites in rows 0
     * to 3 end up in rows 0 to 2 plus a new row 3. This relies on the list holding four entries.
     */
    private void addSuitToHistory(final int suitIndex) {
        LogUtil.d(this, MessageFormat.format("Show new dice in history by index [{0}]", suitIndex));
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mHistory.get(0).detachSelf();
                mHistory.remove(0);
                int index = 0;
                for (final Sprite sprite : mHistory) {
                    MoveYModifier modifier;
                    index++;
                    // After the removal three sprites remain, and the counter reaches 3 only on
                    // the last one, so just one listener adds the new sprite.
                    if (index == 3) {
                        IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> iEntityIModifier, IEntity iEntity) {
                                Sprite sprite = mSuits.getSprite(suitIndex, mActivity.getVertexBufferObjectManager());
                                sprite.setX(mSuitCoordinate.getX());
                                sprite.setY(mSuitCoordinate.getY() + (mSuitStep * 3));
                                // Insertion at position 3 needs exactly three sprites to be in the
                                // list when the move ends.
                                mHistory.add(3, sprite);
                                mHistorySprite.attachChild(sprite);
                            }
                        };
                        modifier = new MoveYModifier(0.5f, sprite.getY(), sprite.getY() - mSuitStep, listener);
                    } else {
                        modifier = new MoveYModifier(0.5f, sprite.getY(), sprite.getY() - mSuitStep);
                    }
                    sprite.registerEntityModifier(modifier);
                }
            }
        });
    }

    @Override
    public void onReady() {
        // The face is chosen before the animation starts and captured, so the history entry
        // matches the face shown.
        final int diceIndex = getDiceIndex();
        AnimationAdapter animationAdapter = new AnimationAdapter() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                playSound("throw-dice");
            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                // Brings the mug back once the dice animation passes frame 3; throwDice hid it.
                if (pNewFrameIndex > 3 && !mMug.isVisible()) {
                    mMug.setVisible(true);
                }
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                super.onAnimationFinished(pAnimatedSprite);
                playSound(isWin() ? "win" : "loss");
                mResult = createAndShowImageForName(isWin() ? "win" : "loss");

                // Dice faces 1 to 6 map to suit textures 0 to 5.
                addSuitToHistory(diceIndex - 1);

                // The dice sprite is detached so the next throw can attach the same animation
                // object again.
                pAnimatedSprite.detachSelf();
                mParent.registerUpdateHandler(mHandleResultTimerHandler);

                mMug.setVisible(true);
            }
        };
        // Stops the mug shuffle before throwDice hides the mug and plays the dice.
        mMug.stopAnimation();
        throwDice(animationAdapter, diceIndex);
    }

    /**
     * Stops the looping double sound first. A win reports the total prize and then either closes
     * the game with true when the step equals mMaxSteps, or restores the waiting state. That means
     * the info panel, flashing tables, cleared selections, a shuffling mug and no result image. A
     * loss closes the game with false. Every branch unblocks the screen.
     */
    @Override
    protected void handleResult() {
        mActivity.getSoundHolder().stopEvent("eventDouble");
        if (isWin()) {
            mOnGameListener.onWin(mDataSource.getTotalPrize());
            if (mDataSource.getStep() == mMaxSteps) {
                mOnGameListener.onClose(true, this);
                unblockScreen();
            } else {
                showDoubleInfo();
                showTables();
                mBlackSelected.setVisible(false);
                mRedSelected.setVisible(false);
                mMug.setVisible(true);
                mMug.animate(90);

                mResult.detachSelf();
                unblockScreen();
            }
        } else {
            mOnGameListener.onClose(false, this);
            unblockScreen();
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        ((MainField) mParent).onFail(null, throwable);
        unblockScreen();
    }

    /**
     * History sprites are detached from the frame, but mHistory is kept, so reopening skips
     * reseeding and showHistory reattaches the same column. The touch areas are unregistered so
     * the invisible rectangles stop taking taps.
     */
    @Override
    public void hide() {
        super.hide();
        for (Sprite sprite : mHistory) {
            sprite.detachSelf();
        }
        detachChildren();

        mScene.unregisterTouchArea(mBlackTableButton);
        mScene.unregisterTouchArea(mRedTableButton);
        detachSelf();
    }

    private boolean isWin() {
        return mDataSource.getWinResult().equals(WinResult.Win);
    }

    /**
     * The flag and handler registration are changed on the update thread, the same thread the
     * flashing callback posts to.
     */
    private void showTables() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                isTableTimerOn = true;
                registerUpdateHandler(mTableTimerHandler);
            }
        });
    }

    /**
     * Hides both highlights after stopping the timer so the tables stay dark while the dice play.
     */
    private void hideTables() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                isTableTimerOn = false;
                unregisterUpdateHandler(mTableTimerHandler);
                mRedAreaDice.setVisible(false);
                mBlackAreaDice.setVisible(false);
            }
        });
    }

    /**
     * Only the names table_black_button and table_red_button are used; any other name, including a
     * missing one that defaults to "", is ignored.
     */
    private void loadButton(Attributes attributes) {
        final String name = SAXUtils.getAttribute(attributes, "name", "");
        final Area area = new Area(attributes);
        if ("table_black_button".equals(name)) {
            mBlackTableArea = area;
        } else if ("table_red_button".equals(name)) {
            mRedTableArea = area;
        }
    }

    /**
     * Builds a fully transparent rectangle over the area that reacts only to the touch-up event
     * and consumes every touch it receives.
     */
    private Rectangle createButton(Area area, boolean isBlack) {
        final Rectangle rect = new Rectangle(area.getX(), area.getY(), area.getWidth(), area.getHeight(),
                mActivity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
                if (sceneTouchEvent.isActionUp()) {
                    onUserTouch(isBlack);
                }
                return true;
            }
        };
        rect.setAlpha(0);
        mScene.registerTouchArea(rect);
        return rect;
    }

    private void onUserTouch(boolean isBlack) {
        // Blocks the screen first so a second tap cannot pick again before the result is handled.
        blockScreen();
        hideTables();
        hideDoubleInfo();
        mUserSelectBlack = isBlack;
        if (isBlack) {
            mBlackSelected.setVisible(true);
            mBlackTableButton.setVisible(false);
        } else {
            mRedSelected.setVisible(true);
            mRedTableButton.setVisible(false);
        }
        // The data source is told 1 for black and 0 for red, then asked to play.
        mDataSource.setSelectedIndex(isBlack ? 1 : 0);
        mDataSource.turnOnGame();
    }

    /**
     * Looks up the animation by key, for example face 4 gives dice4. It resets the animation to
     * frame 0 because the object is reused every round, and gives it z-index 2, above the mug and
     * below the history. The mug is hidden while the dice play.
     */
    private void throwDice(AnimationAdapter animationAdapter, int animIndex) {
        SlotAnimation diceAnimation = mDices.get(DICE + animIndex);
        diceAnimation.setCurrentTileIndex(0);
        diceAnimation.setZIndex(2);
        attachChild(diceAnimation);
        sortChildren();
        diceAnimation.animate(animationAdapter);
        mMug.setVisible(false);
        LogUtil.d(this, MessageFormat.format("Add dice animation by index [{0}]", animIndex));
    }

    private void playSound(String name) {
        mActivity.getSoundHolder().playEvent(name);
    }

    private void hideDoubleInfo() {
        mDoubleInfo.setVisible(false);
    }

    /**
     * Reads the top history slot's position, the step between rows and a texture list loaded from
     * the inherited mPath.
     */
    private void loadSuits(Attributes attributes) {
        mSuitCoordinate = new Coordinate(attributes);
        mSuitStep = SAXUtils.getIntAttribute(attributes, "step", 54);
        mSuits = new TextureListHolder(attributes,
                GameManager.getInstance().getCurrentPath(mPath), "");
    }

    /**
     * Odd faces stand for black and even faces for red. A win shows the player's colour and a loss
     * shows the other. For example, a red pick that loses draws from 1, 3 and 5. Math.random times
     * 3, floored, gives a position from 0 to 2.
     */
    private int getDiceIndex() {
        int[] blacks = new int[]{1, 3, 5};
        int[] reds = new int[]{2, 4, 6};
        int index;
        if (isWin() && mUserSelectBlack) {
            int randomIndex = (int) Math.floor(Math.random() * blacks.length);
            index = blacks[randomIndex];
        } else if (!isWin() && mUserSelectBlack) {
            int randomIndex = (int) Math.floor(Math.random() * reds.length);
            index = reds[randomIndex];
        } else if (isWin()) {
            int randomIndex = (int) Math.floor(Math.random() * reds.length);
            index = reds[randomIndex];
        } else {
            int randomIndex = (int) Math.floor(Math.random() * blacks.length);
            index = blacks[randomIndex];
        }
        LogUtil.d(this, MessageFormat.format("Generate dice index [{0}]", index));
        return index;
    }
}
