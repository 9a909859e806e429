/*
 * Runs a pick-one bonus round. The loaders read level entities into fields, prepare builds the
 * scene on the update thread, and each arrow tap blocks input, records the chosen index and turns
 * on the data source game. onReady then reads the result coefficient and clears the arrows and the
 * other fish. showResult either adds the score and reopens the choice, or shows a shark and
 * schedules the close. Arrows and fish are paired by list position, and after MAX_STEPS wins the
 * fisher rows to the island and the scene is handed to an IslandDoorBonusGame.
 */
package com.core.games.island.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.island.bonus.entity.Arrow;
import com.core.games.island.bonus.entity.Board;
import com.core.games.island.bonus.entity.Fish;
import com.core.games.island.bonus.entity.Fisher;
import com.core.games.island.bonus.entity.Island;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.data.SafeBonusDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class IslandSafeBonusGame extends BonusGame {

    private static final String ANIM_OCEAN = "ocean";

    private static final String SOUND_WIN = "bonus_win";
    private static final String SOUND_LOSS = "bonus_loss";
    private static final String SOUND_GO_TO_ISLAND = "go_to_island";

    /**
     * Number of wins that ends the choosing rounds: after the fifth win mWins becomes 5, which is
     * no longer below 5, so the door game follows instead of another round.
     */
    private static final int MAX_STEPS = 5;

    private SafeBonusDataSource mDataSource = new SafeBonusDataSource();

    //Entities
    private Island mIsland;
    private Board mBoard;
    private Fisher mFisher;
    private List<Arrow> mArrows = new ArrayList<Arrow>();
    private List<Fish> mFishes = new ArrayList<Fish>();

    /**
     * Used only while loading, so arrows get indices 0, 1, 2 in the order their entities appear;
     * nothing here resets it.
     */
    private int mArrowIndex = 0;
    /**
     * Wins in the current session; prepare and hide set it back to zero.
     */
    private int mWins;
    /**
     * Index of the tapped arrow, also used as the position of the matching fish in mFishes.
     */
    private int mSelectedArrowIndex;

    /**
     * Follow-up game shown after MAX_STEPS wins; it is loaded together with this one.
     */
    private IslandDoorBonusGame mDoorBonusGame = new IslandDoorBonusGame();

    //Params
    private int mStartDelay;

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    @Override
    public void load(SlotActivity activity) {
        super.load(activity);
        // The door game gets the keyword before its own load runs, so it loads with the same
        // keyword as this game.
        mDoorBonusGame.setKeyword(mKeyword);
        mDoorBonusGame.load(activity);
    }

    @Override
    public void reload(SlotActivity activity) {
        // Only the background, island and board are reloaded here; the door game is reloaded
        // separately just before startSuperGame shows it.
        mBackground.reload(activity.getTextureManager());
        mIsland.reload(activity.getTextureManager());
        mBoard.reload(activity.getTextureManager());
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void reset() {
        super.reset();
        getDataSource().reset();
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        final List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();

        // Each holder maps an entity name in the level data to a callback that fills a field;
        // arrow and fish entries add to lists, the others replace a single field.
        list.add(new EntityLoaderHolder("bonus", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {

                mBackground = loadTexture(attributes, "background");
                mStartDelay = SAXUtils.getIntAttribute(attributes, "startDelay", 5000);
            }
        }));
        list.add(new EntityLoaderHolder("island", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mIsland = new Island(attributes, mActivity.getVertexBufferObjectManager());
            }
        }));
        list.add(new EntityLoaderHolder("arrow", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                // The index is the arrow's load position and is later used as a fish list
                // position, so arrows and fish must be listed in matching order.
                Arrow arrow = new Arrow(IslandSafeBonusGame.this, attributes, mArrowIndex);
                mArrows.add(arrow);
                mArrowIndex++;
            }
        }));
        list.add(new EntityLoaderHolder("fish", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                Fish fish = new Fish(IslandSafeBonusGame.this, attributes);
                mFishes.add(fish);
            }
        }));
        list.add(new EntityLoaderHolder("fisher", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mFisher = new Fisher(IslandSafeBonusGame.this, attributes);
            }
        }));
        list.add(new EntityLoaderHolder("board", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes attributes) {
                mBoard = new Board(attributes, mActivity.getVertexBufferObjectManager());
            }
        }));

        return list;

    }

    @Override
    protected void prepare() {
        // Removes anything left from an earlier session and blocks input until the update-thread
        // task below has rebuilt the scene.
        detachChildren();
        blockScreen();

        LogUtil.d(IslandSafeBonusGame.class, "prepare()");

        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {

                mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());

                mWins = 0;
                VertexBufferObjectManager manager = mActivity.getVertexBufferObjectManager();
                // Attachment order sets drawing order: background, board, ocean, island and arrows
                // are attached first, then the fisher; the fish attach later from their timers.
                attachChild(mBackground.getSprite(manager));

                mBoard.prepare();
                attachChild(mBoard);

                showOcean();

                mIsland.prepare();
                attachChild(mIsland);

                showArrows();

                // Listeners and touch areas are set on every prepare; hide unregisters the touch
                // areas, so a later prepare does not register them twice.
                for (final Arrow arrow : mArrows) {
                    arrow.getAnimation().setListener(new ButtonSprite.OnClickListener() {
                        @Override
                        public void onClick(ButtonSprite button, float pTouchX, float pTouchY) {
                            // Input stays blocked through the result; on a win it is unblocked by
                            // the 4-second next-round timer or after the door game is shown.
                            blockScreen();
                            mFisher.move(arrow);
                            mFisher.row();
                            mIsland.zoomIn();
                            mDataSource.turnOnGame();
                            mSelectedArrowIndex = arrow.getIndex();
                        }
                    });
                    mScene.registerTouchArea(arrow.getAnimation());
                }

                showFishes();

                // The fisher starts at the third arrow, so at least three arrows are required.
                mFisher.move(mArrows.get(2));
                mFisher.setFisherStartAnimation();

                attachChild(mFisher);

                unblockScreen();
            }
        });
    }

    private void showFishes() {
        for (final Fish fish : mFishes) {
            // Each fish gets its own random delay from 0 up to just under 1 second, which staggers
            // when they appear and swim.
            float delay = (float) mRandom.nextFloat();
            registerUpdateHandler(new TimerHandler(delay, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    // The fish that hideFishes left in place is still attached in the next round,
                    // so a fish is only attached when it has no parent.
                    if (!fish.hasParent()) {
                        attachChild(fish);
                    }
                    fish.swim();
                }
            }));
        }

    }

    private void hideFishes() {
        int i = -1;
        for (final Fish fish : mFishes) {
            i++;
            // The fish under the chosen arrow stays so showResult can turn it into a dolphin or a
            // shark; each other fish dives and detaches itself when the dive animation finishes.
            if (i == mSelectedArrowIndex) {
                continue;
            }
            AnimationAdapter listener = new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    fish.detachSelf();
                }
            };
            fish.dive(listener);
        }
    }

    private void showArrows() {
        for (Arrow arrow : mArrows) {
            attachChild(arrow);
            arrow.startAnimation();
        }

        // Also returns the fisher to the third arrow at the start of each new round.
        mFisher.move(mArrows.get(2));
    }

    private void hideArrows() {
        for (Arrow arrow : mArrows) {
            arrow.stopAnimation();
            arrow.detachSelf();
        }
    }

    private void showOcean() {
        // If the ocean animation cannot be created, the stack trace is printed and the scene goes
        // on without the ocean.
        try {
            SlotAnimation ocean = createAnimationForName(ANIM_OCEAN);
            attachChild(ocean);
            ocean.animate();
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Any nonzero coefficient counts as a win; zero is a loss.
                boolean win = (mDataSource.getResultData().getCoef() != 0);
                hideArrows();
                hideFishes();
                showResult(win);
            }
        });
    }

    private void showResult(boolean win) {
        // The arrow index is used as the fish position, so there must be at least as many fish as
        // arrows.
        Fish selectedFish = mFishes.get(mSelectedArrowIndex);
        if (win) {
            mWins++;
            mOnGameListener.onWin(mDataSource.getResultData().getScore());
            selectedFish.showDolphin();
            mBoard.addScore(mDataSource.getResultData().getScore());
            mFisher.exult(new AnimationAdapter() {

                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                    super.onAnimationStarted(pAnimatedSprite, pInitialLoopCount);
                    IslandSafeBonusGame.this.playEvent(SOUND_WIN);
                }

            });


            // Example: after the third win mWins is 3, which is below 5, so the arrows and fish
            // return after 4 seconds; after the fifth win the timer waits for the door game's
            // start delay instead.
            if (mWins < MAX_STEPS) {
                registerUpdateHandler(new TimerHandler(4f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        showArrows();
                        showFishes();
                        mFisher.setFisherStartAnimation();
                        unblockScreen();
                    }
                }));
            } else {
                registerUpdateHandler(new TimerHandler(mDoorBonusGame.getStartDelayInSeconds(), new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        startSuperGame();
                    }
                }));
            }

        } else {
            selectedFish.showShark();
            mFisher.fear(new AnimationAdapter() {
                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                    super.onAnimationStarted(pAnimatedSprite, pInitialLoopCount);
                    IslandSafeBonusGame.this.playEvent(SOUND_LOSS);
                }
            });
            // Passes false and a 3-second delay to scheduleClose, and clears the board score for
            // the next session.
            scheduleClose(false, 3f);
            mBoard.reset();
        }
    }

    /**
     * Plays the fisher's rowing animation. When it ends, a further 1-second timer resets the
     * board, resets, reloads and shows the door game in the same scene and parent, and then hides
     * this game.
     */
    private void startSuperGame() {

        mFisher.rowToIsland(new AnimationAdapter() {

            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                super.onAnimationStarted(pAnimatedSprite, pInitialLoopCount);
                IslandSafeBonusGame.this.playEvent(SOUND_GO_TO_ISLAND);
            }

            @Override
            public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                super.onAnimationFrameChanged(pAnimatedSprite, pOldFrameIndex, pNewFrameIndex);
                // moveToIsland is called on every frame change, so the fisher's movement follows
                // the rowing animation frame by frame.
                mFisher.moveToIsland(mIsland);
            }

            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                super.onAnimationFinished(pAnimatedSprite);
                // The finished rowing sprite is detached from its parent.
                pAnimatedSprite.detachSelf();
                registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        mBoard.reset();
                        // The door game is reset and reloaded before show, so it starts from a
                        // fresh state.
                        mDoorBonusGame.reset();
                        mDoorBonusGame.reload(mActivity);
                        mDoorBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mOnGameListener);
                        // hide runs after the door game is shown, so this game's children are
                        // detached only once the door game is in place.
                        hide();
                        unblockScreen();
                    }
                }));

            }
        });

    }

    @Override
    public void onFail(Throwable e) {
        mOnGameListener.onFail(e);
    }

    /**
     * Unregisters the arrow touch areas, clears the board, arrows and fish, detaches everything,
     * unblocks input and zeroes the win count, so a later prepare starts a fresh session.
     */
    @Override
    public void hide() {
        super.hide();
        for (Arrow arrow : mArrows) {
            mScene.unregisterTouchArea(arrow.getAnimation());
        }

        mBoard.reset();
        hideArrows();
        hideFishes();
        detachChildren();
        detachSelf();

        unblockScreen();

        mWins = 0;
    }

    /**
     * Sounds play through the activity's sound holder; the one-argument overload below plays a
     * sound once, without looping.
     */
    private void playEvent(String type, boolean looping) {
        mActivity.getSoundHolder().playEvent(type, looping);
    }

    private void playEvent(String type) {
        playEvent(type,false);
    }
}
