/*
 * Runs one locally loaded slot game as an Android activity, from loading its sounds and reels to
 * spins, win display, the double game and bonus games. loadAssets builds the data source, the main
 * field and the button panels in a fixed order, and it restores the last reel grid and bet from
 * SharedPreferences. A spin goes from onSpinClick through startSpinWithCheck and startSpin to the
 * data source request. Its result returns through the onReady callback and then drives the main
 * field's listener callbacks. Every change of GameState passes through setState, which enables
 * buttons, settles the balance and re-arms the autoplay timer. Double and bonus games are shown on
 * top of the field and report back through two OnGameListener instances that return the activity
 * to a normal or win state.
 */
package com.core.engine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.core.R;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.buttons.TextButtonSprite;
import com.core.engine.controls.field.MainField;
import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.engine.controls.shaders.VerticalBlurShaderProgram;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.entities.ElementHolder;
import com.core.engine.loader.entities.RollHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.scenes.InfoScene;
import com.core.engine.scenes.SimplePopupScene;
import com.core.engine.scenes.WaitScene;
import com.core.engine.scenes.real.RealBonusPlayedScene;
import com.core.engine.scenes.real.RealPopupsFactory;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.entity.BaseUserLevel;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.BetsList;
import com.core.engine.utils.ClassUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SceneType;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.analytics.EventTracker;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.garage.data.GarageDataSource;
import com.core.games.interfaces.ISpecialSymbolHandler;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnGameListener;
import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.Game;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.doubles.DoubleGame;
import com.core.games.shared.enums.GameState;

import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.json.JSONException;

/**
 * Activity for a single slot game; it also listens for session money changes so a bankrupt
 * fun-version game can re-adjust its bet once money arrives.
 */
@SuppressWarnings("StaticMethodOnlyUsedInOneClass")
public class SlotActivity extends LoadingActivity implements SessionData.MoneyChangeListener {
    /**
     * Sound keys come in pairs: an event name that code plays and a sound name it is registered
     * under, both bound to one file in loadSounds.
     */
    public static final String SOUND_EVENT_IDLE = "eventEventIdle";
    public static final String SOUND_IDLE = "soundIdle";
	public static final String SOUND_EVENT_CARD = "eventCard";
	public static final String SOUND_CARD = "soundCard";
	public static final String SOUND_EVENT_DOUBLE = "eventDouble";
	public static final String SOUND_DOUBLE = "soundDouble";
	public static final String SOUND_EVENT_SCATTER = "eventScatter";
	public static final String SOUND_SCATTER = "soundScatter";
	public static final String SOUND_EVENT_ADD_WIN = "eventAddWin";
    public static final String SOUND_ADD_WIN = "soundAddWin";
    public static final String SOUND_EVENT_RING = "eventRing";
    public static final String SOUND_RING = "soundRing";
    public static final String SOUND_EVENT_BET_LINE = "eventBetLine";
	public static final String SOUND_BET_LINE = "soundBetLine";
	/**
	 * Format for per-reel sound events, filled with a reel sound index, so index 2 gives
	 * "eventReel2"; loadAssets registers them and playReelSound and stopReelSound build the same
	 * names.
	 */
	private static final String SOUND_EVENT_REEL = "eventReel%d";
	private static final String SOUND_REEL = "soundReel%d";
	public static final String SOUND_EVENT_LINE_1 = "eventLine1";
	public static final String SOUND_LINE_1 = "soundLine1";
	public static final String SOUND_EVENT_LINE_3 = "eventLine3";
	public static final String SOUND_LINE_3 = "soundLine3";
	public static final String SOUND_EVENT_LINE_5 = "eventLine5";
	public static final String SOUND_LINE_5 = "soundLine5";
	public static final String SOUND_EVENT_LINE_7 = "eventLine7";
	public static final String SOUND_LINE_7 = "soundLine7";
	public static final String SOUND_EVENT_LINE_9 = "eventLine9";
	public static final String SOUND_LINE_9 = "soundLine9";
	public static final String SOUND_EVENT_STOP_WHEEL = "eventStopWheel";
	public static final String SOUND_STOP_WHEEL = "soundStopWheel";
	public static final String SOUND_EVENT_WIN_LINE = "eventWinLine";
	public static final String SOUND_WIN_LINE = "soundWinLine";
	public static final String SOUND_EVENT_START_BONUS = "eventStartBonus";
	public static final String SOUND_START_BONUS = "soundStartBonus";
	public static final String SOUND_EVENT_WIN_DOUBLE = "eventWinDouble";
	public static final String SOUND_WIN_DOUBLE = "soundWinDouble";
	public static final String SOUND_EVENT_HELP = "info_open";

    /**
     * Fun and real currencies keep separate saved line counts and bets per line, so switching
     * currency does not carry one currency's bet into the other.
     */
    private static final String SETTINGS_LINES_COUNT = "linesCount";
    private static final String SETTINGS_LINES_COUNT_REAL = "linesCountReal";
    private static final String SETTINGS_BET_PER_LINE = "betPerLine";
    private static final String SETTINGS_BET_PER_LINE_REAL = "betPerLineReal";

	/**
	 * Both autoplay keys hold the same string, and registration passes the event constant for both
	 * arguments.
	 */
	public static final String SOUND_EVENT_AUTOPLAY_ON = "autoplaystart";
	public static final String SOUND_AUTOPLAY_ON = "autoplaystart";
    public static final String SOUND_EVENT_AUTOPLAY_OFF = "autoplaystop";
    public static final String SOUND_AUTOPLAY_OFF = "autoplaystop";

    public static final String SOUND_AFTER_WIN_TIC = "soundAfterWinTic";

    /**
     * Registered in loadSounds with the same string as event and sound name, bound to the
     * win-small and win-medium files.
     */
    public static final String SECRET_ELIXIR_WIN_SMALL = "SECRET_ELIXIR_WIN_SMALL";
    public static final String SECRET_ELIXIR_WIN_MEDIUM = "SECRET_ELIXIR_WIN_MEDIUM";

    public static final float START_LINE_RATE = 0.3f;

