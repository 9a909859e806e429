/*
 * Runs a free-spins bonus round in which boat animations appear on the first roll, sharks remove
 * boats and chest animations add winnings after each spin. The first spin click starts boat
 * animations for matching first-roll cells. Then doSpin spins after a short delay. When the rolls
 * stop, onRollsStopped chains shark, boat and chest steps through three last-animation listeners.
 * The last of these ends in spinOrExit, which adds the prize and either spins again or shows the
 * result board. The boat managers list and the bonus elements holder are shared state: the loader
 * builds the holder, createMainField swaps it into the game holder, and onShowResult swaps the
 * main holder back.
 */
package com.core.games.sharky;

import android.graphics.Color;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;
import com.core.games.sharky.controls.AnimationChain;
import com.core.games.sharky.server.SharkyBonusGameDataSource;
import com.core.games.sharky.util.ILastAnimationListener;
import com.core.games.sharky.util.ShipCoordinate;
import com.core.games.sharky.util.boat.BoatAnimationManager;
import com.core.games.sharky.util.boat.BoatAppAnimationAdapter;
import com.core.games.sharky.util.boat.BoatAppLastAnimationAdapter;
import com.core.games.sharky.util.chest.GetChestAnimationChainBuilder;
import com.core.games.sharky.util.shark.SharkAnimationAdapter;
import com.core.games.sharky.util.shark.SharkLastAnimationAdapter;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.xml.sax.Attributes;

/**
 * Free spins bonus game of Sharky: boats appear on the first roll, sharks break them and
 * winning chests are shown after every spin.
 */
public class SharkyBonusGame extends FreeSpinsBonusGame {

    /**
     * Names passed to getSpriteAnimation; the boat one is used for each boat appearance and the
     * shark one for each boat a shark breaks.
     */
    private static final String BOAT_APP_ANIM = "boat_app";
    private static final String SHARK_BREAKS_BOAT_ANIM = "shark_breaks_boat";

    /**
     * Music keys; loadMusic reads each from a file of the same name in the bonus folder, and
     * SharkyMainFieldListener plays and pauses the two spin ones.
     */
    public static final String BOAT_APP_SOUND = "boat-appearance-mp3";
    public static final String SHARK_BREAK_BOATS_SOUND = "shark_breaks_boat-mp3";
    public static final String SPIN_BACKGROUND_SOUND = "spin_background-mp3";
    public static final String SPIN_SOUND = "bonusroll-mp3";
    /**
     * Played once through playSingleEvent in onPrepare and not loaded by loadMusic.
     */
    private static final String INTRO_EVENT_SOUND = "bonus-intro";

    /**
     * Cell value that, when found under a boat after the rolls stop, makes runSharkAnimation break
     * that boat.
     */
    private static final int SHARK_IDX = 12;

    /**
     * Copy of the main game's elements taken in createMainField and put back into the game holder
     * in onShowResult.
     */
    private ElementsHolder mMainElementsHolder;
    /**
     * Built by the "elements" loader entry and filled by the "element" and "animation" entries; it
     * becomes the game holder's elements for the bonus.
     */
    private ElementsHolder mBonusElementsHolder;

    /**
     * Boats currently on the field: animated by runBoatAnimation each spin, pruned by removeBoats
     * and runSharkAnimation, and cleared by releaseResources. It is exposed through
     * getBoatAnimationManagers.
     */
    private List<BoatAnimationManager> mBoatAnimationManagers = new ArrayList<>();

    /**
     * Create MainField object. This method is overridden because we need to use different image holders
     * for MainField visual representation.
     * Also we need to update {@link GameHolder} object in order to prevent from use Elements and Animations from
     * main features.
     *
     * @param area is field area for an engine draw reference
     *
     * @return new MainField instance
     */
    @Override
    protected MainField createMainField(Area area) {
        // The copy must be taken before the swap below; otherwise the main holder would be lost
        // and onShowResult could not restore it.
        mMainElementsHolder = mGameHolder.getElementsHolder().copy();
        mGameHolder.setElementsHolder(mBonusElementsHolder);
        mGameHolder.updateAnimations(mActivity);
        return new MainField(mActivity, area.getWidth(), area.getHeight(), area, mGameHolder);
    }

    /**
     * Creates specified data source object for this bonus game
     *
     * @return data source
     */
    @Override
    protected SharkyBonusGameDataSource createDataSource() {
        return new SharkyBonusGameDataSource();
    }

