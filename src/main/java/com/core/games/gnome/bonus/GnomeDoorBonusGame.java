/*
 * Runs a pick-a-chest bonus round: the XML loaders read the background, start delay, gnome hint,
 * gnome and chests, and prepare builds a clickable animation for each chest plus two blinking
 * arrows. A chest click blocks the screen, stores the chosen chest and turns on the data source's
 * game. onReady then reads the win result and plays a chained chest-and-gnome animation over that
 * chest. At the end it shows the prize as digits, plays a win or lose sound and closes the round
 * after three seconds. hide undoes the touch registrations and unblocks the screen.
 */
package com.core.games.gnome.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.games.gnome.NumberView;
import com.core.games.gnome.bonus.entity.Chest;
import com.core.games.gnome.bonus.entity.Gnome;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.data.DoorBonusDataSource;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class GnomeDoorBonusGame extends BonusGame {
    /**
     * Keys passed to getSpriteInfo to find where the two hint arrows go.
     */
    private static final String ARROW_LEFT = "arrow_left";
    private static final String ARROW_RIGHT = "arrow_right";

    /**
     * Sound event names passed to the activity's sound holder.
     */
    private static final String CHEST_WIN = "chest_win",
            CHEST_LOSE = "chest_lose",
            CHEST_OPEN_SOUND = "chest_open",
            SHOW_SCORE = "show_score";

    private DoorBonusDataSource mDataSource;
    private int mStartDelay;
    private GnomeHint mGnomeHint;
    /**
     * One Chest per "chest" XML element, in document order. Each Chest gets its current animation
     * set in prepare and swapped in showResult.
     */
    private List<Chest> chestList;
    private List<SlotAnimation> chestAnimationList;
    /**
     * Set on the update thread by onChestClick. showResult reads its animation to place the result
     * animations.
     */
    private Chest mSelectedChest;
    /**
     * Picks the umbrella or plain gnome variants in both the hint and the result animations. It
     * must be set before prepare for the hint to match.
     */
    private boolean mHasUmbrella;
    private Gnome mGnome;
    /**
     * Holds the left and right arrow, in that order, once showArrows has run. The blink timer and
     * hideArrows index 0 and 1 directly.
     */
    private List<Sprite> mArrowList;
    private TimerHandler mArrowTimerHandler;
    private NumberView mNumberView;

    public GnomeDoorBonusGame() {
        this.mDataSource = new DoorBonusDataSource();
        this.chestList = new ArrayList<>();
        this.chestAnimationList = new ArrayList<>();
        this.mArrowList = new ArrayList<>(2);
        // Repeats every 0.5 s. The first arrow flips, then the second is set to the opposite of
        // the first's new state, so they alternate. For example, if both start visible, the first
        // tick gives left hidden and right visible, and the next gives left visible and right
        // hidden.
        this.mArrowTimerHandler = new TimerHandler(0.5f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                mActivity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        Sprite arrowSprite1 = mArrowList.get(0);
                        Sprite arrowSprite2 = mArrowList.get(1);
                        arrowSprite1.setVisible(!arrowSprite1.isVisible());
                        arrowSprite2.setVisible(!arrowSprite1.isVisible());
                    }
                });
            }
        });

        GameManager gameManager = GameManager.getInstance();
        // The digit texture is read from the current game's "bonus" folder.
        this.mNumberView = new NumberView(gameManager.getCurrentPath("bonus"));
    }

    @Override
    public int getStartDelay() {
        return this.mStartDelay;
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return this.mDataSource;
    }


    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        // Each holder links an XML entity name to the callback that reads its attributes into this
        // game's fields.
        List<EntityLoaderHolder> list = new ArrayList<>();

        list.add(new EntityLoaderHolder("chestBonus", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mBackground = loadTexture(attributes, "background");
                // Falls back to 5000 when the XML has no startDelay. getStartDelay returns it as
                // is.
                mStartDelay = SAXUtils.getIntAttribute(attributes, "startDelay", 5000);
            }
        }));

        list.add(new EntityLoaderHolder("gnomeHintDoor", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                // Needs mActivity to be set already, since the hint is built through its component
                // factory.
                mGnomeHint = new GnomeHint(mActivity.getComponentFactory(), attributes);
            }
        }));

        list.add(new EntityLoaderHolder("gnome", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mGnome = new Gnome(attributes);
            }
        }));

        list.add(new EntityLoaderHolder("chest", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                chestList.add(new Chest(attributes));
            }
        }));

        return list;
    }

    @Override
    protected void prepare() {
        // Starts fully transparent, and detachChildren drops anything a previous round left
        // attached before the scene is rebuilt.
        this.setAlpha(0.0F);
        this.detachChildren();

        VertexBufferObjectManager vertexManager = this.mActivity.getVertexBufferObjectManager();
        Sprite sprite = this.mBackground.getSprite(vertexManager);
        this.attachChild(sprite);
        for (final Chest chest : this.chestList) {
            // A null animation means creation failed and onFail has already been called. That
            // chest then gets no listener and no touch area.
            SlotAnimation animation = this.createAnimationNoEx(chest.getX(), chest.getY(), chest.getDefaultAnimation());
            if (null != animation) {
                this.attachChild(animation);
                animation.setListener(new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        GnomeDoorBonusGame.this.onChestClick(chest);
                    }
                });

                chest.setAnimation(animation);
                // Every touch area registered here is unregistered in hide through
                // chestAnimationList.
                this.mScene.registerTouchArea(animation);
                this.chestAnimationList.add(animation);
            }
        }

        // Z index 30 plus sortChildren keeps the hint drawn above the chests.
        this.mGnomeHint.setZIndex(30);
        this.attachChild(this.mGnomeHint);
        this.sortChildren();
        this.mGnomeHint.showGnome(this.mHasUmbrella);
        this.mNumberView.prepare(vertexManager);
        // Moves the centred digits 30 left and 40 up from where NumberView would place them over
        // the opened chest.
        this.mNumberView.setXAdjustment(-30.0f);
        this.mNumberView.setYAdjustment(-40);
        this.showArrows();
    }

    private interface OnActionListener {
        void onOpenActionFinished(boolean isWin);
    }

    /**
     * Builds three animations at the origin: the gnome waiting at the chest, the gnome's crown or
     * empty result, and the chest's gold or empty opening. If any of them fails, it stops here,
     * and onFail has already been reported. It then plays them in a fixed chain whose last step
     * hands control to actionListener and shows the score.
     */
    private void showResult(final boolean isWin, final Chest chest, final OnActionListener actionListener) {
        this.mGnomeHint.hideGnome();

        final String gnomeChestWaitAnimationName = this.mGnome.getChestWaitAnimation(this.mHasUmbrella);
        final String gnomeAnimationName;
        if (isWin) {
            gnomeAnimationName = this.mGnome.getCrownAnimation(this.mHasUmbrella);
        } else {
            gnomeAnimationName = this.mGnome.getEmptyAnimation(this.mHasUmbrella);
        }
        String s = isWin ? chest.getGoldOpenAnimation() : chest.getEmptyOpenAnimation();

        final SlotAnimation gnomeChestWaitAnimation = this.createAnimationNoEx(gnomeChestWaitAnimationName);
        final SlotAnimation gnomeResultAnimation = this.createAnimationNoEx(gnomeAnimationName);
        final SlotAnimation chestResultAnimation = this.createAnimationNoEx(s);
        if (null == gnomeChestWaitAnimation || null == gnomeResultAnimation || null == chestResultAnimation) {
            return;
        }

        chestResultAnimation.reset();
        chestResultAnimation.setX(chest.getAnimation().getX());
        chestResultAnimation.setY(chest.getAnimation().getY());

        // The gnome animations are offset by (-111, -110) from the chest, so the gnome stands
        // beside it.
        gnomeChestWaitAnimation.setX(chestResultAnimation.getX() - 111);
        gnomeChestWaitAnimation.setY(chestResultAnimation.getY() - 110);
        this.attachChild(gnomeChestWaitAnimation);

        gnomeResultAnimation.setX(chestResultAnimation.getX() - 111);
        gnomeResultAnimation.setY(chestResultAnimation.getY() - 110);
        this.attachChild(chestResultAnimation);
        this.attachChild(gnomeResultAnimation);

        // Negative z indices keep both result animations behind the other children for the first
        // pass, with the gnome below the chest.
        chestResultAnimation.setZIndex(-15);
        gnomeResultAnimation.setZIndex(-16);

        this.sortChildren();

        chestResultAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite sprite) {
                gnomeResultAnimation.animate(new AnimationAdapter() {
                    @Override
                    public void onAnimationFinished(AnimatedSprite sprite) {
                        // After the first pass, both animations go back to frame 0 and the chest
                        // result is raised to z 10. The chest's default animation is then detached
                        // and replaced, so the result animation becomes the visible chest.
                        chestResultAnimation.setCurrentTileIndex(0);
                        gnomeResultAnimation.setCurrentTileIndex(0);
                        chestResultAnimation.setZIndex(10);
                        GnomeDoorBonusGame.this.sortChildren();

                        chest.getAnimation().detachSelf();
                        chest.setAnimation(chestResultAnimation);
                        chestResultAnimation.animate(new AnimationAdapter() {
                            @Override
                            public void onAnimationStarted(AnimatedSprite sprite, int initialLoopCount) {
                                super.onAnimationStarted(sprite, initialLoopCount);
                                // The open sound starts with the second run of the chest
                                // animation, not the first.
                                GnomeDoorBonusGame.this.playEvent(GnomeDoorBonusGame.CHEST_OPEN_SOUND);
                            }

                            @Override
                            public void onAnimationFinished(AnimatedSprite sprite) {
                                // Raises the gnome above the chest (11 over 10) and removes the
                                // waiting gnome before the final gnome run.
                                gnomeResultAnimation.setZIndex(11);
                                gnomeChestWaitAnimation.detachSelf();
                                GnomeDoorBonusGame.this.sortChildren();

                                gnomeResultAnimation.animate(new AnimationAdapter() {
                                    @Override
                                    public void onAnimationFinished(AnimatedSprite sprite) {
                                        // The listener runs before the score is shown, so for a
                                        // win the onWin call and the close timer start first.
                                        actionListener.onOpenActionFinished(isWin);
                                        // The total prize is cast to int, so any fractional part
                                        // is dropped before display.
                                        int score = (int) GnomeDoorBonusGame.this.getDataSource().getTotalPrize();
                                        if (isWin) {
                                            GnomeDoorBonusGame.this.playEvent(CHEST_WIN);
                                            GnomeDoorBonusGame.this.showScore(score, chestResultAnimation);
                                            GnomeDoorBonusGame.this.playEvent(SHOW_SCORE);
                                        } else {
                                            GnomeDoorBonusGame.this.playEvent(CHEST_LOSE);
                                            GnomeDoorBonusGame.this.showScore(score, chestResultAnimation);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    public void setUmbrella(boolean hasUmbrella) {
        this.mHasUmbrella = hasUmbrella;
    }

    @Override
    public void reload(SlotActivity activity) {
        this.mBackground.reload(activity.getTextureManager());
        this.mNumberView.reload(activity.getTextureManager());
    }

    @Override
    public void onReady() {
        this.mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Only WinResult.Win counts as a win. Any other result takes the lose branch.
                boolean isWin = GnomeDoorBonusGame.this.mDataSource.getWinResult() == WinResult.Win;
                GnomeDoorBonusGame.this.showResult(isWin, GnomeDoorBonusGame.this.mSelectedChest, new OnActionListener() {
                    @Override
                    public void onOpenActionFinished(boolean isWin) {
                        if (isWin) {
                            GnomeDoorBonusGame.this.doWin();
                        } else {
                            GnomeDoorBonusGame.this.doLose();
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocks the screen at once, on the calling thread, so further taps are ignored. The rest is
     * queued on the update thread, where mSelectedChest is stored before turnOnGame.
     */
    private synchronized void onChestClick(final Chest chest) {
        this.blockScreen();
        this.mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                GnomeDoorBonusGame.this.hideArrows();
                GnomeDoorBonusGame.this.mGnomeHint.hideGnome();
                GnomeDoorBonusGame.this.mSelectedChest = chest;
                GnomeDoorBonusGame.this.mDataSource.turnOnGame();
            }
        });
    }

    private void doLose() {
        // Closes the round after 3 seconds with no win reported.
        this.scheduleClose(false, 3.0f);
    }

    private void doWin() {
        // Reports the result data's score to the listener, then closes after 3 seconds.
        this.mOnGameListener.onWin(this.mDataSource.getResultData().getScore());
        this.scheduleClose(true, 3.0f);
    }

    @Override
    public void hide() {
        super.hide();
        // Each chest animation's touch area is removed before detaching, so no stale area stays on
        // the scene.
        for (SlotAnimation animation : this.chestAnimationList) {
            this.mScene.unregisterTouchArea(animation);
            animation.detachSelf();
        }
        this.detachChildren();
        this.detachSelf();
        // Only empties the digit list. The NumberView itself was detached along with the other
        // children just above.
        this.mNumberView.clearScores();

        this.unblockScreen();
    }

    @Override
    public void onFail(Throwable throwable) {
        this.mOnGameListener.onFail(throwable);
    }

    /**
     * Creates the animation at (0, 0). Callers position it afterwards.
     */
    private SlotAnimation createAnimationNoEx(String name) {
        return this.createAnimationNoEx(0, 0, name);
    }

    /**
     * Looks up the animation under the current game holder's id. It returns null after reporting
     * the failure through onFail when the animation is not found or cannot be read.
     */
    private SlotAnimation createAnimationNoEx(float x, float y, String name) {
        String id = GameManager.getInstance().getCurrentHolder().getId();
        ComponentFactory factory = this.mActivity.getComponentFactory();
        SlotAnimation animation = null;
        try {
            animation = factory.createAnimation(x, y, id, name);
        } catch (AnimationNotFoundException e) {
            this.onFail(e);
        } catch (IOException e) {
            this.onFail(e);
        }
        return animation;
    }

    /**
     * Same null-on-failure contract as createAnimationNoEx, but it resolves by name through the
     * base class and also logs the exception.
     */
    private SlotAnimation createAnimationForNameNoEx(String animationName) {
        SlotAnimation slotAnimation = null;
        try {
            slotAnimation = this.createAnimationForName(animationName);
        } catch (AnimationNotFoundException e) {
            LogUtil.e(GnomeDoorBonusGame.class, e);
            this.onFail(e);
        } catch (IOException e) {
            LogUtil.e(GnomeDoorBonusGame.class, e);
            this.onFail(e);
        }
        return slotAnimation;
    }

    private void playEvent(String name, boolean looping) {
        this.mActivity.getSoundHolder().playEvent(name, looping);
    }

    private void playEvent(String name) {
        this.playEvent(name, false);
    }

    private void showScore(int coef, SlotAnimation animation) {
        if (null != animation) {
            // Detaching first means the view is never attached twice when showScore runs again.
            this.mNumberView.detachSelf();
            this.mNumberView.detachSelf();
            this.mNumberView.showNumber(coef, this.mActivity.getVertexBufferObjectManager(), animation);
            this.attachChild(this.mNumberView);
        }
    }

    private void showArrows() {
        this.mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                SpriteInfo arrowLeftInfo = GnomeDoorBonusGame.this.getSpriteInfo(GnomeDoorBonusGame.ARROW_LEFT);
                SpriteInfo arrowRightInfo = GnomeDoorBonusGame.this.getSpriteInfo(GnomeDoorBonusGame.ARROW_RIGHT);
                // Clearing first guarantees that indices 0 and 1 are the sprites just created,
                // which the blink timer and hideArrows rely on.
                GnomeDoorBonusGame.this.mArrowList.clear();
                GnomeDoorBonusGame.this.mArrowList.add(GnomeDoorBonusGame.this.createAndShowImage(arrowLeftInfo));
                GnomeDoorBonusGame.this.mArrowList.add(GnomeDoorBonusGame.this.createAndShowImage(arrowRightInfo));

                GnomeDoorBonusGame.this.registerUpdateHandler(mArrowTimerHandler);
            }
        });
    }

    private void hideArrows() {
        this.mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Stops the blink timer before detaching, so no tick toggles arrows that are
                // already removed.
                GnomeDoorBonusGame.this.unregisterUpdateHandler(mArrowTimerHandler);
                GnomeDoorBonusGame.this.mArrowList.get(0).detachSelf();
                GnomeDoorBonusGame.this.mArrowList.get(1).detachSelf();
            }
        });
    }
}