    /**
     * Remembers the game id under "lastPlayedGame" in the "SlotEngine" preferences and then starts
     * this activity with the id as the "id" extra that onCreateScene reads.
     * FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing instance in the
     * task, which restartActivity relies on to relaunch the slot.
     */
    public static void show(Context context, String id) {
        LogUtil.d(context, MessageFormat.format("Launching game [{0}]...", id));
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences("SlotEngine", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastPlayedGame", id);
        // apply() writes the preference asynchronously, so the launch does not wait for disk.
        editor.apply();

        Intent intent = new Intent(context, SlotActivity.class);
        intent.putExtra("id", id);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Experience gained per unit of total bet in startSpin; a total bet of 45 previews 45 * 30 =
     * 1350 extra experience on the top bar.
     */
    private static final double EXP_SPIN_MULTIPLIER = 30.0;

    /**
     * restartActivity clears this before relaunching with the same id, so onDestroy of the old
     * instance does not call unload on the holder that GameManager hands to the new one for that
     * id.
     */
    private boolean mShouldUnload = true;
    private GameHolder mGameHolder;
    private MainField mMainField;
    private InfoDisplaySprite mBetInfo;
    private InfoDisplaySprite mWinInfo;
    private InfoDisplaySprite mMessageInfo;
    private ButtonSprite mSpinButton;
    private TextButtonSprite mLineButton;
    private TextButtonSprite mBetButton;
    private TextButtonSprite mMaxBetButton;
    private Checkbox mAutoPlayButton;
    private ButtonSprite mDoubleButton;
    private AnimatedSprite mDoubleButtonAnimated;
    private Sprite mBottomBackground;
    private Sprite mButtonsBackground;
    private TextButtonSprite mInfoButton;

    /**
     * Game used by the double button; stays null when the holder's double game class cannot be
     * instantiated, and every use checks that.
     */
    private DoubleGame mDoubleGame;
    /**
     * mDoubleStartPrize is the total prize when the double game opens, and mDoubleWinPrize the
     * amount currently at stake; onLose sets it to 0 and onWin to the game's total.
     */
    private double mDoubleWinPrize;
    private double mDoubleStartPrize;
    /**
     * Current state; change it only through setState so that buttons, balance and info panels
     * follow.
     */
    private GameState mState = GameState.None;

    /**
     * mBonusWinPrize is the latest single bonus win, mBonusWinPrizeTotal the sum of onWin amounts,
     * and mInitBonusWinPrizeTotal the amount from onPrepareBonus; the total-win panel shows the
     * last two added together.
     */
    private double mBonusWinPrize, mBonusWinPrizeTotal, mInitBonusWinPrizeTotal;

    /**
     * While true, setState leaves the buttons as setAutoPlay set them, and the autoplay timer
     * keeps spinning.
     */
    private boolean mIsAutoPlay = false;

    /**
     * Bonus games keyed by the holder keyword; startBonusGame looks them up with the keyword of a
     * Bonus winning entry.
     */
    private final Map<String, BonusGame> mBonusGames = new HashMap<>();
    private BonusGame mCurrentBonusGame;

    private ISlotsDataSource mDataSource;

    /**
     * Index of the reel sound now looping, kept so stopReelSound stops the same event that
     * playReelSound started.
     */
    private int mCurrentReelIndex = 1;

    private BetsList mBetsList = new BetsList(10);
    private SharedPreferences mSlotPreferences;
    private boolean mShowNotEnoughPopup = true;

    /**
     * False until loadAssets finishes; onBackPressed ignores the back key until then.
     */
    private boolean mSlotLoaded;

    public DoubleGame getDoubleGame() {
        return mDoubleGame;
    }

    /**
     * Resolves the game holder from the intent's "id" before the base class builds the scene, and
     * fails fast for a holder whose state is not Local.
     */
    @Override
    protected Scene onCreateScene() {
        String id = getIntent().getStringExtra("id");
        mGameHolder = GameManager.getInstance().getHolder(id);
        if (!mGameHolder.getState().equals(GameHolder.State.Local)) {
            throw new RuntimeException(MessageFormat.format(
                    "Game holder [{0}] is not local game holder!", mGameHolder.getId()));
        }
        return super.onCreateScene();
    }

    @Override
	public void onCreateResources() {
		super.onCreateResources();

		// Loads the vertical blur shader program into the engine's shader manager.
		getShaderProgramManager().loadShaderProgram(VerticalBlurShaderProgram.getInstance(this));
	}
	
	@Override
	protected void loadSounds(SoundManager soundManager) {
		super.loadSounds(soundManager);
		
		final String path = mGameHolder.getPath("sound");
		mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_ADD_WIN, SOUND_ADD_WIN, path + "addwin-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_BET_LINE, SOUND_BET_LINE, path + "betline-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_CARD, SOUND_CARD, path + "card-mp3");
		mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_LINE_1, SOUND_LINE_1, path + "line1-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_LINE_3, SOUND_LINE_3, path + "line3-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_LINE_5, SOUND_LINE_5, path + "line5-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_LINE_7, SOUND_LINE_7, path + "line7-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_LINE_9, SOUND_LINE_9, path + "line9-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_STOP_WHEEL, SOUND_STOP_WHEEL, path + "stopwheel-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_WIN_LINE, SOUND_WIN_LINE, path + "winline-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_START_BONUS, SOUND_START_BONUS, path + "startbonus-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_WIN_DOUBLE, SOUND_WIN_DOUBLE, path + "doublewin-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_IDLE, SOUND_IDLE, path + "idle-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_DOUBLE, SOUND_DOUBLE, path + "double-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_SCATTER, SOUND_SCATTER, path + "scatter-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_RING, SOUND_RING, path + "ring-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_AUTOPLAY_ON, SOUND_EVENT_AUTOPLAY_ON,
                path + "autoplaystart-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SOUND_EVENT_AUTOPLAY_OFF, SOUND_EVENT_AUTOPLAY_OFF,
                path + "autoplaystop-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SECRET_ELIXIR_WIN_SMALL, SECRET_ELIXIR_WIN_SMALL,
                path + "win-small-mp3");
        mSoundHolder.registerSoundForEvent(
                soundManager, SECRET_ELIXIR_WIN_MEDIUM, SECRET_ELIXIR_WIN_MEDIUM,
                path + "win-medium-mp3");
	}

    /**
     * Restores the last reel grid that the spin callback saved under "data" in the per-game
     * preferences. The string is parsed into rollsCount * elementsPerRoll integers and laid out by
     * roll, so with 5 rolls of 3 elements the first three values fill roll 0. Without a saved
     * string the result is null; a parse error is logged and whatever data holds then is returned.
     * mSlotPreferences must be set first, which loadAssets does.
     */
    public Integer[][] loadData() {
        @SuppressWarnings("MismatchedReadAndWriteOfArray") Integer[][] data = null;
        final String lastState = mSlotPreferences.getString("data", null);
        if (lastState != null) {
            int[] dimensions = new int[2];
            RollsAreaHolder rollsAreaHolder = mGameHolder.getRollsAreaHolder();
            try {
                List<Integer> elements = StringUtil.parseIntArray(
                        lastState, rollsAreaHolder.getRollsCount() *
                        rollsAreaHolder.getElementsPerRoll());
                dimensions[0] = rollsAreaHolder.getRollsCount();
                dimensions[1] = rollsAreaHolder.getElementsPerRoll();
                // Array.newInstance with the two sizes builds an
                // Integer[rollsCount][elementsPerRoll] array.
                data = (Integer[][]) Array.newInstance(Integer.class, dimensions);
                for (int i = 0; i < rollsAreaHolder.getRollsCount(); ++i) {
                    for (int j = 0; j < rollsAreaHolder.getElementsPerRoll(); ++j) {
                        // Takes values from the front of the list, so their order in the saved
                        // string is the fill order.
                        data[i][j] = elements.get(0);
                        elements.remove(0);
                    }
                }
            } catch (Exception e) {
                LogUtil.w(this, e);
            }
        }

        return data;
    }