    /**
     * This method is executed before the start of bonus game. It shows the welcome text,
     * plays the intro sound and loads the bonus music.
     */
    @Override
    protected void onPrepare() {
        super.onPrepare();
        // SharkyMainFieldListener plays the spin music and forwards onAllRollsStopped to
        // onRollsStopped, which starts the post-spin animation chain.
        mMainField.setOnMainFieldActionListener(new SharkyMainFieldListener(this));

        VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
        // Text placed at 120,80 on the welcome screen; for example, mSpinsPerBonus 10 reads "You
        // won 10 FreeGames".
        Text text = new Text(120, 80, mFont,
                MessageFormat.format("\tCongratulations\nYou won {0} FreeGames", mSpinsPerBonus),
                new TextOptions(HorizontalAlign.CENTER), vertexManager);
        mWelcomeScreen.attachChild(text);

        mActivity.getSoundHolder().playSingleEvent(INTRO_EVENT_SOUND);
        // Music must be loaded here, before the first roll, because the field listener starts
        // SPIN_BACKGROUND_SOUND and SPIN_SOUND when roll 0 starts.
        loadMusic();
    }

    /**
     * Called by spinOrExit after the prize is added and before the last-spin check; no work is
     * done here.
     */
    @Override
    protected void onSpin() {
        // nothing to do
    }

    /**
     * This method is executed in the final phase. It shows the "FEATURE WIN" board with the total win
     * and the count of played free games, then schedules closing of the bonus game.
     */
    @Override
    protected void onShowResult() {
        Sprite board = createAndShowImageForName("board");
        // mTotalWinScore holds the prizes summed by spinOrExit, and mSpinCount is shown as the
        // number of free games played.
        String msgTxt = MessageFormat.format("  FEATURE WIN\n    {0}\n\n     {1}\n  Free Games Played",
                StringUtil.formatMoney(mTotalWinScore, false), mSpinCount);
        Text msg = new Text(80, 40, mFont, msgTxt, new TextOptions(HorizontalAlign.CENTER),
                mActivity.getVertexBufferObjectManager());

        board.attachChild(msg);

        // Closing is only scheduled here; the holder swap and resource release below run at once,
        // not after the delay.
        scheduleClose(4f);

        // Puts the main elements back into the shared game holder so the main game stops using the
        // bonus elements.
        mGameHolder.setElementsHolder(mMainElementsHolder);

        // release resources
        releaseResources();
    }

    @Override
    protected IFont createFont() {
        // Size 18, red; this font is used for both the welcome and result texts.
        return mActivity.getComponentFactory().createFont(18, Color.RED, 1);
    }

    @Override
    public void reload(SlotActivity activity) {
        super.reload(activity);
        // After the base reload, the bonus element textures are reloaded with the new activity's
        // texture manager.
        mBonusElementsHolder.reload(activity.getTextureManager());
    }

    /**
     * This method is called after user click to spin button.
     */
    @Override
    public void onSpinClick() {
        // Only the first click does anything, because the flag then stays true; later spins are
        // started by spinOrExit instead.
        if(!mUserStartedBonus) {
            mOnGameListener.onStartPick();

            mUserStartedBonus = true;
            ComponentFactory.detachAndDisposeEntity(mBackgroundSprite);
            mBackgroundSprite = null;
            onUserStart();

            // The first spin begins only after the boat appearance chain ends, or at once if no
            // boats are found or an animation fails to load.
            runShipAnimation(new ILastAnimationListener() {
                @Override
                public void onAnimationFinished() {
                    doSpin();
                }
            });
        }
    }

