/*
 * Runs a bonus round in which the player taps trolleys, each tap playing a gnome turning the
 * matching lever and then a crystal (win) or swill (loss) result. Entities come from XML loaders;
 * prepare builds one clickable animation per trolley and one per lever, matched by index. A click
 * records the selected index and blocks the screen, and onReady reads the result and plays the
 * result sequence. The sequence ends in onTrolleyActionListener, which continues, starts the door
 * bonus game once every trolley is open, or ends the round. An umbrella, taken from
 * hasForwardElement in prepare, absorbs one loss. hide clears all per-round state so prepare can
 * run again.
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
import com.core.games.gnome.bonus.entity.Gnome;
import com.core.games.gnome.bonus.entity.Lever;
import com.core.games.gnome.bonus.entity.Trolley;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.data.SafeBonusDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class GnomeSafeBonusGame extends BonusGame {
    private final List<Trolley> mTrolleyList = new ArrayList<Trolley>();
    private final List<Lever> mLeverList = new ArrayList<Lever>();
    /**
     * Trolleys already picked this round; a set, so repeated picks of one trolley count once.
     */
    private final Set<Trolley> mOpenTrolleyList = new HashSet<Trolley>();
    private final List<SlotAnimation> mTrolleyAnimationList = new ArrayList<SlotAnimation>();
    private final List<SlotAnimation> mLeverAnimationList = new ArrayList<SlotAnimation>();

    private static final String GNOME_CRYSTAL_SOUND = "gnome_crystal";
    private static final String GNOME_SWILL_SOUND = "gnome_swill";
    private static final String SHOW_SCORE_SOUND = "show_score";
    private SafeBonusDataSource mDataSource = new SafeBonusDataSource();
    /**
     * A second bonus game, loaded together with this one and shown once every trolley has been
     * opened.
     */
    private GnomeDoorBonusGame mDoorBonusGame = new GnomeDoorBonusGame();

    private SlotAnimation mTrolleyAnimation;
    private SlotAnimation mTurnLeverAnimation;
    private SlotAnimation mGnomeAnimation;

    private Gnome mGnome;
    private GnomeHint mGnomeHint;

    private boolean mHasUmbrella;

    private NumberView mNumberView;
    /**
     * Written on click and read later in onReady, so it carries the pick across to the result.
     */
    private int mSelectedIndex;
    private int mStartDelay;

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    public GnomeSafeBonusGame() {
        GameManager gm = GameManager.getInstance();
        mNumberView = new NumberView(gm.getCurrentPath("bonus"));
        attachChild(mNumberView);
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> loaders = new ArrayList<EntityLoaderHolder>();
        loaders.add(new EntityLoaderHolder("bonus", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mBackground = GnomeSafeBonusGame.this.loadTexture(attributes, "background");
                // Without the attribute the start delay defaults to 5000.
                mStartDelay = SAXUtils.getIntAttribute(attributes, "startDelay", 5000);
            }
        }));
        loaders.add(new EntityLoaderHolder("trolley", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mTrolleyList.add(new Trolley(attributes));
            }
        }));
        loaders.add(new EntityLoaderHolder("lever", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mLeverList.add(new Lever(attributes));
            }
        }));
        loaders.add(new EntityLoaderHolder("gnome", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mGnome = new Gnome(attributes);
            }
        }));
        loaders.add(new EntityLoaderHolder("gnomeHint", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mGnomeHint = new GnomeHint(mActivity.getComponentFactory(), attributes);
            }
        }));

        return loaders;
    }

    @Override
    public SafeBonusDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void load(SlotActivity activity) {
        super.load(activity);
        // The keyword is copied before loading so the door game loads its entities under the same
        // keyword.
        mDoorBonusGame.setKeyword(mKeyword);
        mDoorBonusGame.load(activity);
    }

    @Override
    protected void prepare() {
        setAlpha(0);
        detachChildren();
        // Umbrella state is fixed per round here and can only be cleared by a loss later.
        mHasUmbrella = hasForwardElement();
        mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());
        final VertexBufferObjectManager vertexBufferObjectManager = mActivity.getVertexBufferObjectManager();
        attachChild(mBackground.getSprite(vertexBufferObjectManager));
        int offset = 0;
        for (final Trolley trolley : mTrolleyList) {
            // Indices follow list order, so a trolley's index is its position in mTrolleyList and
            // selects lever i in mLeverList; there must be at least as many levers as trolleys.
            trolley.setIndex(offset++);
            SlotAnimation animation = createAnimationNoEx(trolley.getX(), trolley.getY(), trolley.getDefaultAnimation());

            if (animation != null) {
                attachChild(animation);
                mTrolleyAnimationList.add(animation);
                // Only trolley animations are clickable, and a click on one is routed to
                // onLeverClick for that trolley.
                animation.setListener(new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        onLeverClick(trolley);
                    }
                });
                mScene.registerTouchArea(animation);
            }
        }

        offset = 0;
        for (Lever lever : mLeverList) {
            lever.setIndex(offset++);
            SlotAnimation animation = createAnimationNoEx(lever.getX(), lever.getY(), lever.getDefaultAnimation());

            if (animation != null) {
                attachChild(animation);
                mLeverAnimationList.add(animation);
            }
        }
        // A z index of 30 keeps the hint above the trolleys and levers once sortChildren runs.
        mGnomeHint.setZIndex(30);
        attachChild(mGnomeHint);

        sortChildren();
        showHintGnome();
        mNumberView.prepare(vertexBufferObjectManager);
        mNumberView.setXAdjustment(-5);
    }

    /**
     * Synchronized with a contains check, so a second click on an already opened trolley does
     * nothing. The screen stays blocked until the result sequence ends, and the animation work is
     * moved to the update thread.
     */
    private synchronized void onLeverClick(Trolley trolley) {
        if (!mOpenTrolleyList.contains(trolley)) {
            blockScreen();
            mOpenTrolleyList.add(trolley);
            mSelectedIndex = trolley.getIndex();
            hideHintGnome();

            mActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    showTurnLever(mSelectedIndex, mHasUmbrella);
                }
            });
        }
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
                // A coefficient of zero counts as a loss; any other value is a win.
                boolean isWin = mDataSource.getResultData().getCoef() != 0;
                showResult(isWin, mSelectedIndex, mHasUmbrella);
            }
        });
    }

    private void showHintGnome() {
        mGnomeHint.showGnome(mHasUmbrella);
    }

    private void hideHintGnome() {
        mGnomeHint.hideGnome();
    }

    /**
     * The score is drawn relative to the given animation; with a null parent nothing is shown.
     */
    private void showScore(int score, SlotAnimation parent) {
        if (parent != null) {
            mNumberView.detachSelf();
            mNumberView.detachSelf();
            mNumberView.showNumber(score, mActivity.getVertexBufferObjectManager(), parent);
            attachChild(mNumberView);
        }
    }

    /**
     * Uses the umbrella flag passed in, not the field. The gnome is placed 50 left of and 80 below
     * the trolley origin, e.g. a trolley at (200, 100) puts it at (150, 180).
     */
    private void showTurnLever(int trolleyIndex, boolean mHasUmbrella) {
        Trolley trolley = findTrolley(trolleyIndex);
        final SlotAnimation turnLeverAnimation = getTurnLeverAnimation(mHasUmbrella);
        final SlotAnimation leverAnimation = mLeverAnimationList.get(trolleyIndex);
        Lever lever = mLeverList.get(trolleyIndex);
        final SlotAnimation newLeverAnimation = createAnimationNoEx(lever.getX(), lever.getY(), lever.getTurnedAnimation());
        // The turned lever is attached hidden and only revealed after the gnome finishes, so both
        // levers never show at once.
        newLeverAnimation.setVisible(false);
        turnLeverAnimation.setX(trolley.getX() - 50);
        turnLeverAnimation.setY(trolley.getY() + 80);
        attachChild(newLeverAnimation);
        attachChild(turnLeverAnimation);
        leverAnimation.detachSelf();
        turnLeverAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite sprite) {
                playEvent("lever_turn");
                newLeverAnimation.setVisible(true);
                // The data source is notified only after the lever turn has played.
                mDataSource.turnOnGame();
                // Swapping the entry keeps index i of the lever list pointing at the lever
                // currently shown.
                Collections.replaceAll(mLeverAnimationList, leverAnimation, newLeverAnimation);
            }
        });
    }

    /**
     * Plays the result in stages: the trolley and gnome result animations first play behind the
     * scene (z -15 and -16), then come to the front (z 10 and 11), and the trolley replays until a
     * trigger frame. The trigger plays the sound, reports the score and replays the gnome; when
     * the gnome ends, the action listener decides what happens next. When the trolley animation
     * ends, it is replaced by the turned trolley.
     */
    private void showResult(final boolean isWin, int trolleyIndex, boolean mHasUmbrella) {
        Trolley trolley = findTrolley(trolleyIndex);
        final SlotAnimation trolleyDefaultAnimation = findTrolleyAnimation(trolleyIndex);
        final SlotAnimation trolleyTurnedAnimation = createAnimationNoEx(trolley.getX(), trolley.getY(), trolley.getTurnedAnimation());
        final SlotAnimation trolleyAnimation = getTrolleyAnimation(isWin);
        final SlotAnimation gnomeAnimation = getGnomeAnimation(isWin, mHasUmbrella);
        trolleyAnimation.setX(trolley.getX());
        trolleyAnimation.setY(trolley.getY());
        gnomeAnimation.setX(trolleyAnimation.getX() - 50);
        gnomeAnimation.setY(trolleyAnimation.getY() + 80);
        attachChild(trolleyAnimation);
        attachChild(gnomeAnimation);
        trolleyAnimation.setZIndex(-15);
        gnomeAnimation.setZIndex(-16);
        sortChildren();
        trolleyAnimation.animate(new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite sprite) {
                gnomeAnimation.animate(new AnimationAdapter() {
                    @Override
                    public void onAnimationFinished(AnimatedSprite sprite) {
                        trolleyAnimation.setCurrentTileIndex(0);
                        if (isWin) {
                            gnomeAnimation.setCurrentTileIndex(11);
                        } else {
                            gnomeAnimation.setCurrentTileIndex(0);
                        }
                        trolleyAnimation.setZIndex(10);
                        gnomeAnimation.setZIndex(11);
                        sortChildren();
                        if (mTurnLeverAnimation != null) {
                            mTurnLeverAnimation.detachSelf();
                        }
                        trolleyDefaultAnimation.detachSelf();
                        trolleyAnimation.reset();
                        trolleyAnimation.animate(new AnimationTrigger() {
                            @Override
                            public boolean isNeedTriggered(AnimatedSprite sprite, int newFrameIndex) {
                                // Since && binds tighter than ||, this reads (loss and frame >=
                                // 18) or (win and frame >= 30).
                                return !isWin && newFrameIndex >= 18 || isWin && newFrameIndex >= 30;
                            }

                            @Override
                            protected void onTrigger() {
                                playEvent(isWin ? GNOME_CRYSTAL_SOUND : GNOME_SWILL_SOUND);
                                mOnGameListener.onWin(mDataSource.getResultData().getScore());
                                gnomeAnimation.animate(new AnimationAdapter() {
                                    @Override
                                    public void onAnimationFinished(AnimatedSprite sprite) {
                                        onTrolleyActionListener.onOpenActionFinished(isWin);
                                        sprite.detachSelf();
                                        if (isWin) {
                                            // Wins show the coefficient above the trolley
                                            // animation, which the trigger-finished step then
                                            // detaches.
                                            showScore(mDataSource.getResultData().getCoef(), trolleyAnimation);
                                            playEvent(SHOW_SCORE_SOUND);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAnimationTriggerFinished(AnimatedSprite sprite) {
                                trolleyTurnedAnimation.setX(sprite.getX());
                                trolleyTurnedAnimation.setY(sprite.getY());
                                attachChild(trolleyTurnedAnimation);
                                trolleyAnimation.detachSelf();
                                // Replacing the entry keeps the trolley list aligned by index, and
                                // hide detaches the turned trolley through this list.
                                Collections.replaceAll(mTrolleyAnimationList, trolleyAnimation, trolleyTurnedAnimation);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * True once every configured trolley is in the open set, e.g. three trolleys need three
     * distinct picks.
     */
    private boolean openAllTrolley() {
        return mOpenTrolleyList.containsAll(mTrolleyList);
    }

    private void startSuperGame() {
        // Waits the door game's start delay in seconds, then resets, reloads and shows that game
        // with the current umbrella state before hiding this one.
        registerUpdateHandler(new TimerHandler(mDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                mDoorBonusGame.reset();
                mDoorBonusGame.reload(mActivity);
                mDoorBonusGame.setUmbrella(mHasUmbrella);
                mDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
                hide();
                unblockScreen();
            }
        }));
    }

    private void doLose() {
        scheduleClose(false, 1);
    }

    private Trolley findTrolley(int trolleyIndex) {
        return mTrolleyList.get(trolleyIndex);
    }

    private SlotAnimation findTrolleyAnimation(int trolleyIndex) {
        return mTrolleyAnimationList.get(trolleyIndex);
    }

    private SlotAnimation getGnomeAnimation(boolean win, boolean hasUmbrella) {
        // Encodes both flags in one tag: win with umbrella gives 1 + 10 = 11, loss without
        // umbrella gives 2 + 20 = 22. The cached animation is reused only when both flags match.
        int tag = (win ? 1 : 2) + (hasUmbrella ? 10 : 20);
        if (mGnomeAnimation == null || mGnomeAnimation.getTag() != tag) {
            ComponentFactory.detachAndDisposeEntity(mGnomeAnimation);
            mGnomeAnimation = createAnimationNoEx(win ? mGnome.getCrystalAnimation(hasUmbrella) : mGnome.getSwillAnimation(hasUmbrella));
            mGnomeAnimation.setTag(tag);
        }

        return mGnomeAnimation;
    }

    private SlotAnimation getTrolleyAnimation(boolean win) {
        // Tag 1 marks the crystal animation and 0 the swill one, so switching outcome rebuilds the
        // cached animation.
        int tag = win ? 1 : 0;

        if (mTrolleyAnimation == null || mTrolleyAnimation.getTag() != tag) {
            ComponentFactory.detachAndDisposeEntity(mTrolleyAnimation);
            mTrolleyAnimation = createAnimationForNameNoEx(win ? "trolley_crystal" : "trolley_swill");
            mTrolleyAnimation.setTag(tag);
        }

        return mTrolleyAnimation;
    }

    private SlotAnimation getTurnLeverAnimation(boolean hasUmbrella) {
        // Tag 1 marks the umbrella variant, 0 the plain one.
        int tag = hasUmbrella ? 1 : 0;

        if (mTurnLeverAnimation == null || mTurnLeverAnimation.getTag() != tag) {
            ComponentFactory.detachAndDisposeEntity(mTurnLeverAnimation);
            String animationName = mGnome.getLeverAnimation(hasUmbrella);
            mTurnLeverAnimation = createAnimationNoEx(animationName);
            mTurnLeverAnimation.setTag(tag);
        }

        return mTurnLeverAnimation;
    }

    /**
     * Clears per-round state and unregisters the trolley touch areas. The trolley and lever lists
     * built by the loaders stay, so the next prepare rebuilds from them.
     */
    @Override
    public void hide() {
        super.hide();
        mOpenTrolleyList.clear();
        mLeverAnimationList.clear();
        mTrolleyAnimation = null;
        mTurnLeverAnimation = null;
        mGnomeAnimation = null;
        for (SlotAnimation animation : mTrolleyAnimationList) {
            mScene.unregisterTouchArea(animation);
            animation.detachSelf();
        }
        mTrolleyAnimationList.clear();
        detachChildren();
        detachSelf();
        mNumberView.clearScores();
        unblockScreen();
    }

    @Override
    public void onFail(Throwable e) {
        mOnGameListener.onFail(e);
    }

    /**
     * Created at the origin; callers set the position afterwards.
     */
    private SlotAnimation createAnimationNoEx(String name) {
        return createAnimationNoEx(0, 0, name);
    }

    /**
     * Lookup failures go to onFail, which passes them to the game listener, and null is returned.
     */
    private SlotAnimation createAnimationNoEx(float x, float y, String name) {
        SlotAnimation animation = null;
        String uuid = GameManager.getInstance().getCurrentHolder().getId();
        ComponentFactory factory = mActivity.getComponentFactory();

        try {
            animation = factory.createAnimation(x, y, uuid, name);
        } catch (AnimationNotFoundException e) {
            onFail(e);
        } catch (IOException e) {
            onFail(e);
        }

        return animation;
    }

    /**
     * Same contract as createAnimationNoEx, using the name-only factory path and also logging the
     * error.
     */
    private SlotAnimation createAnimationForNameNoEx(String animationName) {
        SlotAnimation slotAnimation = null;
        try {
            slotAnimation = createAnimationForName(animationName);
        } catch (AnimationNotFoundException e) {
            LogUtil.e(GnomeSafeBonusGame.class, e);
            onFail(e);
        } catch (IOException e) {
            LogUtil.e(GnomeSafeBonusGame.class, e);
            onFail(e);
        }
        return slotAnimation;
    }

    private void playEvent(String key, boolean loop) {
        mActivity.getSoundHolder().playEvent(key, loop);
    }

    private void playEvent(String key) {
        playEvent(key, false);
    }

    /**
     * A win, or a loss that uses up the umbrella, continues: the door game starts when all
     * trolleys are open, and otherwise the hint returns and the screen unblocks. A loss without an
     * umbrella ends the round, e.g. with an umbrella the first loss continues and the second ends
     * the round.
     */
    private OnActionListener onTrolleyActionListener = new OnActionListener() {
        @Override
        public void onOpenActionFinished(boolean win) {
            if (win) {
                if (openAllTrolley()) {
                    startSuperGame();
                } else {
                    showHintGnome();
                    unblockScreen();
                }
            } else {
                if (mHasUmbrella) {
                    mHasUmbrella = false;
                    if (openAllTrolley()) {
                        startSuperGame();
                    } else {
                        showHintGnome();
                        unblockScreen();
                    }
                } else {
                    doLose();
                }
            }
        }
    };

    /**
     * Callback invoked once per opened trolley when its result sequence finishes.
     */
    private interface OnActionListener {
        public void onOpenActionFinished(boolean win);
    }
}