    /**
     * Builds the whole slot in an order the later steps depend on. Preferences come first because
     * loadData reads them, and the data source is created and reset before initScene because
     * MainField is filled from its data. The state and bet are set after the scene exists, because
     * setState and setBetInfo touch the buttons and the field. Progress runs from 0 to 1000, with
     * steps of 100 reported along the way.
     */
    @Override
    public void loadAssets(final IProgressCallback progressCallback) {
        mSlotLoaded = false;
        mSlotPreferences = getSharedPreferences(mGameHolder.getId(), Context.MODE_PRIVATE);

        progressCallback.onStart(0, 1000);
        GameManager.getInstance().setCurrentHolder(mGameHolder.getId(), this, progressCallback);

        String className = mGameHolder.getDataSourceClassName();
        // The data source class name comes from the holder and is created by reflection; without
        // an instance the game cannot run, so loading stops with an exception.
        mDataSource = (ISlotsDataSource) ClassUtil.createObject(className, ISlotsDataSource.class);
        if (mDataSource == null) {
            throw new IllegalStateException(MessageFormat.format(
                    "Unable to instantiate data source {0}", className));
        }
        // Resets with the restored grid, so the first screen shows the reels of the last spin, or
        // whatever the data source does with a null grid.
        mDataSource.reset(mGameHolder, loadData());
        mDataSource.setBalance(SessionData.getInstance().getMoney());
        // onReady saves the new grid string so the next launch can restore it, then fills the
        // field, which starts the roll-stop callbacks. onFail turns autoplay off before the field
        // reports the error, so the timer does not spin again.
        mDataSource.setOnSlotsSpinResultCallback(new OnServerResponseListener() {
            @Override
            public void onReady() {
                final SharedPreferences.Editor editor = mSlotPreferences.edit();
                editor.putString(
                        "data", mDataSource.getSpinResponse()
                                .getElementsString());
                editor.apply();

                mMainField.fill(mDataSource.getData());
            }

            @Override
            public void onFail(Throwable throwable) {
                if (mIsAutoPlay) {
                    setAutoPlay(false);
                }
                mMainField.onFail(mDataSource, throwable);
            }
        });
        // The same data source instance is shared with the holder and the session; onDestroy
        // removes it from the session again.
        mGameHolder.setDataSource(mDataSource);
        final SessionData session = SessionData.getInstance();
        session.setDataSource(mDataSource);

        createBackground(R.drawable.background);

        mTopBar = mFactory.createTopBar();
        progressCallback.onStep(100, "Created background and top bar");

        initScene();
        progressCallback.onStep(100, "Created the whole scene");

        mScene.setTouchAreaBindingOnActionDownEnabled(true);

        final boolean isFunCurrency = session.isFunCurrency();
        final int linesNumber = mGameHolder.getLinesHolder().getCount();
        // The saved bet per line is rounded to two decimals, and 0 means nothing was saved. Then
        // the fun currency takes the data source default in USD and 20 otherwise, and the real
        // currency takes the data source default.
        float betPerLineValue = mPreferences.getFloat(
                isFunCurrency ? SETTINGS_BET_PER_LINE : SETTINGS_BET_PER_LINE_REAL, 0.0f);
        double betPerLine = NumberUtil.roundFloat(betPerLineValue, 2);
        if (NumberUtil.equals(betPerLine, 0d)) {
            if (isFunCurrency) {
                final boolean isCurrencyUSD = session.isUSD();
                if (isCurrencyUSD) {
                    betPerLine = mDataSource.getDefaultBet();
                } else {
                    betPerLine = 20;
                }
            } else {
                betPerLine = mDataSource.getDefaultBet();
            }
        }
        LogUtil.d(this, MessageFormat.format("Bet: {0} ({1}), lines: {2}",
                betPerLine, betPerLineValue, linesNumber));
        // Entering Normal clears the data source's last result and sets up the buttons and panels
        // for a fresh bet.
        setState(GameState.Normal);

        if (!isFunCurrency) {
            mDataSource.setBetPerLine(betPerLine);
        } else {
            // A fun-currency bet per line below 1 is raised to 1; a saved 0.5 becomes 1, while a
            // real-currency bet is kept as it is.
            mDataSource.setBetPerLine(betPerLine > 1d ? betPerLine : 1d);
        }
        mDataSource.setLinesNumber(linesNumber);
        // Lets the data source reconcile lines and bet, then setBetInfo applies the result to the
        // button, the field and the preferences without a sound.
        ISlotsDataSource.BetInfo betInfo = mDataSource.adjustLinesNumberAndBetPerLine();
        setBetInfo(betInfo, false);

        // The double game is optional; when its class cannot be created, mDoubleGame stays null
        // and the double button does nothing.
        final Object doubleGame = ClassUtil.createObject(
                mGameHolder.getDoubleGameClass(), DoubleGame.class);
        if (doubleGame != null) {
            mDoubleGame = (DoubleGame) doubleGame;
            mDoubleGame.load(this);
        }

        // Each bonus holder whose class can be created is loaded, stored under its keyword, and
        // gets its sound registered under the sound name itself.
        for (GameHolder.BonusHolder holder : mGameHolder.getBonuses()) {
            final Object object = ClassUtil.createObject(
                    holder.getGameClass(), BonusGame.class);
            if (object != null) {
                BonusGame game = (BonusGame) object;
                game.setKeyword(holder.getKeyword());
                game.load(this);
                mBonusGames.put(holder.getKeyword(), game);
                mSoundHolder.registerSoundForEvent(
                        getSoundManager(), holder.getSound(), holder.getSound(),
                        mGameHolder.getPath("sound") + holder.getSound());
                LogUtil.d(this, MessageFormat.format(
                        "Created bonus game: {0}, keyword: {1}", game, holder.getKeyword()));
            }
        }
        progressCallback.onStep(100, "Loaded double and bonus games");

        // Rolls with no holder are skipped here, and onRollStopped checks for null the same way
        // before playing scatter or trigger sounds.
        for (RollHolder holder : mGameHolder.getRollsAreaHolder().getRolls()) {
            if (holder != null) {
                final String sound = holder.getScatterSound();
                mSoundHolder.registerSoundForEvent(
                        getSoundManager(), sound, sound,
                        mGameHolder.getPath("sound") + sound);
                mSoundHolder.registerSoundForEvent(
                        getSoundManager(), holder.getTriggerSound(), holder.getTriggerSound(),
                        mGameHolder.getPath("sound") + holder.getTriggerSound());
            }
        }
        // Registers each element's win sound under its own name, for playWinSound to play.
        for (int i = 0; i < mGameHolder.getElementsCount(); ++i) {
            final String sound = mGameHolder.getElementsHolder().getElement(i).getWinSound();
            mSoundHolder.registerSoundForEvent(
                    getSoundManager(), sound, sound,
                    mGameHolder.getPath("sound") + sound);
        }

        // Registers one looping reel sound per sound index. With a single sound the file is
        // "reel-mp3"; with three they are "reel0-mp3" to "reel2-mp3", under events "eventReel0" to
        // "eventReel2".
        for (int i = 0; i < mGameHolder.getRollsAreaHolder().getSoundCount(); ++i) {
            final String soundEvent = String.format(SOUND_EVENT_REEL, i);
            final String sound = String.format(SOUND_REEL, i);
            String name;
            if (mGameHolder.getRollsAreaHolder().getSoundCount() == 1) {
                name = "reel-mp3";
            } else {
                name = String.format("reel%d-mp3", i);
            }
            mSoundHolder.registerSoundForEvent(
                    getSoundManager(), soundEvent, sound,
                    mGameHolder.getPath("sound") + name);
        }

        progressCallback.onFinish("Finished loading slot");
        mShowNotEnoughPopup = true;
        // Restores the recent bets list from the activity preferences; startSpin appends to it in
        // the fun version.
        mBetsList.loadLastBets(mPreferences);

        mSlotLoaded = true;
    }

    @Override
	protected int getClosingResId() {
		return R.drawable.wait_closing;
	}

	@Override
	protected void onLoadComplete() {}

	@Override
	protected void onStart() {
		super.onStart();
		SessionData.getInstance().setCurrentScene(SceneType.Slot);
		EventTracker.start(this);
	}

    @Override
    protected synchronized void onResume() {
        super.onResume();
        SessionData.getInstance().addMoneyChangeListener(this);
        EventTracker.logMatSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionData.getInstance().removeMoneyChangeListener(this);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
	}

    @SuppressWarnings("ConstantConditions")
    @Override
	public void onBackPressed() {
        if (mSlotLoaded) {
            if (mScene != null && mScene.hasChildScene()) {
                if (InfoScene.class.isAssignableFrom(mScene.getChildScene().getClass())) {
                    mScene.getChildScene().back();
                    return;
                } else if (AbstractChildScene.class.isAssignableFrom(
                        mScene.getChildScene().getClass()) && !WaitScene.class.isAssignableFrom(
                        mScene.getChildScene().getClass())) {
                    mScene.getChildScene().back();
                    return;
                }
            }

            if (mDoubleGame != null && mDoubleGame.isShown()) {
                onSpinClick();
            } else {
                if (mAssetTaskLoader != null && AsyncTask.Status.RUNNING.equals(
                        mAssetTaskLoader.getStatus())) {
                    mAssetTaskLoader.cancel(true);
                }
                close();
            }
        }
	}

