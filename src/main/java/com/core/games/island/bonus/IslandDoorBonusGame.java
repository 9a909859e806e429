/*
 * Runs a pick-one bonus round: the hams, background and start delay come from level entities
 * through getLoaderList, and prepare builds the scene from them. Clicking a ham blocks the screen,
 * records it as the selection and asks the data source to play. onReady then reads the win result
 * on the update thread and plays the selected ham's result animation. When that animation ends, a
 * win is reported with its score and shown as a number near the ham, and in both outcomes the
 * close is scheduled. hide undoes prepare by removing touch areas and children.
 */
package com.core.games.island.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.island.bonus.entity.Ham;
import com.core.games.island.bonus.entity.NumberView;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.data.DoorBonusDataSource;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class IslandDoorBonusGame extends BonusGame {

    private static final String SOUND_PULL_HAM = "pull_ham";
    private static final String SOUND_WIN = "door_win";

    private static final String MAN_TYPE1 = "man_type1";
    private static final String MAN_TYPE2 = "man_type2";
    private static final String PALM = "palm";

    private static final String[] MAN_ANIMATIONS = new String[] {
            MAN_TYPE1, MAN_TYPE2
    };


    /**
     * A single instance created with the game; getDataSource hands out this same object, and its
     * win result and result score drive showResult.
     */
    private DoorBonusDataSource mDataSource = new DoorBonusDataSource();
    private List<Ham> mHams = new ArrayList<Ham>();
    /**
     * Filled from the hamBonus entity's startDelay attribute, with 5000 used when the attribute is
     * absent; it stays 0 until the loaders run.
     */
    private int mStartDelay;
    private SlotAnimation mManAnimation;
    private NumberView mNumberView = new NumberView(GameManager.getInstance().getCurrentPath(
            "bonus"), "numbers_door-png",
            16,26, 10, 1);
    /**
     * Set by a ham's click listener; showResult animates this ham, so a click has to come before
     * onReady.
     */
    private Ham mSelectedHam;

    @Override
    public int getStartDelay() {
        return mStartDelay;
    }

    @Override
    public void reload(final SlotActivity activity) {
        mBackground.reload(activity.getTextureManager());
        mNumberView.reload(activity.getTextureManager());
    }

    @Override
    public IAdditionGamesDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> loaderList = new ArrayList<>();
        loaderList.add(new EntityLoaderHolder("hamBonus", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes entityAttributes) {
                // The hamBonus entity supplies the background and the start delay, while each ham
                // entity adds one more Ham in the order the loader meets them.
                mBackground = loadTexture(entityAttributes, "background");

                mStartDelay = SAXUtils.getIntAttribute(entityAttributes, "startDelay", 5000);
            }
        }));
        loaderList.add(new EntityLoaderHolder("ham", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes entityAttributes) {
                Ham ham = new Ham(entityAttributes, IslandDoorBonusGame.this);
                mHams.add(ham);
            }
        }));
        return loaderList;
    }

    @Override
    protected void prepare() {
        // The round starts fully transparent and clears earlier children so repeated prepares do
        // not stack sprites; attach order puts the background first, then the palm, the man, the
        // hams and finally the number view.
        setAlpha(0f);
        detachChildren();

        VertexBufferObjectManager vertexBufferObjectManager = mActivity.getVertexBufferObjectManager();

        attachChild(mBackground.getSprite(vertexBufferObjectManager));

        showPalm();
        showMan();
        showHams();
        mNumberView.prepare();
        attachChild(mNumberView);
    }

    private void showPalm() {
        try {
            // A missing or unreadable animation is only logged, so the round continues without the
            // palm.
            SlotAnimation animation = createAnimationForName(PALM);
            attachChild(animation);
            animation.animate();
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReady() {
        // Runs on the engine's update thread so the scene changes made in showResult happen there.
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                boolean win = mDataSource.getWinResult() == WinResult.Win;
                showResult(win);
            }
        });
    }

    private void showResult(final boolean isWin) {
        // The idle man is stopped and removed before the chosen ham plays its result.
        hideMan();
        AnimationAdapter animationAdapter = new AnimationAdapter() {
            @Override
            public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                super.onAnimationStarted(pAnimatedSprite, pInitialLoopCount);
                playEvent(SOUND_PULL_HAM);
            }

            @Override
            public void onAnimationFinished(AnimatedSprite animatedSprite) {
                super.onAnimationFinished(animatedSprite);
                // Only on a win is the score reported, the win sound played and the score shown
                // 100 on x and 70 on y away from the selected ham; the cast drops any fraction, so
                // 12.75 shows as 12.
                if (isWin) {
                    mOnGameListener.onWin(mDataSource.getResultData().getScore());
                    playEvent(SOUND_WIN);
                    mNumberView.setScoreChange((int) mDataSource.getResultData().getScore(),
                            mActivity.getVertexBufferObjectManager(),
                            new Coordinate(mSelectedHam.getX() + 100, mSelectedHam.getY() + 70));
                }
                // The close is scheduled for both outcomes, only after the ham animation has
                // finished.
                scheduleClose(isWin, 2);
            }
        };
        mSelectedHam.setWin(isWin, animationAdapter);
    }


    @Override
    public void onFail(Throwable error) {
        mOnGameListener.onFail(error);
    }

    @Override
    public void hide() {
        super.hide();
        // The touch areas registered in showHams are removed here so hidden hams stop receiving
        // clicks, and the number view's scores are cleared for the next round.
        for (Ham ham : mHams) {
            mScene.unregisterTouchArea(ham.getAnimation());
            ham.detachSelf();
        }
        detachChildren();
        detachSelf();
        unblockScreen();
        mNumberView.clearScores();
    }




    private void showMan() {
        // Picks one of the two man animations uniformly at random each time prepare runs.
        int animationIndex = mRandom.nextInt(MAN_ANIMATIONS.length);
        String animationName = MAN_ANIMATIONS[animationIndex];
        try {
            mManAnimation = createAnimationForName(animationName);
            attachChild(mManAnimation);
            mManAnimation.animate();
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void hideMan() {
        // Stays null if showMan has never created an animation.
        if (mManAnimation != null) {
            mManAnimation.stopAnimation();
            mManAnimation.detachSelf();
        }
    }

    private void showHams() {
        for (final Ham ham : mHams) {
            attachChild(ham);
            ham.hang();
            // Each listener captures its own ham; a click blocks the screen against further input,
            // records that ham and asks the data source to start the game.
            ham.getAnimation().setListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite buttonSprite, float v, float v2) {
                    blockScreen();
                    mSelectedHam = ham;
                    mDataSource.turnOnGame();
                }
            });
            mScene.registerTouchArea(ham.getAnimation());
        }

    }

    /**
     * Sound events go through the activity's sound holder; the single-argument form below always
     * plays once, without looping.
     */
    private void playEvent(final String eventName, final boolean isLoop) {
        mActivity.getSoundHolder().playEvent(eventName, isLoop);
    }

    private void playEvent(final String eventName) {
        playEvent(eventName, false);
    }
}