    @Override
    protected void doSpin() {
        // One-shot 1.5-second timer (auto reset off); the spin starts only when it fires.
        registerUpdateHandler(new TimerHandler(1.5f, false, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler timerHandler) {
                final TimerHandler th = timerHandler;
                mActivity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fired timer is removed so it does not stay registered after its one
                        // use.
                        unregisterUpdateHandler(th);

                        // Old spin data is cleared before the field starts spinning; turnOnGame
                        // comes last, after the boats are animated and the message is set.
                        mDataSource.clear();
                        mMainField.startSpin();

                        runBoatAnimation();

                        // Shows mSpinCount + 1 of mTotalSpinCount; for example, mSpinCount 2 and
                        // total 10 give "Free spin 3 of 10".
                        mOnGameListener.setMessage(MessageFormat.format("Free spin {0} of {1}", mSpinCount + 1,
                                mTotalSpinCount));
                        mDataSource.turnOnGame();
                    }
                });
            }
        }));
    }

    @Override
    public void onRollsStopped() {
        // Runs on the update thread because the steps attach and remove scene entities.
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                // Boats whose roll index is past the last roll are dropped before sharks are
                // checked.
                removeBoats();

                // Listeners are built in reverse of run order: sharks run first, their end starts
                // the boat appearance, the boat end starts the chests, and the chest end reports
                // the prize.
                GetChestAnimationLastListener getChestAnimationLastListener = new GetChestAnimationLastListener();
                ShipAnimationLastListener shipAnimationLastListener = new ShipAnimationLastListener(getChestAnimationLastListener);
                SharkAnimationLastListener sharkAnimationLastListener = new SharkAnimationLastListener(shipAnimationLastListener);

                runSharkAnimation(sharkAnimationLastListener);
            }
        });
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> loaderList = super.getLoaderList();

        // Creates the bonus holder from the bonus/elements path and the main rolls count;
        // "element" and "animation" entries add to it, so they must come after this one.
        loaderList.add(new EntityLoaderHolder("elements", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                GameManager gameManager = GameManager.getInstance();
                mBonusElementsHolder = new ElementsHolder(gameManager.getCurrentPath("bonus/elements"), pAttributes,
                        mGameHolder.getRollsAreaHolder().getRollsCount());
            }
        }));

        loaderList.add(new EntityLoaderHolder("element", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                mBonusElementsHolder.addElement(pAttributes);
            }
        }));

        // The "animations" tag is accepted without any action.
        loaderList.add(new EntityLoaderHolder("animations", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
            }
        }));

        loaderList.add(new EntityLoaderHolder("animation", new IEntityLoader() {
            @Override
            public void onLoadEntity(String entityName, Attributes pAttributes) {
                mBonusElementsHolder.addAnimation(pAttributes);
            }
        }));

        return loaderList;
    }

    public GameHolder getGameHolder() {
        return mGameHolder;
    }

    public List<BoatAnimationManager> getBoatAnimationManagers() {
        return mBoatAnimationManagers;
    }

    @Override
    public FreeSpinDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void spinOrExit() {

        // The spin prize is fg scores sum plus free scores plus total prize; for example, 20 + 5 +
        // 10 adds 35 to mTotalWinScore.
        double fgScoresForWholeSpin = ((SharkyBonusGameDataSource) mDataSource).getFgScoresSum();

        double prize = fgScoresForWholeSpin + mDataSource.getFreeScores() + mDataSource.getTotalPrize();

        mTotalWinScore += prize;

        onSpin();

        // show result
        if (mDataSource.isLast()) {
            // On the last spin the end sound and result board follow; otherwise another delayed
            // spin starts.
            mActivity.getSoundHolder().playSingleEvent("endbonus");
            onShowResult();
        } else {
            doSpin();
        }
    }

    private void runBoatAnimation() {
        // Animates every tracked boat; this is called on each spin right after startSpin.
        for (BoatAnimationManager mBoatAnimationManager : mBoatAnimationManagers) {
            mBoatAnimationManager.animate();
        }
    }

    private void runShipAnimation(ILastAnimationListener lastAnimationListener) {
        // One chained animation is built per first-roll cell found. If none are found, or if an
        // animation fails to load, the listener is called at once so the flow continues.
        List<ShipCoordinate> shipCoordinates = findShipsCoordinate();

        if (!shipCoordinates.isEmpty()) {
            LogUtil.d(this, "Ships were found. Start ship animations.");

            AnimationChain animationChain = new AnimationChain();
            try {
                Iterator<ShipCoordinate> iterator = shipCoordinates.iterator();
                while(iterator.hasNext()) {
                    ShipCoordinate shipCoordinate = iterator.next();

                    // Only the last ship gets the adapter carrying the listener, so the listener
                    // fires once after the whole chain; for example, with three ships the first
                    // two get the plain adapter.
                    BoatAppAnimationAdapter adapter = iterator.hasNext()
                            ? new BoatAppAnimationAdapter(shipCoordinate, this)
                            : new BoatAppLastAnimationAdapter(shipCoordinate, this, lastAnimationListener);

                    // Each animation is placed at its ship coordinate and attached to the scene
                    // before it is chained.
                    SlotAnimation shipAnimation = createAnimation(getSpriteAnimation(BOAT_APP_ANIM), shipCoordinate);

                    attachChild(shipAnimation);
                    animationChain.add(shipAnimation, adapter);
                }
                // If an exception ends the loop, the attached animations are not started and the
                // listener is called directly instead.
                animationChain.animate();
            } catch (AnimationNotFoundException e) {
                LogUtil.e(this, "Animation was not found", e);
                lastAnimationListener.onAnimationFinished();
            } catch (IOException e) {
                LogUtil.e(this, "An I/O error occurred during animation creation", e);
                lastAnimationListener.onAnimationFinished();
            }

        } else {
            LogUtil.d(this, "New ships were not found. Execute listener for last animation.");

            lastAnimationListener.onAnimationFinished();
        }
    }

    private void runSharkAnimation(ILastAnimationListener lastAnimationListener) {
        List<Sprite> obsoleteSprites = new ArrayList<>();
        List<SlotAnimation> sharkAnimations = new ArrayList<>();
        try {

            // An iterator is used so that matched managers can be removed while scanning.
            Iterator<BoatAnimationManager> boatManagerIterator = mBoatAnimationManagers.iterator();
            while(boatManagerIterator.hasNext()) {
                BoatAnimationManager mBoatAnimationManager = boatManagerIterator.next();

                int rollIdx = mBoatAnimationManager.getRollIdx();
                int rowIdx = mBoatAnimationManager.getRowIdx();

                // A shark is matched when the stopped data at the boat's roll and row equals
                // SHARK_IDX.
                if (mDataSource.getData()[rollIdx][rowIdx] == SHARK_IDX) {

                    SlotAnimation sharkAnimation = createAnimation(
                            getSpriteAnimation(SHARK_BREAKS_BOAT_ANIM),
                            mBoatAnimationManager.getAnimationCoordinate()
                    );
                    sharkAnimations.add(sharkAnimation);
                    attachChild(sharkAnimation);


                    // The boat is hidden now, but its sprite is kept for the last shark adapter,
                    // which receives the list of obsolete sprites.
                    mBoatAnimationManager.getBoatAnimation().setVisible(false);
                    obsoleteSprites.add(mBoatAnimationManager.getBoatAnimation());
                    boatManagerIterator.remove();
                }

            }
        } catch (AnimationNotFoundException e) {
            // A failure ends the scan, but shark animations already built are still chained below.
            LogUtil.e(this, "Animation for shark was not found", e);
        } catch (IOException e) {
            LogUtil.e(this, "An I/O error occurred during animation 'shark' creation", e);
        }


        // With no shark matches, the listener runs right away so the boat appearance step still
        // follows.
        if (!sharkAnimations.isEmpty()) {

            AnimationChain chain = new AnimationChain();

            Iterator<SlotAnimation> sharkAnimationsIterator = sharkAnimations.iterator();
            while (sharkAnimationsIterator.hasNext()) {
                SlotAnimation sharkAnimation = sharkAnimationsIterator.next();
                // Same last-element rule as the ship chain: only the final shark gets the adapter
                // holding the listener and the obsolete sprites.
                chain.add(sharkAnimation,
                        sharkAnimationsIterator.hasNext()
                                ? new SharkAnimationAdapter(this)
                                : new SharkLastAnimationAdapter(this, lastAnimationListener, obsoleteSprites)
                );
            }

            chain.animate();

        } else {
            lastAnimationListener.onAnimationFinished();
        }
    }

    private void runGetChestAnimation(ILastAnimationListener lastAnimationListener) throws IOException, AnimationNotFoundException {
        int[] fgScores = ((SharkyBonusGameDataSource) mDataSource).getFgScores();

        // Chests are animated only when a non-empty fg scores array is returned; otherwise the
        // listener reports the prize at once.
        if (fgScores != null && fgScores.length != 0) {
            // The builder gets this game and the listener, and the chain it builds is started
            // immediately.
            GetChestAnimationChainBuilder animationChainBuilder = new GetChestAnimationChainBuilder(this, lastAnimationListener);
            AnimationChain chain = animationChainBuilder.buildChain();

            chain.animate();

        } else {
            LogUtil.d(this, "Winning chests were not found.");
            lastAnimationListener.onAnimationFinished();
        }
    }

    /**
     * Checks rows 0 to 2 of roll 0. For each cell holding element 9, y is the area top plus
     * (element height + margin) times the row; for example, top 50, height 100, margin 10 and row
     * 2 give 50 + 110 * 2 = 270.
     */
    private List<ShipCoordinate> findShipsCoordinate() {
        List<ShipCoordinate> coordinates = new ArrayList<>();

        RollsAreaHolder rollsAreaHolder = mGameHolder.getRollsAreaHolder();
        Coordinate rollsLeftTopCorner = rollsAreaHolder.getCoordinate();
        float yMargin = rollsAreaHolder.getYMargin();
        float elHeight = rollsAreaHolder.getElementDimensions().getHeight();

        for (int i = 0; i < 3; i++) {
            if (9 == mDataSource.getData()[0][i]) {
                float shipElY = rollsLeftTopCorner.getY() + (elHeight + yMargin) * i;
                coordinates.add(new ShipCoordinate(i, rollsLeftTopCorner.getX(), shipElY));
            }
        }

        return coordinates;
    }

    private void loadMusic() {
        // All four sounds are read from the bonus folder, using the key as the file name.
        String pathBonus = mGameHolder.getPath("bonus") + File.separator;
        mActivity.getSoundHolder().loadMusic(mActivity.getMusicManager(), BOAT_APP_SOUND,
                new File(pathBonus + BOAT_APP_SOUND));

        mActivity.getSoundHolder().loadMusic(mActivity.getMusicManager(), SHARK_BREAK_BOATS_SOUND,
                new File(pathBonus + SHARK_BREAK_BOATS_SOUND));

        mActivity.getSoundHolder().loadMusic(mActivity.getMusicManager(), SPIN_BACKGROUND_SOUND,
                new File(pathBonus + SPIN_BACKGROUND_SOUND));

        mActivity.getSoundHolder().loadMusic(mActivity.getMusicManager(), SPIN_SOUND,
                new File(pathBonus + SPIN_SOUND));
    }

    private void releaseResources() {
        // Music is released first, then the boats are removed on the update thread because that
        // changes the scene.
        getActivity().getSoundHolder().releaseAllMusicEvents();

        getActivity().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                for (BoatAnimationManager mBoatAnimationManager : mBoatAnimationManagers) {
                    mBoatAnimationManager.removeAnimation();
                }

                mBoatAnimationManagers.clear();
            }
        });
    }

    private void removeBoats() {
        Iterator<BoatAnimationManager> iterator = mBoatAnimationManagers.iterator();
        while(iterator.hasNext()) {
            BoatAnimationManager mBoatAnimationManager = iterator.next();

            // Keeps only boats with a roll index below the roll count; for example, with 5 rolls,
            // index 5 is removed and index 4 is kept.
            if (mBoatAnimationManager.getRollIdx() >= mGameHolder.getRollsAreaHolder().getRollsCount()) {
                mBoatAnimationManager.removeAnimation();
                iterator.remove();
            }
        }
    }

    /**
     * Last listener for chains of chests' animation.
     */
    private final class GetChestAnimationLastListener implements ILastAnimationListener {

        @Override
        public void onAnimationFinished() {
            // Same prize sum as spinOrExit, reported through onWin before any winning lines are
            // shown.
            double fgScoresForWholeSpin = ((SharkyBonusGameDataSource) mDataSource).getFgScoresSum();

            double prize = fgScoresForWholeSpin + mDataSource.getFreeScores() + mDataSource.getTotalPrize();
            mOnGameListener.onWin(prize);

            // When winning data exists, its elements are shown with 0.3f and spinOrExit is not
            // called here; when none exists, the next spin or the result follows directly.
            if (!mDataSource.getWinningData().isEmpty()) {
                mMainField.generateWinningElements(mDataSource.getWinningData());
                mMainField.showWinningData(0.3f, false);
            } else {
                spinOrExit();
            }
        }
    }

    /**
     * Last listener for shark animations chain.
     */
    private final class SharkAnimationLastListener implements ILastAnimationListener {

        private final ShipAnimationLastListener mListener;

        private SharkAnimationLastListener(ShipAnimationLastListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onAnimationFinished() {
            // Starts the boat appearance step with the ship listener, so the chests follow it.
            runShipAnimation(mListener);
        }
    }

    /**
     * Ship animation last listener
     */
    private final class ShipAnimationLastListener implements ILastAnimationListener {

        private final GetChestAnimationLastListener mListener;

        private ShipAnimationLastListener(GetChestAnimationLastListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onAnimationFinished() {
            try {
                // Errors in the chest setup still call the chest listener, so the prize is
                // reported and the round goes on.
                runGetChestAnimation(mListener);
            } catch (IOException e) {
                LogUtil.e(this, "An error occurred during logic for winning chests.", e);
                mListener.onAnimationFinished();
            } catch (AnimationNotFoundException e) {
                LogUtil.e(this, "An error occurred during logic for winning chests. Animation was not found.", e);
                mListener.onAnimationFinished();
            }
        }
    }

}