    @Override
    protected void onDestroy() {
        if (mShouldUnload && mGameHolder != null) {
            mGameHolder.unload();
        }
        SessionData.getInstance().setDataSource(null);
        LogUtil.d(this, "Reset garage key count");
        GarageDataSource.resetKeyCount();
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (mPreferences.equals(sharedPreferences)) {
            if (key.equals("autoplay")) {
                runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sharedPreferences.getBoolean(key, true)) {
                            mButtonsBackground.attachChild(mAutoPlayButton);
                        } else {
                            if (mIsAutoPlay) {
                                setAutoPlay(false);
                            }
                            mAutoPlayButton.detachSelf();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected IEntity createBackground() {
        IEntity background;
        if (SessionData.getInstance().isFunVersion()) {
            final TextureHolder loadingBackground = mGameHolder.getLoadingBackground();
            if (loadingBackground != null) {
                loadingBackground.reload(getTextureManager());
                background = loadingBackground.getSprite(
                        new Dimensions(mCamera.getWidth(), mCamera.getHeight()),
                        getVertexBufferObjectManager());
                mGameHolder.attachLoadingAnimations(this, background);
            } else {
                background = super.createBackground();
            }
        } else {
            background = mFactory.createSprite(R.drawable.slot_loader_background);
            mGameHolder.attachLoadingAnimations(this, background);
        }
        return background;
    }

    @Override
    protected Coordinate getLinesCoordinate() {
        Coordinate coordinate = mGameHolder.getLoadingLinesCoordinate();
        if (coordinate == null) {
            coordinate = super.getLinesCoordinate();
        }
        return coordinate;
    }

    /**
     * Hides any bonus or double game and resets the data source with the current grid. The lines
     * and bet per line are saved first and set again after the reset, then re-adjusted and shown.
     * With restartSpin true a checked spin follows.
     */
    public void reset(boolean restartSpin) {
		if (mCurrentBonusGame != null && mCurrentBonusGame.isShown()) {
			mCurrentBonusGame.hide();
		}
		if (mDoubleGame != null && mDoubleGame.isShown()) {
			mDoubleGame.hide();
		}
		
		int linesNumber = mDataSource.getLinesNumber();
		double betPerLine = mDataSource.getBetPerLine();
		mDataSource.reset(mGameHolder, mDataSource.getData());
		mDataSource.setLinesNumber(linesNumber);
		mDataSource.setBetPerLine(betPerLine);
        ISlotsDataSource.BetInfo betInfo = mDataSource.adjustLinesNumberAndBetPerLine();
        setBetInfo(betInfo, false);

        if (restartSpin) {
        	startSpinWithCheck();
        }
	}
	
	/**
	 * Starts the bonus game for a keyword after a 5 second one-shot timer, leaving time for the
	 * bonus sound and animation. Inside the timer, work moves to the update thread: bonus prizes
	 * are zeroed, the Bonus state is entered, the field stops taking touches and the game is
	 * shown. A free spins bonus gets its first spin at once. A missing or already shown game is
	 * only logged.
	 */
	private void startBonusGame(String keyword) {
        final BonusGame bonusGame = mBonusGames.get(keyword);
        if (bonusGame != null && !bonusGame.isShown()) {
            mCurrentBonusGame = bonusGame;
            mCurrentBonusGame.reset();
            mScene.registerUpdateHandler(new TimerHandler(5f, false, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler timerHandler) {
                    runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            mBonusWinPrize = mBonusWinPrizeTotal = mInitBonusWinPrizeTotal = 0.0d;
                            setState(GameState.Bonus);
                            mMainField.unregisterTouchAreas(mScene);
                            mCurrentBonusGame.show(
                                    mScene, mMainField, mDataSource, SlotActivity.this,
                                    mBonusGameListener);
                            if (mCurrentBonusGame instanceof FreeSpinsBonusGame) {
                                // The free spins game spins right away, and the spin button is
                                // disabled until the bonus game turns it on again through
                                // setState.
                                mCurrentBonusGame.onSpinClick();
                                mSpinButton.setEnabled(false);
                            }
                        }
                    });
                    // The timer removes itself so that it fires just once.
                    mScene.unregisterUpdateHandler(timerHandler);
                }
            }));
        } else {
            LogUtil.w(this, MessageFormat.format(
                    "Bonus game for keyword ''{0}'' not found or already shown!", keyword));
        }
    }

	public MainField getMainField() {
		return mMainField;
	}

    public GameHolder getGameHolder() {
        return mGameHolder;
    }
	
	public Sprite getBottomBackground() {
		return mBottomBackground;
	}

    /**
     * Picks the reel sound to loop for this spin: index 0 with one sound, otherwise a random index
     * from 0 to soundCount - 1. The index is kept for stopReelSound.
     */
    public void playReelSound() {
        if (mGameHolder.getRollsAreaHolder().getSoundCount() == 1) {
            mCurrentReelIndex = 0;
        } else {
            Random random = new Random();
            mCurrentReelIndex = random.nextInt(mGameHolder.getRollsAreaHolder()
                    .getSoundCount());
        }
        String soundEvent = String.format(SOUND_EVENT_REEL, mCurrentReelIndex);
        mSoundHolder.playSingleEvent(soundEvent, true);
    }

    public void stopReelSound() {
        String soundEvent = String.format(SOUND_EVENT_REEL, mCurrentReelIndex);
        mSoundHolder.stopEvent(soundEvent);
    }

    /**
     * Lays out the right-hand panel with autoplay, spin and double, and the bottom panel with bet,
     * lines, max bet, info and three info boxes. Then it builds the main field in the space left
     * over and attaches everything to the scene. Positions are pixel offsets, such as the 8 px
     * overlap of the panels with the top bar.
     */
    private void initScene() {
        ITextureRegion textureRegion = mFactory.createTexture(R.drawable.btn_right_bkg);
        mButtonsBackground = new Sprite(
                0, mTopBar.getHeight() - 8.0f, textureRegion, getVertexBufferObjectManager());
        PositionUtil.alignInsideWidth(
                mButtonsBackground, mCamera.getWidth(), HorizontalAlignment.Right);
        mAutoPlayButton = mFactory.createCheckbox(
                mScene, mButtonsBackground, "", new int[] {1, 3}, R.drawable.button_autoplay,
                HorizontalAlignment.Center, 0.0f, VerticalAlignment.Top, 0.0f,
                new Checkbox.OnClickListener() {
                    @Override
                    public void onClick(Checkbox buttonSprite) {
                        setAutoPlay(!mIsAutoPlay);
                    }
                });
        PositionUtil.alignInsideHeight(
                mAutoPlayButton, mButtonsBackground.getHeight(), VerticalAlignment.Top, 10.0f);
        // The autoplay button is created and then detached if the "autoplay" preference is false;
        // onSharedPreferenceChanged attaches it again later.
        if (!mPreferences.getBoolean("autoplay", true)) {
            mAutoPlayButton.detachSelf();
        }
        mSpinButton = mFactory.createButton(
                mScene, mButtonsBackground, new int[] {1, 3}, R.drawable.button_spin,
                HorizontalAlignment.Center, 0.0f, VerticalAlignment.Bottom, 30.0f,
                new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX,
                                        float touchAreaLocalY) {
                        onSpinClick();
                    }
                });
        mDoubleButton = mFactory.createButton(
                mScene, mButtonsBackground, new int[] {1, 3}, R.drawable.button_double,
                new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX,
                                        float touchAreaLocalY) {
                        // Enters the double game with the current total prize as both start and
                        // stake. The field stops taking touches and is cleared while the double
                        // game covers it. setState(Double) runs again after reset so the info
                        // panels show the new prize values.
                        if (mDoubleGame != null && !mDoubleGame.isShown()) {
                            setState(GameState.Double);
                            mMainField.unregisterTouchAreas(mScene);
                            mMainField.clear();
                            if (mDoubleGame != null) {
                                mDoubleGame.reset();
                                mDoubleWinPrize = mDoubleStartPrize = mDataSource.getTotalPrize();
                                setState(GameState.Double);
                                mDoubleGame.show(mScene, mMainField, mDataSource, SlotActivity.this,
                                        mDoubleGameListener);
                            }
                        }
                    }
                });
        PositionUtil.alignOutsideVertical(
                mDoubleButton, mSpinButton, VerticalAlignment.Top, 12.0f);
        PositionUtil.alignOutsideHorizontal(
                mDoubleButton, mSpinButton, HorizontalAlignment.Center);
        ITiledTextureRegion region = mFactory.createTiledTexture(
                new int[] {1, 2}, R.drawable.button_double_anim);
        mDoubleButtonAnimated = new AnimatedSprite(0, 0, region, getVertexBufferObjectManager());
        // Animation frame duration in milliseconds; the overlay is shown only in the Win state by
        // setState.
        mDoubleButtonAnimated.animate(500L);
        mDoubleButton.attachChild(mDoubleButtonAnimated);
        PositionUtil.alignWithParent(
                mDoubleButtonAnimated, HorizontalAlignment.Left, VerticalAlignment.Top);
        textureRegion = mFactory.createTexture(R.drawable.btn_bottom_bkg);
        mBottomBackground = new Sprite(
                0, 0, textureRegion, getVertexBufferObjectManager());
        // The bottom panel is aligned to the bottom of a 480 px tall area.
        PositionUtil.alignInsideHeight(
                mBottomBackground, 480.0f, VerticalAlignment.Bottom);
        region = mFactory.createTiledTexture(new int[]{1, 3}, R.drawable.button_gray);
        mBetButton = mFactory.createTextButton(
                mScene, mBottomBackground, "", region, new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(final ButtonSprite buttonSprite, final float touchAreaLocalX,
                                        final float touchAreaLocalY) {
                        // Cycles to the next bet per line. The line-1 sound plays here, and
                        // setBetInfo is called without sound so it does not play a second one.
                        ISlotsDataSource.BetInfo betInfo = mDataSource.getNextBetPerLine();
                        mSoundHolder.playEvent(SOUND_EVENT_LINE_1);
                        setBetInfo(betInfo, false);
                    }
                });
        PositionUtil.alignInsideHorizontal(
                mBetButton, mBottomBackground, HorizontalAlignment.Left);
        PositionUtil.alignInsideHeight(
                mBetButton, mBottomBackground.getHeightScaled(), VerticalAlignment.Bottom);
        mLineButton = mFactory.createTextButton(
                mScene, mBottomBackground, "", region, new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX,
                                        float touchAreaLocalY) {
                        // The first tap only shows the lines when they are hidden; later taps
                        // cycle the line count and play the matching line sound.
                        if (mMainField.areLinesShown()) {
                            ISlotsDataSource.BetInfo betInfo = mDataSource.getNextLinesNumber();
                            setBetInfo(betInfo, true);
                        } else {
                            mMainField.setLinesVisible(true);
                        }
                    }
                });
        PositionUtil.alignOutside(
                mLineButton, mBetButton, HorizontalAlignment.Right, VerticalAlignment.Middle);
        mMaxBetButton = mFactory.createTextButton(
                mScene, mBottomBackground, "", new int[] {1, 3}, R.drawable.button_betmax,
                new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX,
                                        float touchAreaLocalY) {
                        // Sets the maximum lines and bet, then spins at once, like pressing spin.
                        ISlotsDataSource.BetInfo betInfo =
                                mDataSource.getMaxLinesNumberAndBetPerLine();
                        setBetInfo(betInfo, true);
                        onSpinClick();
                    }
                });
        PositionUtil.alignOutside(
                mMaxBetButton, mLineButton, HorizontalAlignment.Right, VerticalAlignment.Middle);
        mInfoButton = mFactory.createTextButton(
                mScene, mBottomBackground, "Info", region, new ButtonSprite.OnClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float touchAreaLocalX,
                                        float touchAreaLocalY) {
                        InfoScene infoScene = new InfoScene(mFactory, mGameHolder.getInfoSceneHolder(), SlotActivity.this);
                        infoScene.showPopup();
                    }
                });
        PositionUtil.alignOutside(
                mInfoButton, mMaxBetButton, HorizontalAlignment.Right, VerticalAlignment.Middle);

        // The space left of the right-hand panel is shared by the main field and the three info
        // boxes. With 600 px free, each box is (600 - 24) / 3 = 192 px wide, the 24 px being four
        // 6 px gaps.
        final float freeSpace = mButtonsBackground.getX() - 0.0f;
        final float infoWidth = (freeSpace - 24.0f) / 3.0f;

        mBetInfo = mFactory.createInfo(mBottomBackground, "", "", R.drawable.info_status);
        mBetInfo.setHorizontalAlignment(HorizontalAlignment.Center);
        PositionUtil.alignInsideHorizontal(
                mBetInfo, mBottomBackground, HorizontalAlignment.Left, 6f);
        PositionUtil.alignOutsideVertical(mBetInfo, mBetButton, VerticalAlignment.Top);
        mBetInfo.setWidth(infoWidth);

        mWinInfo = mFactory.createInfo(mBottomBackground, "", "", R.drawable.info_status);
        mWinInfo.setHorizontalAlignment(HorizontalAlignment.Center);
        PositionUtil.alignOutside(
                mWinInfo, mBetInfo, HorizontalAlignment.Right, 6f, VerticalAlignment.Middle, 0f);
        mWinInfo.setWidth(infoWidth);

        mMessageInfo = mFactory.createInfo(mBottomBackground, "", "", R.drawable.info_status);
        mMessageInfo.setHorizontalAlignment(HorizontalAlignment.Center);
        PositionUtil.alignOutside(
                mMessageInfo, mWinInfo, HorizontalAlignment.Right, 6f, VerticalAlignment.Middle,
                0f);
        mMessageInfo.setWidth(infoWidth);

		final float mainFieldWidth = freeSpace;
		// The field's top is mTopBar.getX() plus the top bar height minus 8 px, and its height
		// reaches 8 px past the top of the bottom panel, so it overlaps both bars.
		final float mainFieldY = mTopBar.getX() + mTopBar.getHeight() - 8.0f;
        final float mainFieldHeight = mBottomBackground.getY() - mainFieldY + 8.0f;
        final Area mainFieldArea = new Area(
                new Coordinate(0.0f, mainFieldY), mGameHolder.getFieldDimensions());

		LogUtil.d(this, MessageFormat.format("Free space for main field: {0}, {1}",
                mainFieldWidth, mainFieldHeight));
		// The field is built, its textures drawn and filled with the current data source grid, and
		// its listener is set before it takes touches.
		mMainField = new MainField(this, mainFieldWidth, mainFieldHeight, mainFieldArea,
                mGameHolder);
		mMainField.drawTextures(getVertexBufferObjectManager());
		mMainField.fill(mDataSource.getData());
        mMainField.setOnMainFieldActionListener(mMainFieldActionListener);
        mMainField.registerTouchAreas(mScene);

		// Attach order sets draw order: the bottom panel first, then the field, the top bar and
		// the right-hand panel on top.
		mScene.attachChild(mBottomBackground);
        mScene.attachChild(mMainField);
        mScene.attachChild(mTopBar);
        mScene.attachChild(mButtonsBackground);

        registerOfferArea();
	}

    /**
     * The top bar's offer area takes touches only when the top bar provides one.
     */
    private void registerOfferArea() {
        if (mTopBar.getOfferArea() != null) {
            mScene.registerTouchArea(mTopBar.getOfferArea());
        }
    }

    /**
     * One-shot timer that spins once per arming. setAutoPlay and the Normal, Lose and Win states
     * reset and register it on the field. Money counts as enough unless the total bet exceeds the
     * balance by more than 1e-5; a bet of 10 against 9.999995 still spins. When autoplay is off or
     * money is short, autoplay is turned off. When the field cannot restart yet, this firing does
     * nothing.
     */
    private final TimerHandler mAutoPlayTimerHandler = new TimerHandler(
            1f, false, new ITimerCallback() {
        @Override
        public void onTimePassed(final TimerHandler timerHandler) {
            final boolean enoughMoney = !(mDataSource.getTotalBet() - mDataSource.getBalance() >
                    1.0E-5d);
            if (mIsAutoPlay && enoughMoney) {
                if (mMainField.canRestart()) {
                    runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            onSpinClick();
                        }
                    });
                }
            } else {
                setAutoPlay(false);
            }
        }
    });

    private final OnMainFieldActionListener mMainFieldActionListener =
            new OnMainFieldActionListener() {
        @Override
        public void onRollStarted(int rollIndex) {
            if (rollIndex == 0) {
                playReelSound();
            }
        }

        @Override
        public void onRollStopped(int rollIndex) {
            for (int i = 0; i < mGameHolder.getRollsAreaHolder().getElementsPerRoll(); ++i) {
                final int element = mDataSource.getData()[rollIndex][i];
                final RollHolder rollHolder =
                        mGameHolder.getRollsAreaHolder().getRolls().get(rollIndex);
                if (mGameHolder.isElementScatter(element) && rollHolder != null) {
                    mSoundHolder.playEvent(rollHolder.getScatterSound());
                }
                if (mGameHolder.isElementTrigger(element) && rollHolder != null) {
                    mSoundHolder.playEvent(rollHolder.getTriggerSound());
                }
            }
            mSoundHolder.playEvent(SOUND_EVENT_STOP_WHEEL);
        }

        @Override
        public void onAllRollsStopped() {
            stopReelSound();
            if (!mDataSource.getWinningData().isEmpty()) {
                setState(GameState.WinAnimation);
                mMainField.generateWinningElements(mDataSource.getWinningData());
                mMainField.showWinningData(0.3f, false);
            } else {
                setState(GameState.Lose);
            }

            if (mDataSource.getBalance() == 0f) {
                showBankruptPopup();
            }
        }

        @Override
        public void onRollsAreaTouched() {
            if (mSpinButton.isEnabled()) {
                onSpinClick();
            }
        }

        @Override
        public void onWinAnimationStopped() {
            if (mDataSource.isWin()) {
                showNextWinningData(true);
                mMessageInfo.setTextAndValue("", getString(R.string.take_or_risk));
                mMessageInfo.scaleText(1.0f);
                setState(GameState.Win);
            } else {
                setState(GameState.Normal);
            }
        }

        @Override
        public boolean onBeforeShowWinningData(ISlotsDataSource.WinningData winningData) {
            switch (winningData.getType()) {
                case Line:
                    String formattedPrize = StringUtil.formatMoney(winningData.getPrize(), false);
                    mMessageInfo.setTextAndValue(
                            MessageFormat.format(
                                    getString(R.string.line_number_format),
                                    winningData.getLineIndex() + 1),
                            MessageFormat.format(
                                    getString(R.string.win_prize_format), formattedPrize));
                    mMessageInfo.scaleText(formattedPrize.length() > 8 ? 0.8f : 1.0f);

                    playWinSound(winningData);

                    break;
                case Scatter:
                    mMessageInfo.setTextAndValue(
                            "Scatter pays", StringUtil.formatMoney(winningData.getPrize(), false));
                    mSoundHolder.playEvent(SOUND_EVENT_WIN_LINE);

                    break;
                case Bonus:
                case Special:
                    mMessageInfo.setTextAndValue("", "");
                    mSoundHolder.playEvent(SOUND_EVENT_RING);
                    String startBonusSound = SOUND_EVENT_START_BONUS;
                    final GameHolder.BonusHolder bonusHolder =
                            mGameHolder.getBonusHolder(winningData.getKeyword());
                    if (bonusHolder != null && !bonusHolder.getSound().isEmpty()) {
                        startBonusSound = bonusHolder.getSound();
                    }
                    mSoundHolder.playEvent(startBonusSound);
                    break;
            }
            return true;
        }

        // Plays the win sound of the first position on the line whose element has one, in the
        // order getPositions returns. With none, the generic win-line sound is used.
        private void playWinSound(ISlotsDataSource.WinningData winningData) {
            String winSound = "";
            Integer[][] elements = mDataSource.getData();
            for (ISlotsDataSource.PositionInfo position : winningData.getPositions()) {
                int element = elements[position.getRollIndex()][position.getElementIndex()];
                ElementHolder elementHolder =
                        mGameHolder.getElementsHolder().getElement(element);
                if (!elementHolder.getWinSound().isEmpty()) {
                    winSound = elementHolder.getWinSound();
                    break;
                }
            }
            if (winSound.isEmpty()) {
                mSoundHolder.playEvent(SOUND_EVENT_WIN_LINE);
            } else {
                mSoundHolder.playEvent(winSound);
            }
        }

        @Override
        public void onAfterShowWinningData(ISlotsDataSource.WinningData winningData) {
            if (mMainField.isFirstWinCycle()) {
                switch (winningData.getType()) {
                    case Special:
                        final String className = winningData.getHandlerClassName();
                        if (className != null) {
                            final Object object = ClassUtil.createObject(
                                    className, ISpecialSymbolHandler.class);
                            if (object != null) {
                                ISpecialSymbolHandler handler = (ISpecialSymbolHandler) object;
                                handler.handle(SlotActivity.this, winningData,
                                        new ISpecialSymbolHandler.ISpecialSymbolHandlerListener() {
                                            @Override
                                            public void onFinished() {
                                                showNextWinningData(false);
                                            }
                                        }
                                );
                            }
                        }
                        break;
                    case Bonus:
                        startBonusGame(winningData.getKeyword());
                        break;
                    default:
                        showNextWinningData(false);
                        break;
                }
            }
        }
    };

	private GameState getState() {
		return mState;
	}
	
	/**
	 * Applies a state in three passes, then refreshes the info panels. The first pass handles
	 * visuals: the double animation, clearing the data source on Normal, and switching autoplay
	 * off for Bonus. The second enables buttons for the state, but only when autoplay is off. The
	 * third settles the balance when Normal or Lose is entered, and re-arms the autoplay timer.
	 * setAutoPlay(false) calls back into this method, but it changes the flag first, so the nested
	 * Bonus pass sees no change and does not recurse again.
	 */
	private void setState(GameState state) {
		final GameState prev = getState();
		LogUtil.d(this, MessageFormat.format("State transfer: {0} -> {1}", prev, state));
		mState = state;

        switch (getState()) {
            case Double:
            case Normal:
                // Double shares this branch for hiding the animation, but only Normal clears the
                // data source's last result.
                if (GameState.Normal.equals(getState())) {
                    mDataSource.clear();
                }
                mDoubleButtonAnimated.setVisible(false);
                break;
            case Win:
                if (!mIsAutoPlay) {
                    mDoubleButtonAnimated.setVisible(true);
                }
                break;
            case Bonus:
                setAutoPlay(false);
                break;
        }

		switch (getState()) {
			case Win:
                if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(true);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(true);
                    mDoubleButton.setEnabled(true);
                }
				break;
			case Normal:
			case Lose:
                if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(true);
                    mAutoPlayButton.setEnabled(true);
                    mLineButton.setEnabled(true);
                    mBetButton.setEnabled(true);
                    mMaxBetButton.setEnabled(true);
                    mSpinButton.setEnabled(true);
                    mDoubleButton.setEnabled(false);
                    mSoundHolder.playEvent(SOUND_EVENT_IDLE);
                }
				break;
			case Double:
				if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(true);
                    mDoubleButton.setEnabled(false);
                }
				break;
			case Bonus:
			case BonusWin:
                if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    // During a bonus the spin button follows the current bonus game, so
                    // mCurrentBonusGame must be set before Bonus or BonusWin is entered.
                    mSpinButton.setEnabled(mCurrentBonusGame.isSpinButtonEnabled());
                    mDoubleButton.setEnabled(false);
                }
				break;
			case Spin:
			case WinAnimation:
				if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(false);
                    mDoubleButton.setEnabled(false);
                }
				break;
			case DoubleWait:
				if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(false);
                    mDoubleButton.setEnabled(false);
                }
				break;
			case DoubleWin:
				if (!mIsAutoPlay) {
                    mSoundHolder.playEvent(SOUND_EVENT_WIN_DOUBLE);
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(true);
                    mDoubleButton.setEnabled(false);
                }
				break;
			case DoubleLose:
				if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(false);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(false);
                    mDoubleButton.setEnabled(false);
                }
				break;
			case Bankrupt:
				if (!mIsAutoPlay) {
                    mInfoButton.setEnabled(true);
                    mAutoPlayButton.setEnabled(false);
                    mLineButton.setEnabled(false);
                    mBetButton.setEnabled(false);
                    mMaxBetButton.setEnabled(false);
                    mSpinButton.setEnabled(true);
                    mDoubleButton.setEnabled(false);
                    // The popup is posted to the UI thread, because setState can run on the
                    // engine's update thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBankruptPopup();
                        }
                    });
				}
				break;
		}

        switch (getState()) {
            case Normal:
            case Lose:
                // The balance is settled only on a real transition, so a repeated setState with
                // the same state, as setAutoPlay(false) does, does not apply it twice. Normal and
                // Lose have no break and run into the Win case, so all three re-arm the autoplay
                // timer.
                if (prev != state) {
                    updateBalanceAndLevel();
                }
            case Win:
                if (mIsAutoPlay) {
                    mAutoPlayTimerHandler.reset();
                    mMainField.registerUpdateHandler(mAutoPlayTimerHandler);
                }
                break;
        }

		updateInformation();
	}

    /**
     * Saves the demo bonus progress when it rises while "bonusReceived" is false, and marks it
     * received at 100 or above. Because the flag defaults to true, nothing is saved until it has
     * been stored as false. When the level changed, autoplay stops and the level bonus is taken
     * off the balance given to the session: with balance 500 and bonus 100 the session gets 400,
     * while the top bar is told the full 500. In the real version a received bonus shows a popup
     * that clears it on OK. Autoplay also stops when the balance no longer covers the total bet.
     */
    private void updateBalanceAndLevel() {
        final SessionData session = SessionData.getInstance();

        final float prevProgress =
                getPreferences().getFloat("bonusProgress", 0f);
        final float progress = (float) mDataSource.getDemoBonusProgress();
        final boolean wasReceived = getPreferences().getBoolean("bonusReceived", true);
        if (progress > prevProgress && !wasReceived) {
            final SharedPreferences.Editor editor = getPreferences().edit();
            editor.putFloat("bonusProgress", progress);
            if (progress >= 100f) {
                editor.putBoolean("bonusReceived", true);
            }
            editor.apply();
            session.insertDemoBonusData();
        }

        if (session.didLevelChange()) {
            setAutoPlay(false);
        }
        double newBalance = mDataSource.getBalance();
        if (session.didLevelChange() && (session.isFunVersion() || session.getUserLevel().getLevel() > 1)) {
            newBalance -= session.getUserLevel().getBonus();
        }
        session.setMoney(newBalance);
        if (mTopBar != null) {
            mTopBar.onLevelChange(session.getPrevUserLevel(), session.getUserLevel(), mDataSource.getBalance());
        } else {
            session.setMoney(mDataSource.getBalance());
        }
        if (!session.isFunVersion()) {
            final String bonusName = session.getReceivedBonus();
            if (bonusName != null) {
                setAutoPlay(false);
                final RealBonusPlayedScene childScene =
                        new RealBonusPlayedScene(
                                mFactory, bonusName, session.getReceivedBonusReward());
                childScene.setOkCancelRunnable(new Runnable() {
                    @Override
                    public void run() {
                        childScene.back();
                        session.setReceivedBonus(null, 0d);
                    }
                });
                childScene.showPopup();
            }
        }

        if (mDataSource.getTotalBet() - mDataSource.getBalance() > 1.0E-5d) {
            setAutoPlay(false);
        }
    }

    /**
     * Shows the total bet in the bet panel and the bet per line on the bet button, both formatted
     * for the current currency.
     */
    private void showBet() {
        final boolean isRealCurrency = !SessionData.getInstance().isFunCurrency();
        mBetInfo.setTextAndValue(
                getString(R.string.bet), StringUtil.formatMoney(
                        mDataSource.getTotalBet(), isRealCurrency));
        mBetButton.setText(MessageFormat.format(getString(R.string.bet_format),
                StringUtil.formatMoney(
                        mDataSource.getBetPerLine(), isRealCurrency)));
        mBetInfo.scaleText(1f);
    }
	
	/**
	 * Fills the three info panels for the current state. Normal has no break and runs into Lose
	 * and Spin, so it shows "place your bet" and then the bet and lines. Double states show the
	 * start prize and the current stake. The scaleText calls here are overridden by the scale()
	 * calls at the end, which size each panel by its text length.
	 */
	private void updateInformation() {
        final boolean isFunCurrency = SessionData.getInstance().isFunCurrency();
        switch (getState()) {
            case Normal:
                mMessageInfo.setTextAndValue("", getString(R.string.place_your_bet));
                mMessageInfo.scaleText(1f);
            case Lose:
            case Spin:
                showBet();
                mWinInfo.setTextAndValue(
                        getString(R.string.lines), Integer.toString(mDataSource.getLinesNumber()));

                break;
            case WinAnimation:
                showBet();
                break;
            case Win:
                mWinInfo.setTextAndValue(
                        getString(R.string.win), StringUtil.formatMoney(
                                mDataSource.getTotalPrize(), !isFunCurrency));
                showBet();
                break;
            case Bonus:
            case BonusWin:
                mMessageInfo.setTextAndValue(
                        getString(R.string.win), StringUtil.formatMoney(
                                mBonusWinPrize, !isFunCurrency));
                mWinInfo.setTextAndValue(
                        getString(R.string.total_win),
                        StringUtil.formatMoney(
                                mBonusWinPrizeTotal + mInitBonusWinPrizeTotal, !isFunCurrency));
                break;
            case Double:
            case DoubleWait:
            case DoubleLose:
            case DoubleWin:
                String startWinPrize =
                        StringUtil.formatMoney(mDoubleStartPrize, !isFunCurrency);
                mBetInfo.setTextAndValue(getString(R.string.input_win), startWinPrize);
                mBetInfo.scaleText(startWinPrize.length() > 8 ? 0.9f : 1f);

                String prizeWin =
                        StringUtil.formatMoney(mDoubleWinPrize, !isFunCurrency);
                mWinInfo.setTextAndValue(getString(R.string.prize_win), prizeWin);
                mWinInfo.scaleText(startWinPrize.length() > 8 ? 0.9f : 1f);
                break;
            case Bankrupt:
                mMessageInfo.setTextAndValue("", getString(R.string.you_have_no_money));
                break;
            default:
                mBetInfo.setTextAndValue("", "");
                mWinInfo.setTextAndValue("", "");
                mMessageInfo.setTextAndValue("", "");
                break;
        }

        scale(mBetInfo);
        scale(mWinInfo);
        scale(mMessageInfo);
	}

    /**
     * Sizes a panel by the length of its text, a space and its value. At 22 characters or more the
     * scale is 0.8, from 18 to 21 it is 0.9, and below 18 it is 1; "Bet" plus a 15-character value
     * makes 19, which gives 0.9.
     */
    private void scale(InfoDisplaySprite infoDisplaySprite) {
        final String text = infoDisplaySprite.getText() + " " + infoDisplaySprite.getValue();
        float scale = 1f;
        // Longer texts are shrunk more
        if (text.length() >= 22) {
            scale = 0.8f;
        } else if (text.length() >= 18) {
            scale = 0.9f;
        }
        infoDisplaySprite.scaleText(scale);
    }

    /**
     * Switches autoplay and returns the previous value; setting the current value again does
     * nothing. Turning it on disables every button except autoplay and arms the timer for the
     * first spin. Turning it off re-applies the current state through setState, which restores the
     * buttons that were skipped while autoplay was on, and then removes the timer.
     */
    public boolean setAutoPlay(boolean value) {
		final boolean prev = mIsAutoPlay;
		if (mIsAutoPlay != value) {
            mIsAutoPlay = value;
			LogUtil.w(this, "AutoPlay = " + mIsAutoPlay);
			if (mIsAutoPlay) {
                mInfoButton.setEnabled(false);
                mAutoPlayButton.setEnabled(true);
                mLineButton.setEnabled(false);
                mBetButton.setEnabled(false);
                mMaxBetButton.setEnabled(false);
                mSpinButton.setEnabled(false);
                mDoubleButton.setEnabled(false);
                mAutoPlayTimerHandler.reset();
                mMainField.registerUpdateHandler(mAutoPlayTimerHandler);
                mSoundHolder.playEvent(SOUND_EVENT_AUTOPLAY_ON);
            } else {
				setState(getState());
                mMainField.unregisterUpdateHandler(mAutoPlayTimerHandler);
                mSoundHolder.playEvent(SOUND_EVENT_AUTOPLAY_OFF);
            }

			mAutoPlayButton.setChecked(mIsAutoPlay);
		}
		return prev;
	}

    /**
     * Reconciles lines and bet with the balance first. A bankrupt result starts nothing here;
     * setBetInfo is not applied then either, so the state and buttons are left as they are.
     * Otherwise the adjusted bet is applied, and it can itself move the state to Bankrupt, which
     * the check inside the runnable catches before spinning.
     */
    private void startSpinWithCheck() {
        final ISlotsDataSource.BetInfo betInfo = mDataSource.adjustLinesNumberAndBetPerLine();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setBetInfo(betInfo, false);
                if (!GameState.Bankrupt.equals(getState())) {
                    startSpin();
                }
            }
        };

        LogUtil.d(
                this,
                MessageFormat.format(
                        "BET: {0}, {1} => {2}, {3}",
                        mDataSource.getBetPerLine(),
                        mDataSource.getLinesNumber(),
                        betInfo.getBetPerLine(),
                        betInfo.getLines()
                )
        );

        if (!betInfo.isBankrupt()) {
            runnable.run();
        }
    }

    /**
     * Enters Spin first, which disables the buttons. Next the total bet is taken off the session
     * money at once: balance 100 and bet 9 show 91 while the reels turn. In the fun version the
     * total bet is recorded in the bets list as an int, so 4.5 is stored as 4, and the top bar
     * previews the experience this bet adds. The field starts spinning before the result is
     * requested, and the result comes back through the onReady callback. A JSON error stops
     * autoplay and is reported through the field.
     */
    private void startSpin() {
        setState(GameState.Spin);
        final SessionData session = SessionData.getInstance();

        session.setMoney(mDataSource.getBalance() - mDataSource.getTotalBet());
        if (session.isFunVersion()) {
            mBetsList.add((int) mDataSource.getTotalBet(), mPreferences);
            if (mTopBar != null) {
                BaseUserLevel userLevel = session.getUserLevel();
                double exp = userLevel.getExperience() +
                        EXP_SPIN_MULTIPLIER * mDataSource.getTotalBet();
                mTopBar.setNewExperience(exp, userLevel.getProgress(exp));
            }
        }

        mMainField.startSpin();
        try {
            mDataSource.getResult();
        } catch (JSONException e) {
            LogUtil.e(this, e);
            if (mIsAutoPlay) {
                setAutoPlay(false);
            }
            mMainField.onFail(mDataSource, e);
        }
    }
	
	/**
	 * Without network it shows the reconnect alert. An active bonus game takes every spin press.
	 * Otherwise the state decides: Win collects and returns to Normal, and the double states close
	 * the double game after 0.01 s. Spin ignores the press. Bankrupt spins only when money has
	 * arrived, and any other state starts a checked spin.
	 */
	private void onSpinClick() {
        if (AndroidUtil.isNetworkAvailable(this)) {
            if (mCurrentBonusGame != null) {
                mCurrentBonusGame.onSpinClick();
                mSpinButton.setEnabled(false);
            } else {
                switch (getState()) {
                    case Win:
                        mMainField.clear();
                        setState(GameState.Normal);
                        break;
                    case Double:
                    case DoubleWin:
                        mDoubleGame.scheduleClose(true, 0.01f);
                        mMainField.clear();
                        setState(GameState.Normal);
                        break;
                    case Spin:
                        break;
                    case Bankrupt:
                        if (mDataSource.getBalance() > 0) {
                            setState(GameState.Normal);
                            startSpinWithCheck();
                        } else {
                            showBankruptPopup();
                        }
                        break;
                    default:
                        startSpinWithCheck();
                        break;
                }
            }
        } else {
            showReconnectAlert(null, null);
        }
	}

    /**
     * Connects the double game to the slot; most callbacks are moved onto the update thread
     * because they change state, buttons and the scene.
     */
    private final OnGameListener mDoubleGameListener = new OnGameListener() {
        @Override
        public void onFail(Throwable exception) {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the double game is hidden, the error is shown on the field and
                    // the round returns to Normal.
                    closeGame(mDoubleGame);
                    mMainField.onFail(mDataSource, exception);
                    mMainField.clear();
                    setState(GameState.Normal);
                }
            });
        }

        @Override
        public void setMessage(String value) {
            mMessageInfo.setValue(value);
        }

        @Override
        public void onPrepareBonus(double totalWin) {
            // Do nothing
        }

        @Override
        public void onResetState() {
            // Back to the Double state for another pick.
            setState(GameState.Double);
        }

        @Override
        public void onStartPick() {
            setState(GameState.DoubleWait);
            mSoundHolder.playEvent(SOUND_EVENT_CARD);
        }

        @Override
        public void onLose() {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // A lost double sets the stake to 0 before DoubleLose refreshes the panels.
                    mDoubleWinPrize = 0d;
                    setState(GameState.DoubleLose);
                }
            });
        }

        @Override
        public void onWin(final double totalWin) {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    mDoubleWinPrize = totalWin;
                    setState(GameState.DoubleWin);
                }
            });
        }

        @Override
        public void onClose(boolean bonus, final Game game) {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // The field is cleared after the game is closed, and the double game is told
                    // to unblock the screen. The double sound is stopped at once, outside the
                    // posted runnable.
                    closeGame(game);
                    setState(GameState.Normal);
                    mMainField.clear();
                    if (mDoubleGame != null) {
                        mDoubleGame.unblockScreen();
                    }
                }
            });
            mSoundHolder.stopEvent(SOUND_EVENT_DOUBLE);
        }
    };

    /**
     * Connects the current bonus game to the slot and keeps the bonus win totals and the state in
     * step with it.
     */
    private final OnGameListener mBonusGameListener = new OnGameListener() {
        @Override
        public void onFail(Throwable exception) {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // The failed bonus game is hidden, unblocked and forgotten, so the next spin
                    // press reaches the slot again.
                    if (mCurrentBonusGame != null) {
                        closeGame(mCurrentBonusGame);
                        mCurrentBonusGame.unblockScreen();
                        mCurrentBonusGame = null;
                    }
                    mMainField.onFail(mDataSource, exception);
                    setState(GameState.Normal);
                }
            });
        }

        @Override
        public void onPrepareBonus(double totalWin) {
            // Sets the starting total from the bonus game; the panels show it added to the wins
            // collected later.
            mInitBonusWinPrizeTotal = totalWin;
            setState(GameState.BonusWin);
            LogUtil.d(this, MessageFormat.format(
                    "Bonus prepare win: {0}", totalWin));
        }

        @Override
        public void onResetState() {
            setState(GameState.Bonus);
        }

        @Override
        public void setMessage(String value) {
            mMessageInfo.setTextAndValue("", value);
        }

        @Override
        public void onStartPick() {
            setState(GameState.Bonus);
        }

        @Override
        public void onLose() {
            if (mCurrentBonusGame != null) {
                mCurrentBonusGame.unblockScreen();
            }
        }

        @Override
        public void onWin(double totalWin) {
            // Adds each bonus win to the running total and passes the total to the data source as
            // the free game score: wins of 10 then 15 give a last prize of 15 and a total of 25.
            mBonusWinPrize = totalWin;
            mBonusWinPrizeTotal += totalWin;
            mDataSource.setFreegameScore(mBonusWinPrizeTotal);
            setState(GameState.BonusWin);
            LogUtil.d(this, MessageFormat.format(
                    "Bonus win: {0}", totalWin));
        }

        @Override
        public void onClose(final boolean bonus, final Game game) {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    // Takes the balance from the bonus game's data source before closing it. On
                    // the first win cycle the rest of the winning data is shown; otherwise the
                    // round ends as Win when the bonus or the spin won, and as Normal when nothing
                    // won.
                    mDataSource.setBalance(game.getDataSource().getBalance());
                    closeGame(game);
                    mCurrentBonusGame = null;
                    final boolean win = bonus || mDataSource.isWin();
                    if (mMainField.isFirstWinCycle()) {
                        setState(GameState.WinAnimation);
                        showNextWinningData(false);
                    } else {
                        setState(win ? GameState.Win : GameState.Normal);
                        showNextWinningData(true);
                        mMainField.clear();
                    }
                }
            });
        }
    };
	
	/**
	 * Hides a double or bonus game and gives the main field its touch areas back, which were
	 * removed when the game was shown.
	 */
	private void closeGame(Game game) {
        LogUtil.d(this, MessageFormat.format("Closing game {0}...", game));
        game.hide();
        mMainField.registerTouchAreas(mScene);
    }

    /**
     * Clears the field's winning display before the base class closes the activity.
     */
    @Override
    public void close() {
        LogUtil.d(this, "Closing slot...");
        if (mMainField != null) {
            mMainField.clear();
        }
        super.close();
    }

    /**
     * Shows the next winning entry at the line timer rate of the holder; setState tells the field
     * whether the display may change the state.
     */
    private void showNextWinningData(boolean setState) {
        mMainField.showWinningData(mGameHolder.getLinesHolder().getTimerRate(), setState);
    }

    /**
     * Applies a bet choice everywhere it is used: the line button, the active lines on the field
     * and the data source. The sound is picked by line count: 3, 5, 7 and 9 have their own sounds
     * and any other count uses the line-1 sound. A changed bet per line is stored and shown. A
     * bankrupt result stops autoplay and enters Bankrupt once. Lines and bet are saved under the
     * keys of the current currency, to be read again at the next loadAssets.
     */
    private void setBetInfo(ISlotsDataSource.BetInfo betInfo, boolean playSound) {
        int lines = betInfo.getLines();
        mLineButton.setText(MessageFormat.format(getString(R.string.lines_format), lines));
        mMainField.setActiveLines(lines);
        mDataSource.setLinesNumber(lines);
        updateInformation();

        if (playSound) {
            String lineSound = SOUND_EVENT_LINE_1;
            switch (lines) {
                case 3:
                    lineSound = SOUND_EVENT_LINE_3;
                    break;
                case 5:
                    lineSound = SOUND_EVENT_LINE_5;
                    break;
                case 7:
                    lineSound = SOUND_EVENT_LINE_7;
                    break;
                case 9:
                    lineSound = SOUND_EVENT_LINE_9;
                    break;
            }
            mSoundHolder.playEvent(lineSound);
        }

        double bet = betInfo.getBetPerLine();
        if (bet != mDataSource.getBetPerLine()) {
            mDataSource.setBetPerLine(bet);
            showBet();
        }

        if (betInfo.isBankrupt() && !GameState.Bankrupt.equals(getState())) {
            setAutoPlay(false);
            setState(GameState.Bankrupt);
        }

        final boolean isFun = SessionData.getInstance().isFunCurrency();
		final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(
                isFun ? SETTINGS_LINES_COUNT : SETTINGS_LINES_COUNT_REAL,
                mDataSource.getLinesNumber());
        editor.putFloat(
                isFun ? SETTINGS_BET_PER_LINE : SETTINGS_BET_PER_LINE_REAL,
                (float) mDataSource.getBetPerLine());
        editor.apply();
	}

    /**
     * Fun currency shows the demo bankrupt popup; the real currency shows its popup only when the
     * cashier is enabled. OK closes the popup and opens the cashier with argument 1.
     */
    private void showBankruptPopup() {
        LogUtil.d(this, "Showing bankrupt popup...");
        final SessionData session = SessionData.getInstance();
        session.isFunVersion();
        if (session.isFunCurrency()) {
            final SimplePopupScene childScene = RealPopupsFactory.createDemoBankruptPopup(mFactory);
            childScene.setOkRunnable(new Runnable() {
                @Override
                public void run() {
                    childScene.back();
                    SessionData.showCashier(mFactory.getActivity(), 1);
                }
            });
            childScene.showPopup();
        } else if (SessionData.getInstance().isCashierEnabled()) {
            final SimplePopupScene childScene = RealPopupsFactory.createBankruptPopup(mFactory);
            childScene.setOkRunnable(new Runnable() {
                @Override
                public void run() {
                    childScene.back();
                    SessionData.showCashier(mFactory.getActivity(), 1);
                }
            });
            childScene.showPopup();
        }
    }

    /**
     * Outside the fun version the server mode is set to false first and the slot restarts only
     * when that succeeds, with errors only logged; the fun version restarts right away.
     */
    private void switchToReal() {
        if (!SessionData.getInstance().isFunVersion()) {
            ServerHelper.setMode(false, new ServerHelper.ISimpleServerListener() {
                @Override
                public void onOk() {
                    restartActivity(mGameHolder.getId());
                }
                @Override
                public void onError(Throwable throwable) {
                    LogUtil.w(this, throwable.getMessage());
                }
            });
        } else {
            restartActivity(mGameHolder.getId());
        }
    }

    /**
     * Shows a wait scene and then relaunches this activity with the same id. mShouldUnload is
     * cleared first so this instance does not unload the holder on destroy.
     */
    private void restartActivity(final String id) {
        final WaitScene waitScene = new WaitScene(mFactory);
        waitScene.show("Restarting SlotActivity", R.drawable.wait_wait, new Runnable() {
            @Override
            public void run() {
                mShouldUnload = false;
                show(SlotActivity.this, id);
            }
        });
    }


    /**
     * When money arrives in the fun version while the slot is bankrupt, it re-runs reset without
     * spinning, so lines and bet are adjusted to the new balance.
     */
    @Override
    public void onChange(double newValue, double oldValue, boolean isSameCurrency) {
        final SessionData session = SessionData.getInstance();
        if (session.isFunVersion() && GameState.Bankrupt.equals(getState()) && newValue > 0d) {
            reset(false);
        }
    }
}
