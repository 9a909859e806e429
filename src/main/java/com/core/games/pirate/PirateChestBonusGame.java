/*
 * Runs a pick-a-chest bonus round. XML loaders read a background, a start delay and one ChestDoor
 * per chest element, and prepare turns up to PirateDataSource.getChestCount() of them into
 * touchable door animations with blinking arrows above them. A click records the chest, blocks the
 * screen and passes the chest's index to the data source. When onReady is called, that stored
 * index and the win result select either an open-and-win animation or a lose animation. The
 * listener at the end then reports the prize, shows the coefficient through NumberView, and
 * schedules the close after a loss or once every shown chest is open.
 */
package com.core.games.pirate;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.pirate.bonus.ChestDoor;
import com.core.games.pirate.data.PirateBonusChestDataSource;
import com.core.games.pirate.data.PirateDataSource;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class PirateChestBonusGame extends BonusGame {

    private static final String ARROW_SPRITE = "arrow";
    private static final String CHEST_OPEN_SOUND = "chest_open";

    public PirateChestBonusGame() {
        super();
        final GameManager gameManager = GameManager.getInstance();
        // The view is attached here, but detachChildren in prepare removes it again; showScore
        // reattaches it for each win.
        mNumberView = new NumberView(gameManager.getCurrentPath("bonus"));
        attachChild(mNumberView);
    }

    /**
     * Called once a chest's open or lose animation has finished; the chest animation passed is
     * null on a loss.
     */
    public interface OnChestActionListener {
        void onOpenActionFinished(boolean isWin, SlotAnimation chestAnimation);
    }

    private PirateBonusChestDataSource mDataSource = new PirateBonusChestDataSource();
    private final List<ChestDoor> mDoorList = new ArrayList<ChestDoor>();

    /**
     * Chests clicked this round; its size compared with mDoorAnimationList decides when a winning
     * round closes.
     */
    protected final List<ChestDoor> mOpenedDoorList = new ArrayList<ChestDoor>();
    protected final List<SlotAnimation> mDoorAnimationList = new ArrayList<SlotAnimation>();
    /**
     * Keyed by ChestDoor index, so onReady can find the animation of the chest whose index the
     * data source reports as clicked.
     */
    private final Map<Integer,SlotAnimation> mDoorAnimationByIndex = new HashMap<Integer,SlotAnimation>();
    private int mStartDelay;

    private Map<Integer,Sprite> arrows = new HashMap<Integer,Sprite>();
    private NumberView mNumberView;

    /**
     * Every half second, on the update thread, flips the visibility of each arrow, which makes
     * them blink for as long as this handler is registered.
     */
    private TimerHandler arrowTimeHandler = new TimerHandler(0.5f,true,new ITimerCallback() {

        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    for (Sprite arrow: arrows.values()){
                        arrow.setVisible(arrow.isVisible() ? false : true);
                    }
                }
            });
        }
    });

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        final List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();
        // Reads the round's background and start delay; the delay defaults to 5000 when the
        // attribute is absent.
        list.add(new EntityLoaderHolder("chestBonus", new IEntityLoader() {

            @Override
            public void onLoadEntity(final String entityName, final Attributes pAttributes) {
                mBackground = loadTexture(pAttributes, "background");
                mStartDelay = SAXUtils.getIntAttribute(pAttributes, "startDelay", 5000);
            }
        }));
        // Each chest element adds one ChestDoor, and mDoorList keeps them across rounds because
        // reset does not clear it.
        list.add(new EntityLoaderHolder("chest", new IEntityLoader() {

            public void onLoadEntity(final String entityName, final Attributes pAttributes) {
                mDoorList.add(new ChestDoor(pAttributes));
            }
        }));
        return list;
    }

    @Override
    protected void prepare() {
        // The round starts fully transparent and with no children before the background and doors
        // are attached.
        setAlpha(0);
        detachChildren();

        mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());
        final ComponentFactory factory = mActivity.getComponentFactory();
        final VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
        attachChild(mBackground.getSprite(vertexManager));
        int chestCount = PirateDataSource.getChestCount();
        int index = 0;
        final String id = GameManager.getInstance().getCurrentHolder().getId();
        for (ChestDoor bonusDoor : mDoorList) {
            // Stops after chestCount doors, so a count of 3 uses doors 0 to 2. A count below zero
            // never reaches 0 here, so every door is used.
            if ( chestCount-- == 0 ) break;
            // index rises even when an animation fails to build, so each door's index stays equal
            // to its position in mDoorList, which showResult relies on.
            bonusDoor.setIndex(index);
            SlotAnimation animatedDoor = null;
            try {
                animatedDoor = factory.createAnimation(bonusDoor.getX(), bonusDoor.getY(), id, bonusDoor.getDefaultAnimation());
            } catch (AnimationNotFoundException e) {
                onFail(e);
            } catch (IOException e) {
                onFail(e);
            }

            // A failed build has already been reported through onFail. That door gets no
            // animation, touch area or arrow, and mDoorAnimationList ends up shorter than the
            // shown chest count.
            if (animatedDoor != null) {
                final SlotAnimation finalDoorAnimation = animatedDoor;
                attachChild(finalDoorAnimation);
                animatedDoor.setListener(getOnDoorClickListener(bonusDoor, finalDoorAnimation));
                addDoorAnimation(finalDoorAnimation);
                mDoorAnimationByIndex.put(bonusDoor.getIndex(), finalDoorAnimation);
                addArrowAbove(bonusDoor, finalDoorAnimation);
            }
            index++;
        }
        // Arrows start blinking only after all of them exist, and the screen is unblocked last,
        // after every door is registered.
        showArrows();
        mNumberView.prepare(vertexManager);
        unblockScreen();
    }

    private void addArrowAbove(ChestDoor bonusDoor, SlotAnimation finalDoorAnimation) {
        Sprite arrow = createAndShowImageForName(ARROW_SPRITE);
        alignAboveCenter(arrow, finalDoorAnimation);
        arrows.put(bonusDoor.getIndex(),arrow);
    }

    /**
     * Centres what horizontally over where and puts its bottom edge on where's top edge, the same
     * placement NumberView uses for its digits.
     */
    private void alignAboveCenter(RectangularShape what, RectangularShape where) {
        what.setX(where.getX() + where.getWidth()/2 - what.getWidth()/2);
        what.setY(where.getY() - what.getHeight());
    }

    /**
     * Runs on the update thread and does nothing if that door's arrow was already removed.
     */
    private void removeArrow(final int doorIndex) {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                final Sprite sprite = arrows.get(doorIndex);
                if(sprite != null){
                    arrows.remove(doorIndex);
                    sprite.detachSelf();
                }
            }
        });
    }

    private void showArrows() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                registerUpdateHandler(arrowTimeHandler);
            }
        });
    }

    /**
     * Stops the blink, then hides every remaining arrow until showArrows registers the timer
     * again.
     */
    private void hideArrows() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                unregisterUpdateHandler(arrowTimeHandler);
                for (Sprite sprite : arrows.values()) {
                    sprite.setVisible(false);
                }
            }
        });
    }

    /**
     * Registering the touch area lets the door receive touches; onClickAtChest and hide unregister
     * it again.
     */
    protected void addDoorAnimation(SlotAnimation animatedSprite) {
        mDoorAnimationList.add(animatedSprite);
        this.mScene.registerTouchArea(animatedSprite);
    }

    protected ButtonSprite.OnClickListener getOnDoorClickListener(final ChestDoor bonusDoor, final SlotAnimation finalDoorAnimation) {
        return new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                onClickAtChest(bonusDoor, finalDoorAnimation);
            }
        };
    }

    /**
     * Synchronized together with the contains check, so each chest is recorded only once and
     * repeated clicks on it do nothing. The data source receives the index, which onReady later
     * reads back. The screen stays blocked until the listener unblocks it after a win.
     */
    private synchronized void onClickAtChest(final ChestDoor bonusDoor, final SlotAnimation finalDoorAnimation) {
        if (!mOpenedDoorList.contains(bonusDoor)) {
            mOpenedDoorList.add(bonusDoor);
            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    blockScreen();
                    mScene.unregisterTouchArea(finalDoorAnimation);
                    hideArrows();
                    removeArrow(bonusDoor.getIndex());
                    mDataSource.turnOnGame();
                    mDataSource.setClickedDoorIndex(bonusDoor.getIndex());
                }
            });
        }
    }

    /**
     * Looks the door up by its position in mDoorList. On a win, the open and win animations are
     * built at the door's coordinates and attached hidden, and the chest is swapped for the open
     * animation. When that animation ends, the win animation takes its place and the listener gets
     * the detached open animation, whose position showScore uses. On a loss, the lose animation
     * replaces the chest and the listener gets null. If any animation fails to build, the method
     * returns without calling the listener.
     */
    private void showResult(SlotAnimation animatedChest,final boolean isWin,int clickedDoorIndex,OnChestActionListener actionListener) {
        final ChestDoor chestDoor = mDoorList.get(clickedDoorIndex);
        if (isWin) {
            final SlotAnimation openAnimation = createAnimationForNameNoEx(chestDoor,chestDoor.getOpenAnimation());
            final SlotAnimation winAnimation = createAnimationForNameNoEx(chestDoor,chestDoor.getWinAnimation());
            if (openAnimation == null || winAnimation == null) {
                return;
            }
            openAnimation.setVisible(false);
            winAnimation.setVisible(false);
            attachChild(openAnimation);
            attachChild(winAnimation);
            animatedChest.detachSelf();
            openAnimation.setVisible(true);
            openAnimation.animate(new AnimationAdapter() {
                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite,int pInitialLoopCount) {
                    playEvent(CHEST_OPEN_SOUND, false);
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    pAnimatedSprite.detachSelf();
                    winAnimation.setVisible(true);
                    winAnimation.animate();
                    actionListener.onOpenActionFinished(isWin,openAnimation);
                }
            });
        } else {
            final SlotAnimation loseAnimation = createAnimationForNameNoEx(chestDoor,chestDoor.getLoseAnimation());
            if (loseAnimation == null) {
                return;
            }
            attachChild(loseAnimation);
            animatedChest.detachSelf();
            loseAnimation.animate(new AnimationAdapter() {
                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite,int pInitialLoopCount) {
                    playEvent(CHEST_OPEN_SOUND, false);
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    actionListener.onOpenActionFinished(isWin,null);
                }
            });
        }
    }

    /**
     * Posted to the update thread like the other scene work in this class.
     */
    private void playEvent(final String name, final boolean loop) {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mActivity.getSoundHolder().playEvent(name, loop);
            }
        });
    }

    /**
     * Does nothing for a null animation. Reattaching after setScoreChange makes the number view
     * the last child, so it draws over the chest animations.
     */
    private void showScore(SlotAnimation chestAnimation,int score) {
        if (chestAnimation != null) {
            mNumberView.detachSelf();
            mNumberView.detachSelf();
            mNumberView.setScoreChange(score,mActivity.getVertexBufferObjectManager(),chestAnimation);
            attachChild(mNumberView);
        }
    }

    /**
     * Builds an animation at the door's coordinates for the current game holder. On failure it
     * reports through onFail and returns null, which callers check.
     */
    private SlotAnimation createAnimationForNameNoEx(final ChestDoor chestDoor,String name) {
        final ComponentFactory factory = mActivity.getComponentFactory();
        final String id = GameManager.getInstance().getCurrentHolder().getId();
        SlotAnimation animatedChest = null;
        try {
            animatedChest = factory.createAnimation(chestDoor.getX(),chestDoor.getY(),id,name);
        } catch (AnimationNotFoundException e) {
            onFail(e);
        } catch (IOException e) {
            onFail(e);
        }
        return animatedChest;
    }

    @Override
    public void reset() {
        super.reset();
        mOpenedDoorList.clear();
        mDoorAnimationList.clear();
        mDoorAnimationByIndex.clear();
        arrows.clear();
        getDataSource().reset();
    }

    @Override
    public void hide() {
        super.hide();
        for (SlotAnimation door: mDoorAnimationList){
            mScene.unregisterTouchArea(door);
            door.detachSelf();
        }
        detachChildren();
        detachSelf();
        mNumberView.clearScores();
        unblockScreen();
    }

    @Override
    public void reload(SlotActivity activity) {
        mBackground.reload(activity.getTextureManager());
        mNumberView.reload(activity.getTextureManager());
    }

    @Override
    public void onReady() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                final boolean isWin = getDataSource().getWinResult() == WinResult.Win;
                final int clickedDoorIndex = mDataSource.getClickedDoorIndex();
                final SlotAnimation finalDoorAnimation = mDoorAnimationByIndex.get(clickedDoorIndex);
                showResult(finalDoorAnimation,isWin,clickedDoorIndex,openActionListener);
            }
        });
    }

    /**
     * On a win, the screen is unblocked and the arrows blink again so that another unopened chest
     * can be picked. The scores are then reported and the coefficient is drawn above the opened
     * chest.
     */
    private OnChestActionListener openActionListener = new OnChestActionListener() {
        @Override
        public void onOpenActionFinished(boolean isWin,SlotAnimation chestAnimation) {
            if (isWin) {
                unblockScreen();
                showArrows();
                mOnGameListener.onWin(mDataSource.getResultData().getScores());
                showScore(chestAnimation,mDataSource.getResultData().getCoef());
                playEvent("score", false);
                // The round closes only once the opened count equals the number of shown chests. A loss
                // closes it at once.
                if ( mOpenedDoorList.size() == mDoorAnimationList.size()){
                    scheduleClose(false,2);
                }
            } else {
                scheduleClose(false,2);
            }
        }
    };

    @Override
    public void onFail(Throwable pTr) {
        mOnGameListener.onFail(pTr);
    }
}
