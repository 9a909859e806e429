/*
 * Runs the game hall: after an optional referral check it builds a horizontal row of game items
 * with a pager, action buttons and a top bar, then logs the user in and loads their data. Drags,
 * arrow buttons, item taps and pager clicks all change mCurrentItem and then call repositionMenus,
 * which moves the row and calls updateButtons to show only the buttons that fit the selected
 * game's state. Game downloads go through the system DownloadManager; their ids are kept in
 * mDownloads, saved to preferences and polled once a second by mProgressHandler, which drives
 * progress, install or error handling. Login tries a stored fast key first, then a password login
 * or a registration, and falls back to password restore or a reconnect prompt on failure.
 */
package com.core.engine.activities;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.core.Constants;
import com.core.CoreReferrerReceiver;
import com.core.R;
import com.core.db.dto.Notification;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.GameMenuItem;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.buttons.RadioButton;
import com.core.engine.controls.buttons.RadioGroup;
import com.core.engine.controls.entity.ClippingEntity;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.exceptions.NotEnoughSpace;
import com.core.engine.scenes.CommonPopupsFactory;
import com.core.engine.scenes.SimplePopupScene;
import com.core.engine.scenes.WaitScene;
import com.core.engine.scenes.real.RealPopupsFactory;
import com.core.engine.server.ParseResponseException;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.ValidationException;
import com.core.engine.server.entity.BaseUserData;
import com.core.engine.server.entity.BaseUserLevel;
import com.core.engine.server.entity.v2.BonusType;
import com.core.engine.services.slots.SlotInfo;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.AsyncTaskLoader;
import com.core.engine.utils.BonusDataHelper;
import com.core.engine.utils.IAsyncCallback;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SceneType;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.analytics.EventTracker;
import com.core.engine.utils.asyncs.ApplicationSetting;
import com.core.engine.utils.asyncs.GetBonusInfo;
import com.core.notification.NotificationTimerService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCircularIn;
import org.andengine.util.modifier.ease.EaseCircularOut;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.IEaseFunction;

public class StartActivity extends LoadingActivity {
    
    /**
     * The referral wait lasts 15000 ms with a tick every 500 ms, so the timer can check the parse
     * flag up to 30 times before it gives up and loads the hall.
     */
    private static final int REF_CHECKER_MILLIS_IN_FUTURE = 15000;
    private static final int REF_CHECKER_COUNT_DOWN_INTERVAL = 500;
    
    private static final float ARROW_MARGIN = 0f;
    private static final float ITEM_MARGIN_REAL = 15f;
    private static final float ITEM_MARGIN_FUN = ITEM_MARGIN_REAL + 3f;
    /**
     * This value is passed as the speed argument of repositionMenus for arrow and pager moves. For
     * example, a 400 px move in an 800 px wide holder gives 400 / 0.1 / 800 = 5, which is then
     * clamped down to MAX_SWIPE_DURATION.
     */
    private static final float ANIMATION_DURATION = 0.1f;
    private static final IEaseFunction sEase = EaseQuadOut.getInstance();

    /**
     * These bounds, in seconds, clamp the computed slide time in repositionMenus, so a very fast
     * fling still animates for 0.05 s and a slow drag never takes longer than 0.3 s.
     */
    private static final float MIN_SWIPE_DURATION = 0.05f;
    private static final float MAX_SWIPE_DURATION = 0.3f;
    /**
     * A move event only counts as a drag once the finger has travelled more than this many pixels
     * from the down point; smaller moves leave the taps on items and buttons working.
     */
    private static final float MIN_SWIPE_OFFSET = 30f;
    
    /**
     * Opens or reuses the hall. CLEAR_TOP with SINGLE_TOP brings a running instance to the front,
     * where onNewIntent receives the extras. NEW_TASK is added only when a download id is passed.
     */
    public static void show(Context context, String gameId, Long downloadedId) {
        Intent intent = new Intent(context.getApplicationContext(), StartActivity.class);
        if (gameId != null) {
            intent.putExtra("id", gameId);
        }
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        if (downloadedId != null) {
            intent.putExtra("downloadedId", downloadedId);
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * The visible game row in display order. Indices into it are the same indices used for
     * mCurrentItem and for the pager's radio buttons, so all three must change together.
     */
    private final List<GameMenuItem> mItems = new ArrayList<GameMenuItem>();

    /**
     * Switches on wrap-around navigation in moveLeft and moveRight and the wrap-around layout in
     * repositionMenus; initItems sets it to false before it builds the row.
     */
    private boolean mCycleMenu = true;
    private IEntity mMenu = new Entity();

    private ClippingEntity mMenuHolder;
    private Rectangle mPager;
    private final RadioGroup mPagerGroup = new RadioGroup();

    private boolean mGameLoaded;

    private GameManager mGameManager;

    private ButtonSprite mButtonDownload;
    private ButtonSprite mButtonUpdate;
    private ButtonSprite mButtonStart;
    private ButtonSprite mButtonDemo;
    private ButtonSprite mArrowLeft;
    private ButtonSprite mArrowRight;
    private Sprite mArrowDemo;
    private AnimatedSprite mDemoAnimation;

    private WaitScene mLoadWaitScene;
    private WaitScene mLoginWaitScene;

    private AtomicBoolean mLoginErrorShown = new AtomicBoolean(false);
    private AtomicBoolean mRestorePasswordShown = new AtomicBoolean(false);

    private ReferralCheckerTimer mReferralCheckerTimer;

    /**
     * Index of the selected item, or -1 while nothing is chosen. loadGameUI replaces -1 with 0
     * once the items exist, and updateButtons does nothing while it is still -1.
     */
    private int mCurrentItem = -1;

    /**
     * mTouchX and mStartX hold the finger x and the row x at touch-down; a drag places the row at
     * mStartX plus the finger's travel, and mStartTime lets the release compute a speed.
     */
    private float mTouchX;
    private float mStartX;
    private long mStartTime;
    private boolean mIsMoving = false;
    /**
     * True while the row is being moved. repositionMenus sets it and clears it when the slide
     * ends, and the arrow buttons ignore clicks while it is set, so two slides can't overlap.
     */
    private AtomicBoolean mIsRepositioning = new AtomicBoolean(false);

    private SimplePopupScene mUpdateInfoScene;

    /**
     * During a drag every touch area of the scene is parked here and the scene's own list is
     * emptied, so lifting the finger over a button does not click it; the areas are registered
     * again on release.
     */
    private SmartList<ITouchArea> mTouchAreas = new SmartList<ITouchArea>();

    /**
     * Makes sure only one exit popup is open at a time; both popup buttons clear it again.
     */
    private AtomicBoolean mIsBackPressed = new AtomicBoolean(false);
    /**
     * Set in onSetScene when the first-start cashier popup should appear; loadUserData shows that
     * popup once and clears the flag.
     */
    private boolean mSowFirstPopup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGameManager = GameManager.getInstance();
        
        SessionData.getInstance().initActivity(this);

        // Starts the settings request from the UI thread, which is where the async task is created
        // and started.
        runOnUiThread(new Runnable() {
            public void run() {
                new ApplicationSetting().execute(Constants.APP_SETTING_URL);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the extras are used here. When there is no "id" extra the slot is looked up by
        // download id in mDownloads; a matching item becomes the selection. Only the index
        // changes, and the row moves on the next repositionMenus call.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Notification notification = NotificationTimerService.notifFromIntent(intent);
            LogUtil.d(this, MessageFormat.format("Notification tag onNewIntent {0}", notification));
            String tag = notification.getTag();
            // A notification tag is handed to the notification center, and initLocalNotification
            // later reads it to open the cashier.
            if (tag != null) {
                mNotificationCenter.setTag(tag);
                mNotificationCenter.clearNotificationAtBar();
            }
            Long downloadedId = extras.getLong("downloadedId");
            String id = extras.getString("id");
            if (id == null) {
                id = mDownloads.get(downloadedId);
            }
            LogUtil.w(this, MessageFormat.format("New intent: id = {0}, downloadedId = {1}", id, downloadedId));
            if ((id != null) && !mItems.isEmpty()) {
                for (int i = 0; i < mItems.size(); i++) {
                    GameMenuItem item = mItems.get(i);
                    if (item.isSame(id)) {
                        mCurrentItem = i;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until loadGameUI has finished. Once the scene is fully loaded it shows
        // a confirmation popup; before that it cancels the asset loader and leaves at once.
        if (mGameLoaded) {
            if (mIsLoaded.get()) {
                // compareAndSet lets only the first press open the popup; later presses are
                // ignored until OK or Cancel resets the flag.
                if (mIsBackPressed.compareAndSet(false, true)) {
                    final SimplePopupScene childScene = RealPopupsFactory.createExitPopup(mFactory);
                    childScene.setOkRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Shown bonuses are cleared before leaving, so the bonus popups can
                            // show again in the next session.
                            SessionData.getInstance().getBonusPopupData().getShowedBonuses().clear();
                            StartActivity.super.onBackPressed();
                            mIsBackPressed.set(false);
                            childScene.back();
                        }
                    });
                    childScene.setCancelRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mIsBackPressed.set(false);
                            childScene.back();
                        }
                    });
                    childScene.showPopup();
                }
            } else {
                if (mAssetTaskLoader != null) {
                    mAssetTaskLoader.cancel(true);
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    synchronized public void onPauseGame() {
        // The download poller and the level listener are detached while the game is paused;
        // onResumeGame and loadUserData attach them again.
        super.onPauseGame();
        mScene.unregisterUpdateHandler(mProgressHandler);
        SessionData.getInstance().removeLevelChangeListener(mLevelListener);
    }

    @Override
    synchronized public void onResumeGame() {
        super.onResumeGame();
        SessionData.getInstance().setCurrentScene(SceneType.Gamehall);
        // A non-null mLoadWaitScene means a user data request is still running, so resuming does
        // not start a second one.
        if ((mLoadWaitScene == null) && mGameLoaded) {
            final SessionData sessionData = SessionData.getInstance();
            if (sessionData.isLoggedIn()) {
                refreshCurrency();
                loadUserData(" onResumeGame");
            }
            if (mIsLoaded.get()) {
                sessionData.addLevelChangeListener(mLevelListener);
                // The row snaps without animation to mCurrentItem, which may have been changed by
                // onNewIntent while the hall was hidden.
                repositionMenus(false, 0);
            }

            if (mMenu != null) {
                mMenu.setScale(1);
            }

            // Music stays paused while the reconnect alert from loginOrRegisterFailed is on
            // screen.
            if (mLoginErrorShown.get()) {
                mSoundHolder.pauseMusic();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (SessionData.getInstance().isLoggedIn()) {
            EventTracker.start(this);
        } else {
            EventTracker.initMAT(this);
        }
    }

    @Override
    synchronized protected void onResume() {
        super.onResume();
        EventTracker.logMatSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void loadAssets(final IProgressCallback progressCallback) {
        // Cleared first, so back presses and preference callbacks are ignored until loadGameUI
        // sets it again at its end.
        mGameLoaded = false;

        final SessionData sessionData = SessionData.getInstance();
        // The hall keeps downloads and games on external storage, so without mounted storage it
        // shows a quit-only alert and stops loading.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDPresent) {
            showBadStorageAlert();
            return;
        } else if (!showMobileNetworkAlert()) {
            return;
        }

        // Items from an earlier load are unregistered and disposed before the list is emptied, so
        // a reload does not leave stale touch areas or entities behind.
        for (GameMenuItem item : mItems) {
            mScene.unregisterTouchArea(item);
            ComponentFactory.detachAndDisposeEntity(item);
        }
        mItems.clear();

        // While referral parsing is still pending (the default), loading waits for
        // ReferralCheckerTimer, whose onFinish calls loadGameUI. The timer is created on the UI
        // thread because CountDownTimer posts its callbacks to the thread it was created on.
        if (mPreferences.getBoolean("googleReferrerParse", true)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReferralCheckerTimer = new ReferralCheckerTimer(REF_CHECKER_MILLIS_IN_FUTURE, REF_CHECKER_COUNT_DOWN_INTERVAL, progressCallback);
                    mReferralCheckerTimer.start();
                }
            });
        } else {
            loadGameUI(progressCallback, sessionData);
        }
    }

    /**
     * Builds the whole hall in a fixed order: referrer and registration, sound settings, saved
     * downloads, games and items, menu holder and touch handling, buttons, background, top bar,
     * pager, and finally login. The progress callback gets 1000 units in all.
     */
    private void loadGameUI(final IProgressCallback progressCallback, SessionData sessionData) {
        Resources resources = getResources();
        // getIdentifier returns 0 when no such string exists in this build, and then no default
        // referrer is used.
        int resRefId = resources.getIdentifier("default_referrer", "string", getPackageName());
        final String defaultReferrer;
        if (resRefId != 0) {
            defaultReferrer = resources.getString(resRefId);
        } else {
            defaultReferrer = null;
        }
        checkRegistration(defaultReferrer);

        progressCallback.onStart(0, 1000);

        mSoundHolder.setSoundEnabled(mPreferences.getBoolean("soundEnabled", true), mPreferences);
        mSoundHolder.setMusicEnabled(mPreferences.getBoolean("musicEnabled", true), mPreferences);

        // Saved download ids must be loaded before the games, so that onNewIntent and the poller
        // can map a download id back to its slot.
        loadDownloads();
        int loadedGames = mGameManager.loadGames(StartActivity.this);
        progressCallback.onStep(50, "Loaded games");
        mPager = mFactory.createRect(0, 0, 1f, 1f, null);

        // 750 of the 1000 progress units are split evenly over the loaded games; with 5 games,
        // each item step reports 150.
        initItems(progressCallback, 750 / loadedGames);

        // When neither the last played game nor an intent chose an item, the first one is
        // selected.
        if (mCurrentItem == -1) {
            mCurrentItem = 0;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMenu();
            }
        });

        // In the real-money version the row sits 20 px higher than in the fun version.
        float menuOffsetY = sessionData.isFunVersion() ? 0f : -20f;
        // The clipping holder is as wide as the camera minus ARROW_MARGIN, and its visible width
        // is what repositionMenus centres the selected item in.
        mMenuHolder = new ClippingEntity(0f, menuOffsetY, mCamera.getWidth() - ARROW_MARGIN, mCamera.getHeight());
        mMenuHolder.attachChild(mMenu);

        mScene.attachChild(mMenuHolder);
        // Starts the one-second download poller; loadUserData and onResumeGame attach it again
        // after a pause.
        mScene.registerUpdateHandler(mProgressHandler);
        // Touches no area takes (a drag across the row) move the games row.
        mScene.setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene scene, TouchEvent sceneTouchEvent) {
                touchActions(sceneTouchEvent);
                return true;
            }
        });

        // shadow
        Sprite menuShadow = mFactory.createSprite(R.drawable.menu_shadow);
        mScene.attachChild(menuShadow);

        // The buttons get 50 progress units, split into steps of 50 / 6 = 8 each.
        initButtons(progressCallback, 50);
        createBackground(R.drawable.background);
        initTopBar();

        mScene.attachChild(mPager);

        if (sessionData.isFunVersion()) {
            initBottomPanels();
        }

        progressCallback.onStep(50, "Created controls");

        sessionData.addLevelChangeListener(mLevelListener);
        // recreateMenu runs on the UI thread after the items, pager and holder exist, so it can
        // attach the items and place the row.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recreateMenu();
                progressCallback.onStep(50, "Recreated menu");
            }
        });

        // When no session exists the login flow starts now; an existing session is refreshed by
        // onLoadComplete instead.
        if (!sessionData.isLoggedIn()) {
            initLogin();
        }

        // Each completed load adds one to the launch counter and marks that a popup may be shown
        // this session.
        long count = mPreferences.getLong("launchCount", 0);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("launchCount", count + 1);
        editor.putBoolean("showPopupInSession", true);
        editor.apply();
        LogUtil.w(this, MessageFormat.format("Launch count: {0}", count + 1));

        onMusicEnabledChanged(mPreferences.getBoolean("musicEnabled", true));
        progressCallback.onFinish("Finished loading game hall");
        // Set only at the end, so a back press in the middle of loading is ignored instead of
        // running half of the exit logic.
        mGameLoaded = true;
    }

    @Override
    protected void onLoadComplete() {
        final SessionData sessionData = SessionData.getInstance();
        if (sessionData.isLoggedIn()) {
            refreshCurrency();
            // Starts a user data load only when none is already running.
            if (mLoadWaitScene == null) {
                loadUserData(" onLoadComplete");
            }
        }
    }

    @Override
    protected void onSetScene() {
        if (!mLoginErrorShown.get()) {
            mSoundHolder.playMusic();
        }
        // A notification tag in the starting intent means the app was opened from a push message,
        // which stops the first-start popup.
        Notification notification = NotificationTimerService.notifFromIntent(getIntent());
        boolean isAfterPushClick = false;
        if (notification.getTag() != null) {
            isAfterPushClick = true;
        }
        boolean isUserMadeDeposit = mPreferences.getBoolean("userMadeDeposit", false);
        // The key carries the app version name, so the first launch after each update only clears
        // the flag, and only later launches of that version may show the first popup to users who
        // have made no deposit.
        String key = MessageFormat.format("{0}_{1}", "showUpdateInfoPopup", AndroidUtil.getPackageInfo(this).versionName);
        if (mPreferences.getBoolean(key, true)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(key, false);
            editor.apply();
        } else {
            if (!isUserMadeDeposit && !isAfterPushClick) {
                mSowFirstPopup = true;
            }
        }

    }

    @Override
    protected boolean allowMusic() {
        // Music may play only once the scene has loaded and while the password prompt is closed.
        return mIsLoaded.get() && !mRestorePasswordShown.get();
    }

    @Override
    protected void loadSounds(SoundManager soundManager) {
        super.loadSounds(soundManager);
        // Registers the game switch sound for the arrow buttons, then the looping theme music.
        mSoundHolder.registerSoundForEvent(soundManager, "eventGameSwitch", "gameSwitch", "sound/", "game_switch.mp3");

        mSoundHolder.loadMusic(getMusicManager(), "music/", "theme.ogg", true);
    }

    @Override
    protected void onMusicEnabledChanged(boolean enabled) {
        if (enabled) {
            if (mIsLoaded.get()) {
                mSoundHolder.playMusic();
            }
        } else {
            mSoundHolder.pauseMusic();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only the activity's own preferences are handled. A music change is applied to the sound
        // holder at once, but playback starts or stops only after the hall has loaded.
        if (mPreferences.equals(sharedPreferences)) {
            if ("musicEnabled".equals(key)) {
                mSoundHolder.setMusicEnabled(sharedPreferences.getBoolean(key, true), sharedPreferences);
                if (mGameLoaded) {
                    onMusicEnabledChanged(sharedPreferences.getBoolean(key, true));
                }
            }
        }
    }

    private void initTopBar() {
        // The top bar is rebuilt on the update thread, so the old one is cleared and replaced
        // between frames; setFunVersion calls this again to rebuild it.
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if (mTopBar != null) {
                    ComponentFactory.clearEntity(mTopBar);
                }

                mTopBar = mFactory.createTopBar();
                mScene.attachChild(mTopBar);
            }
        });
    }

    private void initBottomPanels() {
    }

    /**
     * Creates a hidden button aligned to the camera. Its touch area is not registered here:
     * setButtonVisibility or setButtonEnabled registers it when updateButtons shows or enables it.
     */
    private ButtonSprite createMenuButton(int[] tiled, int res, HorizontalAlignment hAlign, float hOffset, VerticalAlignment vAlign, float vOffset, final ButtonSprite.OnClickListener listener) {
        ITiledTextureRegion textureRegion = mFactory.createTiledTexture(tiled, res);

        final ButtonSprite button = new ButtonSprite(0, 0, textureRegion, getVertexBufferObjectManager());
        button.setVisible(false);
        mScene.attachChild(button);

        PositionUtil.alignWithCamera(button, mCamera, hAlign, hOffset, vAlign, vOffset);

        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Same as the first overload, but centred horizontally and placed vOffset from the camera's
     * vertical middle.
     */
    private ButtonSprite createMenuButton(int[] tiled, int res, float vOffset, final ButtonSprite.OnClickListener listener) {
        ITiledTextureRegion textureRegion = mFactory.createTiledTexture(tiled, res);

        final ButtonSprite button = new ButtonSprite(0, 0, textureRegion, getVertexBufferObjectManager());
        button.setVisible(false);
        mScene.attachChild(button);

        PositionUtil.alignWithCamera(button, mCamera, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, vOffset);

        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Centres a hidden button inside the given parent rather than the camera; as with the other
     * factories, the caller makes it visible and registers it.
     */
    public ButtonSprite createSlotButton(IEntity parent, int[] tiled, int res, final ButtonSprite.OnClickListener listener) {
        ITiledTextureRegion textureRegion = mFactory.createTiledTexture(tiled, res);

        final ButtonSprite button = new ButtonSprite(0, 0, textureRegion, getVertexBufferObjectManager());
        button.setVisible(false);
        parent.attachChild(button);

        PositionUtil.alignWithParent(button, HorizontalAlignment.Center, VerticalAlignment.Middle);

        button.setOnClickListener(listener);
        return button;
    }

    /**
     * complete is split into six equal steps. The demo and start buttons exist only in the
     * real-money version, so in the fun version mButtonStart, mButtonDemo and mArrowDemo stay null
     * and every helper that touches them checks for null.
     */
    private void initButtons(IProgressCallback progressCallback, int complete) {
        int limit = complete / 6;

        final SessionData sessionData = SessionData.getInstance();

        mButtonDownload = createMenuButton(new int[]{1,3}, R.drawable.button_download, 80f, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(final ButtonSprite button, float x, float y) {
                showDownloadAlert();
            }
        });
        progressCallback.onStep(limit, "Created download button");

        mButtonUpdate = createMenuButton(new int[]{1,3}, R.drawable.button_update, 80f, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(final ButtonSprite button, float x, float y) {
                showDownloadAlert();
            }
        });
        progressCallback.onStep(limit, "Created update button");

        if (!SessionData.getInstance().isFunVersion()) {
            mButtonDemo = createMenuButton(new int[]{1,3}, R.drawable.button_demo, 95f, new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite button, float x, float y) {
                    startCurrentGame(true);
                }
            });

            mButtonStart = createMenuButton(new int[]{1,3}, R.drawable.button_start, 40f, new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite button, float x, float y) {
                    // The start button only launches the game after the bonusReceived flag, stored
                    // by onDemoBonus in loadUserData, is true; otherwise the click is ignored.
                    if (mPreferences.getBoolean("bonusReceived", false)) {
                        startCurrentGame(false);
                    }
                }
            });
            progressCallback.onStep(limit, "Created start button");

        }

        // The arrow textures have three tiles in the fun version and two in the real one, and only
        // the fun version shows them from the start.
        int arrowTileRows = sessionData.isFunVersion() ? 3 : 2;

        int leftArrowRes = R.drawable.hall_arrow_left;
        int rightArrowRes = R.drawable.hall_arrow_right;

        float arrowMargin = sessionData.isFunVersion() ? 0f : 10f;

        mArrowLeft = createMenuButton(new int[]{1,arrowTileRows}, leftArrowRes, HorizontalAlignment.Left, arrowMargin, VerticalAlignment.Middle, 0f, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite button, float x, float y) {
                //we should not move during animation and button change state during game switching, so ignore move while is repositioning
                if (!mIsRepositioning.get()) {
                    mSoundHolder.playEvent("eventGameSwitch");
                    // moveLeft with offset 0 steps back exactly one item, because the loop runs
                    // once and then the offset is negative.
                    moveLeft(0);
                    repositionMenus(true, ANIMATION_DURATION);
                }
            }
        });

        mArrowLeft.setVisible(sessionData.isFunVersion());
        progressCallback.onStep(limit, "Created left arrow");

        mArrowRight = createMenuButton(new int[]{1,arrowTileRows}, rightArrowRes, HorizontalAlignment.Right, arrowMargin, VerticalAlignment.Middle, 0f, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite button, float x, float y) {
                if (!mIsRepositioning.get()) {
                    mSoundHolder.playEvent("eventGameSwitch");
                    // moveRight with offset 0 steps forward exactly one item, by the same rule.
                    moveRight(0);
                    repositionMenus(true, ANIMATION_DURATION);
                }
            }
        });
        mArrowRight.setVisible(sessionData.isFunVersion());
        progressCallback.onStep(limit, "Created right arrow");

        // add animated red arrow
        if (!sessionData.isFunVersion()) {
            mArrowDemo = mFactory.createSprite(mScene, R.drawable.red_arrow, 0, 0);
            // The red arrow is placed over the start button, and its loop moves it 20 px up and
            // back down, 0.5 s each way with circular easing; it starts hidden.
            PositionUtil.alignInsideHorizontal(mArrowDemo, mButtonStart, HorizontalAlignment.Center, 10f);
            PositionUtil.alignInsideVertical(mArrowDemo, mButtonStart, VerticalAlignment.Top, -40f);
            mArrowDemo.setZIndex(1);
            mArrowDemo.setVisible(false);

            float startY = mArrowDemo.getY();
            float endY = mArrowDemo.getY() - 20;
            mArrowDemo.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.5f, startY, endY, EaseCircularOut.getInstance()), new MoveYModifier(0.5f, endY, startY, EaseCircularIn.getInstance()))));
        }
    }
    
    /**
     * A level change can change what each item shows, so the items and buttons are refreshed.
     */
    private SessionData.LevelChangeListener mLevelListener = new SessionData.LevelChangeListener() {
        @Override
        public void onChange(BaseUserLevel was, BaseUserLevel now) {
            refreshMenu();
        }
    };
    
    /**
     * Runs on the update thread, so item entities are refreshed between frames rather than from
     * the UI or network thread that calls it.
     */
    private void refreshMenu() {
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mItems.size(); i++) {
                    GameMenuItem item = mItems.get(i);
                    item.refresh();
                }
                updateButtons(0);
            }
        });
    }

    /**
     * Keeps the same game selected across a rebuild: it notes the selected id, attaches any
     * detached items, and finds that id's index again. The loop does not stop at the first match,
     * so with repeated ids the last match wins.
     */
    private void recreateMenu() {
        String currentId = "";

        if ((mCurrentItem != -1) && !mItems.isEmpty()) {
            currentId = mItems.get(mCurrentItem).getHolder().getId();
        }

        int index = 0;
        for (GameMenuItem item : mItems) {
            item.setVisible(false);
            if (!item.hasParent()) {
                mMenu.attachChild(item);
            }
            if (item.isSame(currentId)) {
                mCurrentItem = index;
            }
            index++;
        }

        // The lock is cleared first so an unfinished slide can't block this layout; items are
        // hidden during the move and shown after it.
        if (mMenu.getChildCount() > 0) {
            mIsRepositioning.set(false);
            repositionMenus(false, ANIMATION_DURATION);
        }
        for (GameMenuItem item : mItems) {
            item.setVisible(true);
        }
    }

    /**
     * Adds one item per game that matches the current version (fun or real) and whose preload
     * succeeds. Games already in mItems are not added twice.
     */
    private void initItems(IProgressCallback progressCallback, int limit) {
        final boolean isFun = SessionData.getInstance().isFunVersion();
        final String lastId = mPreferences.getString("lastPlayedGame", "");

        final List<GameHolder> games = mGameManager.getGames();

        mCycleMenu = false;
        for (GameHolder holder : games) {
            if (isFun && !holder.isForFun()) {
                LogUtil.w(this, MessageFormat.format("Skipping {0} because it is not for fun", holder.getId()));
            } else if (!isFun && !holder.isForReal()) {
                LogUtil.w(this, MessageFormat.format("Skipping {0} because it is not for real", holder.getId()));
            } else if (holder.preload(this)) {
                final String id = holder.getId();

                LogUtil.i(this, MessageFormat.format("Initializing game menu item: [{0}] with [{1}]", id, holder));

                boolean found = false;
                for (GameMenuItem item : mItems) {
                    if (item.isSame(id)) {
                        found = true;
                    }
                }
                if (!found) {
                    mItems.add(createMenuItem(holder, isFun));
                }

                // The last played game is selected only when nothing else chose an item.
                // mItems.size() - 1 is the index of the last item in the list, which is the one
                // just added.
                if (id.equals(lastId) && mCurrentItem == -1) {
                    mCurrentItem = mItems.size() - 1;
                }
            }

            if (progressCallback != null) {
                progressCallback.onStep(limit, "Processed menu item for " + holder.getId());
            }
        }
        runOnUpdateThread(new Runnable() {
            public void run() {
                refreshPager();

                // For a wrap-around row with fewer than four games, every item is duplicated, so
                // there are enough items to fill both sides of the selection.
                if (mCycleMenu) {
                    // round menu
                    if (mItems.size() < 4) {
                        List<GameMenuItem> items2 = new ArrayList<GameMenuItem>(mItems.size());
                        for (GameMenuItem item : mItems) {
                            items2.add(createMenuItem(item.getHolder(), isFun));
                        }
                        mItems.addAll(items2);
                    }
                }
            }
        });
    }

    /**
     * Item taps are handled only when the cashier is off. A tap on an item that is not selected
     * selects it, and a tap on the selected item starts a demo if the game is installed.
     */
    private GameMenuItem createMenuItem(final GameHolder holder, final boolean forFun) {
        final GameMenuItem item = new GameMenuItem(this, holder, forFun);

        if (!SessionData.getInstance().isCashierEnabled()) {
            item.setTouchListener(new GameMenuItem.TouchListener() {
                @Override
                public void onTouched(GameMenuItem menuItem) {
                    // Ids are compared because the row may hold duplicate items for the same game;
                    // the first item with the tapped id becomes the selection.
                    if (!menuItem.isSame(mItems.get(mCurrentItem).getHolder().getId())) {
                        int prev = mCurrentItem;
                        for (int i = 0; i < mItems.size(); i++) {
                            GameMenuItem item = mItems.get(i);
                            if (item.isSame(menuItem.getHolder().getId())) {
                                mCurrentItem = i;
                                break;
                            }
                        }
                        if (prev != mCurrentItem) {
                            repositionMenus(true, ANIMATION_DURATION);
                        }
                    } else {
                        final GameHolder holder = menuItem.getHolder();
                        if (!holder.isComingSoon()) {
                            GameHolder.State state = holder.getState();
                            switch (state) {
                                case Local:
                                    startCurrentGame(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
            mScene.registerTouchArea(item);
        }
        return item;
    }

    /**
     * Keeps one radio button per item: extra buttons are unregistered and dropped from the group,
     * and missing ones are created. The row begins at x = 5 and each button overlaps the next by 4
     * px in fun and 2 px in real; three 30 px buttons in real give x = 5, 33, 61 and a width of
     * 89.
     */
    private void refreshPager() {
        final boolean isFun = SessionData.getInstance().isFunVersion();

        if (mPager != null) {
            for (int i = mItems.size(); i < mPager.getChildCount(); i++) {
                RadioButton button = (RadioButton) mPager.getChildByIndex(i);
                mScene.unregisterTouchArea(button);
                mPagerGroup.remove(button);
            }

            float x = 5;
            for (int i = 0; i < mItems.size(); i++) {
                RadioButton button;
                if (i >= mPager.getChildCount()) {
                    final int currentIndex = i;
                    button = mFactory.createRadioButton(new int[]{1, 3}, R.drawable.hall_navigation);
                    button.setChecked(false);
                    button.addOnClickListener(new RadioButton.OnClickAdapter() {
                        @Override
                        public void onClick(RadioButton buttonSprite, float touchAreaLocalX, float touchAreaLocalY) {
                            // Each button keeps its own index, so clicking it selects the item at
                            // the same position.
                            mCurrentItem = currentIndex;
                            mPagerGroup.setCheckedRadio(buttonSprite);
                            repositionMenus(true, ANIMATION_DURATION);
                        }
                    });
                    button.setX(x);
                    mScene.registerTouchArea(button);
                    mPager.attachChild(button);
                    mPagerGroup.add(button);

                    // The pager grows to the tallest button.
                    if (mPager.getHeight() < button.getHeightScaled()) {
                        mPager.setHeight(button.getHeightScaled());
                    }
                } else {
                    button = (RadioButton) mPager.getChildByIndex(i);
                }
                x += button.getWidthScaled() + ((isFun ? -4 : -2));
            }
            mPager.setWidth(x);

            // The pager is centred at the bottom of the camera, 95 px up in the fun version and 20
            // px up in the real one.
            PositionUtil.alignWithCamera(mPager, mCamera, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, isFun ? 95 : 20);
        }
    }

    /**
     * Lays the items out side by side, each item width plus the margin from the last, marks the
     * selected one, then moves mMenu so the selected item is centred. Animated moves keep
     * mIsRepositioning set until the MoveXModifier ends; calls made in the meantime are ignored.
     */
    synchronized private void repositionMenus(boolean animate, float speed) {
        if (!mItems.isEmpty() && !mIsRepositioning.get()) {
            mIsRepositioning.set(true);
            // compute absolute positions of all menu items
            List<Float> x = new ArrayList<Float>(mItems.size());

            float shiftX = 0f;
            float margin = getItemMargin();

            int i = 0;
            for (GameMenuItem item : mItems) {
                item.setSelected(i == mCurrentItem);
                x.add(shiftX);
                float itemWidth = item.getItemWidth();
                shiftX += itemWidth + margin;
                i++;
            }
            
            GameMenuItem item = mItems.get(mCurrentItem);

            // Wrap-around layout: items on the far side of the selection move to the other end of
            // the row. With 5 items and the last one selected, c = 2 and shift = -2, so items 0 to
            // 2 move right by the full row width; every x is then shifted so the selected item
            // sits at 0.
            if (mCycleMenu) {
                // sort positions of all menu items ~(in order starting from selected item)
                int c = mItems.size() / 2;
                int shift = c - mCurrentItem;
                if (shift < 0) {
                    for (i = 0; i <= Math.abs(shift); i++) {
                        float value = x.get(i);
                        x.set(i, value + shiftX);
                    }
                } else if (shift > 0) {
                    for (i = 0; i < shift; i++) {
                        int index = mItems.size() - 1 - i;
                        float value = x.get(index);
                        x.set(index, value - shiftX);
                    }
                }
    
                // shift all items to left to return selected item to correct positions
                float delta = x.get(mCurrentItem);
                for (i = 0; i < x.size(); i++) {
                    x.set(i, x.get(i) - delta);
                }
            }

            // This holds the selected item's relative x, not a width; the per-item check below
            // measures distances from it.
            float itemWidth = x.get(mCurrentItem);

            // Worked example: a visible width of 800, an item width of 200 and a selected x of 430
            // give 400 - 100 - 430 = -130 as the row's target x.
            float xx = (mMenuHolder.getVisibleWidth() / 2) - (item.getItemWidth() / 2) - x.get(mCurrentItem);

            float duration = 0f;
            if (animate) {
                float distance = Math.abs(mMenu.getX() - xx);
                // counting duration in time units -> duration = time; e.g. 0.5 = 500ms
                duration = (distance / Math.abs(speed)) / mMenuHolder.getVisibleWidth();
                duration = NumberUtil.limit(duration, MIN_SWIPE_DURATION, MAX_SWIPE_DURATION);
                LogUtil.d(this, MessageFormat.format("Animation: {0} / {1} => {2}", distance, speed, duration));
                mMenu.registerEntityModifier(new MoveXModifier(duration, mMenu.getX(), xx, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        mIsRepositioning.set(false);
                    }
                }, sEase));
            } else {
                mMenu.setX(xx);
                // Without animation the lock is released at once, since no modifier will finish
                // later.
                mIsRepositioning.set(false);
            }

            // Buttons are updated with the same duration, so they fade in at the same pace as the
            // row moves.
            updateButtons(duration);

            // animate all menu items to new positions
            for (i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                float newX = x.get(i);

                float duration1 = duration;
                float visibleWidth = mCamera.getWidth();
                // Items whose new place is more than half a camera width from the selection jump
                // there with no animation, so wrapped items don't visibly sweep across the row.
                if (Math.abs(itemWidth - newX) > visibleWidth / 2) {
                    duration1 = 0;
                }
                item.updatePosition(newX, duration1, sEase);
            }
        }
    }

    /**
     * Drags the row with the finger. On release, the direction of travel picks moveLeft or
     * moveRight, which pick the new selection from the distance dragged, and the row then settles
     * on it at a speed based on the drag.
     */
    private void touchActions(TouchEvent sceneTouchEvent) {
        if (sceneTouchEvent.isActionDown()) {
            mStartTime = System.currentTimeMillis();
            mTouchX = sceneTouchEvent.getX();
            mStartX = mMenu.getX();
        } else if (sceneTouchEvent.isActionMove()) {
            // Once a move has passed MIN_SWIPE_OFFSET it stays a drag until release, even if the
            // finger comes back.
            mIsMoving = mIsMoving || Math.abs(mTouchX - sceneTouchEvent.getX()) > MIN_SWIPE_OFFSET;
            if (mIsMoving) {
                // The touch areas are parked on every move event, so ones that were registered
                // again during the drag are parked as well.
                mTouchAreas.addAll(mScene.getTouchAreas());
                mScene.clearTouchAreas();
                mMenu.setX(mStartX + sceneTouchEvent.getX() - mTouchX);
                updateButtonsOnThread(ANIMATION_DURATION);
            }
        } else if (sceneTouchEvent.isActionUp() || sceneTouchEvent.isActionCancel() || sceneTouchEvent.isActionOutside()) {
            if (mIsMoving) {
                mIsMoving = false;
                for (ITouchArea area : mTouchAreas) {
                    mScene.registerTouchArea(area);
                }
                mTouchAreas.clear();

                float speed = sceneTouchEvent.getX() - mTouchX;
                long time = System.currentTimeMillis() - mStartTime;
                // The speed is in px per ms, e.g. a -300 px drag over 200 ms gives -1.5. Its sign
                // picks the direction; a drag that ends where it began is placed without
                // animation, so no division by a zero speed is done.
                speed = speed / time;
                if (speed > 0) {
                    moveLeft(sceneTouchEvent.getX() - mTouchX);
                } else if (speed < 0) {
                    moveRight(sceneTouchEvent.getX() - mTouchX);
                }
                repositionMenus(sceneTouchEvent.getX() != mTouchX, speed);
            }
        }
    }

    private float getItemMargin() {
        return ITEM_MARGIN_REAL;
    }

    /**
     * Steps the selection back one item per item width plus margin dragged. With 200 px items and
     * a 15 px margin, a 250 px drag goes 250 → 35 → -180, which is two steps. Without wrap-around
     * it stops at index 0; with it, index -1 wraps to the last item.
     */
    private void moveLeft(float offset) {
        while ((offset >= 0) && (mCycleMenu || (mCurrentItem > 0))) {
            mCurrentItem--;
            if (mCurrentItem < 0) {
                mCurrentItem = mItems.size() - 1;
            }
            float itemWidth = mItems.get(mCurrentItem).getWidth();
            float margin = getItemMargin();
            offset -= itemWidth + margin;
        }
    }

    /**
     * The forward mirror of moveLeft: a -250 px drag goes -250 → -35 → 180, which is two steps
     * forward, stopping at the last item unless wrap-around is on, where it wraps to 0.
     */
    private void moveRight(float offset) {
        while ((offset <= 0) && (mCycleMenu || (mCurrentItem < (mItems.size() - 1)))) {
            float margin = getItemMargin();
            float itemWidth = mItems.get(mCurrentItem).getWidth();
            offset += itemWidth + margin;
            mCurrentItem++;
            if (mCurrentItem >= mItems.size()) {
                mCurrentItem = 0;
            }
        }
    }

    /**
     * Returns true only when the visibility really changes. Showing fades from the current alpha
     * to 1 over the duration, or sets it at once when the duration is 0; hiding sets alpha 0 right
     * away.
     */
    private boolean changeVisibility(final ButtonSprite button, final boolean isVisible, final float duration) {
        final boolean wasVisible = button.isVisible();
        final boolean showedHided = wasVisible == isVisible;
        if (!showedHided) {
            button.setVisible(isVisible);
            if (isVisible) {
                if (duration != 0) {
                    button.registerEntityModifier(new AlphaModifier(duration, button.getAlpha(), 1));
                } else {
                    button.setAlpha(1);
                }
            } else {
                button.setAlpha(0);
            }
        }
        return !showedHided;
    }

    /**
     * Touch registration follows visibility, but only when it changes, so a button is never
     * registered twice or unregistered twice.
     */
    private void setButtonVisibility(ButtonSprite button, boolean isVisible, float duration) {
        if (button != null) {
            if (changeVisibility(button, isVisible, duration)) {
                if (isVisible) {
                    mScene.registerTouchArea(button);
                } else {
                    mScene.unregisterTouchArea(button);
                    mTouchAreas.remove(button); // a drag's saved areas give back no hidden button
                }
            }
        }
    }

    /**
     * Unlike setButtonVisibility, this always sets visibility and registration, and a button can
     * be visible while it ignores touches.
     */
    public void setButtonActive(ButtonSprite button, boolean isVisible, boolean isActive) {
        if (button != null) {
            button.setVisible(isVisible);
            if (isVisible && isActive) {
                mScene.registerTouchArea(button);
            } else {
                mScene.unregisterTouchArea(button);
            }
        }
    }

    /**
     * Used for the fun version's arrows, which stay visible and are only enabled or disabled.
     */
    private void setButtonEnabled(ButtonSprite button, boolean isEnable) {
        if (button != null) {
            button.setEnabled(isEnable);
            if (isEnable) {
                mScene.registerTouchArea(button);
            } else {
                mScene.unregisterTouchArea(button);
            }
        }
    }

    /**
     * Chooses buttons from the selected game's state: Remote shows download or update, Local shows
     * start and demo, and the busy states (locked, downloading, downloaded, installing) show none.
     * While dragging, or for coming-soon games, all are hidden. Without wrap-around the arrows are
     * off at the ends, and the pager radio at mCurrentItem is checked.
     */
    private synchronized void updateButtons(float duration) {
        boolean hasItems = !mItems.isEmpty() && (mCurrentItem != -1);
        SessionData sessionData = SessionData.getInstance();
        boolean isFun = sessionData.isFunVersion();
        if (hasItems) {
            GameMenuItem item = mItems.get(mCurrentItem);
            GameHolder holder = item.getHolder();
            if (!mIsMoving && !holder.isComingSoon()) {
                GameHolder.State state = holder.getState();
                switch (state) {
                    case Remote:    // локально в списке игр (иконкой) нет, но на сервере есть
                        setButtonVisibility(mButtonDownload, !isFun && !holder.isUpdated(), duration);
                        setButtonVisibility(mButtonUpdate, !isFun && holder.isUpdated(), duration);
                        setButtonVisibility(mButtonStart, false, duration);
                        setButtonVisibility(mButtonDemo, false, duration);
                        break;

                    case Locked:
                    case Downloading:
                    case Downloaded:
                    case Installing:
                        setButtonVisibility(mButtonDownload, false, duration);
                        setButtonVisibility(mButtonUpdate, false, duration);
                        setButtonVisibility(mButtonStart, false, duration);
                        setButtonVisibility(mButtonDemo, false, duration);
                        break;

                    case Local:  // если иконка игры имеется локально, т.е. игра установлена
                        setButtonVisibility(mButtonDownload, false, duration);
                        setButtonVisibility(mButtonUpdate, false, duration);
                        setButtonVisibility(mButtonStart, !isFun, duration);
                        setButtonVisibility(mButtonDemo, !isFun, duration);
                        // After the state-based call, start and demo visibility is set once more
                        // from whether the cashier is enabled; their touch registration stays as
                        // setButtonVisibility left it.
                        if (mButtonStart != null) {
                            mButtonStart.setVisible(SessionData.getInstance().isCashierEnabled());
                            mButtonDemo.setVisible(SessionData.getInstance().isCashierEnabled());
                        }
                        break;

                    default:
                        break;
                }
            } else {
                setButtonVisibility(mButtonDownload, false, duration);
                setButtonVisibility(mButtonUpdate, false, duration);
                setButtonVisibility(mButtonStart, false, duration);
                setButtonVisibility(mButtonDemo, false, duration);
            }

            SessionData session = SessionData.getInstance();
            if (session.isFunVersion()) {
                setButtonEnabled(mArrowLeft, mCycleMenu || (mCurrentItem != 0));
                setButtonEnabled(mArrowRight, mCycleMenu || (mCurrentItem != (mItems.size() - 1)));
            } else {
                setButtonVisibility(mArrowLeft, mCycleMenu || (mCurrentItem != 0), duration);
                setButtonVisibility(mArrowRight, mCycleMenu || (mCurrentItem != (mItems.size() - 1)), duration);
            }

            RadioButton button = (RadioButton) mPager.getChildByIndex(mCurrentItem);
            mPagerGroup.setCheckedRadio(button);
        }
    }

    /**
     * Lets callers on other threads, such as the download callbacks and the drag handler, update
     * buttons on the update thread.
     */
    private void updateButtonsOnThread(final float duration) {
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {

                if (SessionData.getInstance().isFunVersion()) {
                    for (int i = 0; i < mItems.size(); i++) {
                        GameMenuItem item = mItems.get(i);
                    }
                }

                updateButtons(duration);
            }
        });
    }

    /**
     * Keeps the download prompt from opening twice while one is on screen or being built.
     */
    private final AtomicBoolean mDownloadAlertIsShown = new AtomicBoolean(false);

    /**
     * Prompts to download the selected game only when it is Remote. The free space is checked
     * against the compressed plus uncompressed size; e.g. a file size of 100 with 300 uncompressed
     * needs 400, so 350 free shows the shortfall message instead of the prompt.
     */
    public void showDownloadAlert() {
        GameMenuItem item = mItems.get(mCurrentItem);
        final GameHolder holder = item.getHolder();
        final GameMenuItem finalItem = item;
        switch (holder.getState()) {
            case Remote:
                if (!mDownloadAlertIsShown.getAndSet(true)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);

                            // The prompt shows the file size divided by 1024.
                            long mbFileSizeCompressed = holder.getSlotInfo().getFileSize() / 1024;
                            long mbFree = mGameManager.getFreeSpace();
                            long needSize = holder.getSlotInfo().getFileSize() + holder.getSlotInfo().getUncompressedSize();
                            if (mbFree < needSize) {
                                showInstallErrorDialog(needSize, mbFree);
                                mDownloadAlertIsShown.set(false);
                            } else {
                                builder.setMessage(MessageFormat.format(getString(R.string.slot_update_text), mbFileSizeCompressed));

                                builder.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        // The download is queued, the buttons are updated with a
                                        // short fade, and the guard is cleared so the prompt can
                                        // open again later.
                                        downloadInBackground(finalItem);
                                        updateButtonsOnThread(0.1f);
                                        mDownloadAlertIsShown.set(false);
                                    }
                                });

                                builder.setNegativeButton(R.string.download_later, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        mDownloadAlertIsShown.set(false);
                                    }
                                });

                                builder.setCancelable(false);
                                AlertDialog dialog = builder.show();
                                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                                // The dialog's message view is centred after show(), since the
                                // view exists only once the dialog is displayed.
                                messageText.setGravity(Gravity.CENTER);
                            }
                        }
                    });
                }
                break;

            case Locked:
            case Local:
                LogUtil.e(StartActivity.class, MessageFormat.format("Item [{0}] is already downloaded", holder.getId()));
                break;

            default:
                break;
        }
    }

    /**
     * Starts the selected item's game, in demo or real mode.
     */
    private void startCurrentGame(boolean isDemo) {
        GameMenuItem item = mItems.get(mCurrentItem);
        final GameHolder holder = item.getHolder();
        final String id = holder.getId();

        LogUtil.d(this, MessageFormat.format("Starting game [{0}]...", holder));

        startGame(id, isDemo);
    }

    /**
     * Locking on the holder keeps two installs of one game from overlapping, and a game that is
     * already Local is skipped. The zip is extracted into the project folder under the game id,
     * description.xml is read from there, the game is preloaded, and the zip is deleted.
     */
    private void install(final GameHolder holder, String filePath) {
        synchronized (holder) {
            if (holder.getState() != GameHolder.State.Local) {
                String id = holder.getId();
                try {
                    LogUtil.d(this, MessageFormat.format("Unzipping game: [{0}]...", filePath));

                    File zipFile = new File(filePath);
                    File localFolder = new File(Constants.PROJECT_FULL_FOLDER);

                    holder.setState(GameHolder.State.Installing);
                    mGameManager.unzipGame(zipFile, localFolder, id);

                    File gameDir = new File(localFolder, id);

                    File descFile = new File(gameDir, "description.xml");
                    holder.loadLocalData(descFile);

                    holder.preload(this);

                    zipFile.delete();
                } catch (IOException e) {
                    // Running out of space shows the shortfall first; any IOException then resets
                    // the game to Remote through onDownloadError.
                    if (e instanceof NotEnoughSpace) {
                        NotEnoughSpace nes = (NotEnoughSpace) e;
                        showInstallErrorDialog(nes.getNeedSpace(), nes.getAvailableSpace());
                    }
                    onDownloadError(id);
                }
            }
        }
    }

    private void showInstallErrorDialog(long needSpace, long availableSpace) {
        // The shortfall is the needed space minus the available space.
        long notEnoughSize = needSpace - availableSpace;
        showInstallErrorDialog(notEnoughSize);
    }

    private void showInstallErrorDialog(final long notEnoughSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 300 * 1024 is added as headroom before the value is turned into megabytes. A
                // shortfall of 1,048,576 becomes 1,355,776, which is about 1.29 and is shown as
                // 1.3.
                double notEnoughSizeMb = Double.valueOf(notEnoughSize + 300 * 1024) / 1024.0 / 1024.0;
                String messageFormat = "На Вашем устройстве недостаточно места для завершения установки, пожалуйста, освободите \"%.1f мб\" и перезапустите приложение.";
                String message = String.format(messageFormat, notEnoughSizeMb);
                Toast.makeText(StartActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called by the poller for running downloads. A total size of -1 (not yet known) falls back to
     * the slot info's size; the first progress report switches the game to Downloading and
     * refreshes the buttons.
     */
    private void onDownloadProgress(String slotId, long fileSize, long bytesDownloaded) {
        GameHolder holder = mGameManager.getHolder(slotId);

        SlotInfo slotInfo = holder.getSlotInfo();

        if (fileSize == -1) {
            fileSize = slotInfo.getFileSize();
        }
        if (!holder.getState().equals(GameHolder.State.Downloading)) {
            holder.setState(GameHolder.State.Downloading);
            updateButtonsOnThread(0);
        }

        LogUtil.d(this, MessageFormat.format("Download progress for [{0}]: {1} / {2}", slotId, bytesDownloaded, fileSize));

        // The percentage uses integer math, e.g. 512 bytes of 2048 gives 25.
        updateLoadingItems(holder, 100 * bytesDownloaded / fileSize);
    }

    /**
     * On success the install runs in a background task behind a wait scene; afterwards the system
     * download entry and the mDownloads entry are removed and the list is saved, and the item's
     * progress and the buttons are reset on the update thread. A failure is handled like an error.
     */
    private void onDownloadComplete(final long dlId, String slotId, final String filePath, boolean success) {
        LogUtil.d(this, MessageFormat.format("Download complete for [{0}]: {1} ({2})", slotId, success, filePath));

        final GameHolder holder = mGameManager.getHolder(slotId);

        if (success) {
            GameMenuItem foundItem = null;
            for (GameMenuItem item : mItems) {
                if (item.isSame(slotId)) {
                    foundItem = item;
                    break;
                }
            }
            final GameMenuItem finalItem = foundItem;

            final WaitScene waitScene = new WaitScene(mFactory);
            waitScene.show("Installing slot " + slotId, R.drawable.wait_installing, new Runnable() {
                @Override
                public void run() {
                    AsyncTaskLoader task = new AsyncTaskLoader();
                    task.execute(new IAsyncCallback() {

                        @Override
                        public void doWork() {
                            install(holder, filePath);
                        }

                        @Override
                        public void onComplete() {
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.remove(dlId);
                            mDownloads.remove(dlId);
                            saveDownloads();
                            runOnUpdateThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalItem != null) {
                                        finalItem.updateLoading(0f);
                                        finalItem.refresh();
                                    }
                                    updateButtons(0.1f);
                                    waitScene.back("Finished slot installation...");
                                }
                            });
                        }
                    });
                }
            });
        } else {
            onDownloadError(slotId);
        }
    }

    /**
     * Puts the game back in the Remote state so the download button returns, shows a toast, and
     * clears the item's progress bar.
     */
    private void onDownloadError(String slotId) {
        LogUtil.d(this, MessageFormat.format("Download error for [{0}]", slotId));
        GameHolder holder = mGameManager.getHolder(slotId);
        holder.setState(GameHolder.State.Remote);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StartActivity.this, R.string.toast_download_slot_error, Toast.LENGTH_SHORT).show();
            }
        });

        updateLoadingItems(holder, 0f);
        updateButtonsOnThread(0.1f);
    }

    /**
     * Queues the game's archive in the app's external Downloads/slots folder under the game id,
     * and records the new system download id against the slot. The old ids for the same slot are
     * removed first so that only one is polled. Any failure resets the game through
     * onDownloadError.
     */
    private void downloadInBackground(GameMenuItem item) {
        GameHolder holder = item.getHolder();

        LogUtil.d(this, MessageFormat.format("Downloading game [{0}]...", holder.getId()));

        SlotInfo info = holder.getSlotInfo();

        try {
            File downloadDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "slots" + File.separator);
            downloadDir.mkdirs();

            DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(info.getUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "slots" + File.separator + holder.getId());

            request.setVisibleInDownloadsUi(true);
            request.setTitle(getString(R.string.app_name));
            request.setDescription(MessageFormat.format("Скачиваю новый автомат ''{0}''...", holder.getName()));
            long dlId = downloadmanager.enqueue(request);
            // The map is a ConcurrentHashMap, so entries can be removed while it is being iterated
            // without a ConcurrentModificationException.
            for (Map.Entry<Long, String> entry : mDownloads.entrySet()) {
                if (entry.getValue().equals(holder.getId())) {
                    mDownloads.remove(entry.getKey());
                }
            }
            mDownloads.put(dlId, holder.getId());
            saveDownloads();

            holder.setState(GameHolder.State.Downloading);
            updateLoadingItems(item.getHolder(), 0f);
        } catch (Throwable tr) {
            onDownloadError(info.getId());
        }
    }

    /**
     * Saves mDownloads as "id,slotId|" pairs, e.g. {42: "alpha"} becomes "42,alpha|", which
     * loadDownloads can parse back.
     */
    private synchronized void saveDownloads() {
        StringBuilder sb = new StringBuilder();
        
        for (Map.Entry<Long, String> entry : mDownloads.entrySet()) {
            sb.append(entry.getKey()).append(",").append(entry.getValue()).append("|");
        }

        String downloads = sb.toString();

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("downloads", downloads);
        editor.apply();
    }
    
    /**
     * Rebuilds mDownloads from the saved string; empty pieces and pieces without a comma are
     * skipped.
     */
    private void loadDownloads() {
        mDownloads.clear();

        String downloads = mPreferences.getString("downloads", "");
        if (!StringUtil.isEmptyString(downloads)) {
            String[] values = downloads.split("\\|");
            for (String value : values) {
                if (!StringUtil.isEmptyString(value)) {
                    String[] data = value.split(",");
                    if (data.length > 1) {
                        mDownloads.put(Long.parseLong(data[0]), data[1]);
                    }
                }
            }
        }

        LogUtil.w(this, MessageFormat.format("Downloads: {0} => {1}", downloads, mDownloads));
    }

    /**
     * Updates every row item for that game, since the row may hold repeated items for one game.
     */
    private void updateLoadingItems(final GameHolder holder, final float percentage) {
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mItems.size(); i++) {
                    GameMenuItem menuItem = mItems.get(i);
                    if (menuItem.isSame(holder.getId())) {
                        menuItem.updateLoading(percentage);
                    }
                }
            }
        });
    }


    /**
     * Maps each system download id to the slot it is fetching. It is written from the UI thread
     * and read from the update thread, hence the concurrent map.
     */
    private Map<Long, String> mDownloads = new ConcurrentHashMap<Long, String>();

    /**
     * Polls the system download manager once a second for every tracked id. Failed downloads are
     * reset and removed; running ones report progress; successful ones leave the map before
     * install starts, so the next poll does not install them again.
     */
    private TimerHandler mProgressHandler = new TimerHandler(1f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(final TimerHandler pTimerHandler) {
            if (!mDownloads.isEmpty()) {

                long[] ids = new long[mDownloads.size()];
                int i = 0;
                for (long id : mDownloads.keySet()) {
                    ids[i] = id;
                    i++;
                }

                DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(ids);
                Set<Long> idsToSave = new HashSet<Long>();
                Cursor cursor = dm.query(query);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int columnId = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                            long dlId = cursor.getLong(columnId);
                            String slotId = mDownloads.get(dlId);

                            int columnStatus = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cursor.getInt(columnStatus);
                            switch (status) {
                                case DownloadManager.STATUS_FAILED:
                                    int columnError = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                                    int errorCode = cursor.getInt(columnError);
                                    LogUtil.w(this, MessageFormat.format("Error downloading [{0}]: {1}", slotId, errorCode));
                                    onDownloadError(slotId);
                                    dm.remove(dlId);
                                    break;

                                case DownloadManager.STATUS_PAUSED:
                                case DownloadManager.STATUS_PENDING:
                                    break;

                                case DownloadManager.STATUS_RUNNING:
                                    int columnBytesDownloaded = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                                    long bytesDownloaded = cursor.getLong(columnBytesDownloaded);
                                    int columnBytesTotal = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                                    long bytesTotal = cursor.getLong(columnBytesTotal);

                                    onDownloadProgress(slotId, bytesTotal, bytesDownloaded);
                                    idsToSave.add(dlId);
                                    break;

                                case DownloadManager.STATUS_SUCCESSFUL:
                                    int columnFileUri = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                    // The local URI is turned into a file path for the unzip.
                                    String fileUri = cursor.getString(columnFileUri);
                                    mDownloads.remove(dlId);
                                    onDownloadComplete(dlId, slotId, Uri.parse(fileUri).getPath(), true);
                                    idsToSave.add(dlId);
                                    break;
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }
            }
        }
    });

    /**
     * Shows a wait scene, clears the persistent "blinkDemo" setting, and opens the slot screen. In
     * the real-money version the server is told about demo or real mode first, and the slot opens
     * only when that succeeds.
     */
    private void startGame(final String gameId, final boolean isDemo) {
        final WaitScene waitScene = new WaitScene(mFactory);
        startWaiting(waitScene, MessageFormat.format("Starting game: {0}", gameId), R.drawable.wait_starting, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.writePersistentSettingBoolean("blinkDemo", false);

                SessionData sessionData = SessionData.getInstance();
                if (!sessionData.isFunVersion()) {
                    ServerHelper.setMode(isDemo, new ServerHelper.ISimpleServerListener() {
                        @Override
                        public void onOk() {
                            SlotActivity.show(StartActivity.this, gameId);
                            stopWaiting(waitScene, "Account type set");
                        }

                        @Override
                        public void onError(Throwable tr) {
                            stopWaiting(waitScene, "Account type error");
                        }
                    });
                } else {
                    stopWaiting(waitScene, "Game started");
                    SlotActivity.show(StartActivity.this, gameId);
                }
            }
        });
    }


    /**
     * Waits for referral data before the hall loads; onFinish runs loadGameUI, and onTick ends the
     * wait early once the googleReferrerParse flag turns false.
     */
    public class ReferralCheckerTimer extends CountDownTimer {

        private IProgressCallback mIProgressCallback;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link CountDownTimer#start()} until the countdown is done and {@link CountDownTimer#onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link CountDownTimer#onTick(long)} callbacks.
         */
        public ReferralCheckerTimer(long millisInFuture, long countDownInterval, IProgressCallback IProgressCallback) {
            super(millisInFuture, countDownInterval);
            mIProgressCallback = IProgressCallback;
        }

        @Override
        public void onFinish() {
            // onTick can call onFinish before the countdown ends, and the countdown then calls it
            // again. The identity check plus nulling the field makes loadGameUI run only once, and
            // a timer replaced by a later load does nothing.
            if (mReferralCheckerTimer != this) {
                return;
            }
            mReferralCheckerTimer = null;
            // If nothing cleared the flag during the wait, the referrer is read from the bundled
            // properties file.
            if (mPreferences.getBoolean("googleReferrerParse", true)) {
                checkPropertyReferrer();
            }
            loadGameUI(mIProgressCallback, SessionData.getInstance());
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (!mPreferences.getBoolean("googleReferrerParse", true)) {
                if (mReferralCheckerTimer != null) {
                    onFinish();
                }
            }
        }
    }

    /**
     * Reads referrer, tr and additional.params from the raw properties file and passes a query
     * string to the referrer receiver as an install-referrer intent. E.g. referrer abc and tr 7
     * give "r_id=abc&tr_id=7", with any extra params added after "&". Parsing is switched off
     * whether or not the resource was found.
     */
    public void checkPropertyReferrer() {
        LogUtil.w(StartActivity.class, "Try load referrer from properties");
        InputStream rawResource = null;
        try {
            rawResource = getResources().openRawResource(R.raw.referrer);

            Properties properties = new Properties();
            properties.load(rawResource);
            LogUtil.w(StartActivity.class, "Referrer properties are now loaded");

            String refId = properties.getProperty("referrer");
            String trId = properties.getProperty("tr");
            String additional = properties.getProperty("additional.params");

            if (!TextUtils.isEmpty(refId)) {

                String referrer;
                if (TextUtils.isEmpty(trId)) {
                    referrer = MessageFormat.format("r_id={0}", refId);
                } else {
                    referrer = MessageFormat.format("r_id={0}&tr_id={1}", refId, trId);
                }

                if (!TextUtils.isEmpty(additional)) {
                    referrer = referrer + "&" + additional;
                }

                Intent referrerIntent = new Intent();
                referrerIntent.setAction("com.android.vending.INSTALL_REFERRER");
                referrerIntent.putExtra("referrer", referrer);

                LogUtil.w(StartActivity.class, "Properties referrer => " + referrer);

                CoreReferrerReceiver coreReferrerReceiver = new CoreReferrerReceiver();
                coreReferrerReceiver.onReceive(this, referrerIntent);
            } else {
                LogUtil.w(StartActivity.class, "Properties referrer not found");
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.w(StartActivity.class, "Did not find raw resource: ", e);
        } catch (IOException e) {
            LogUtil.w(StartActivity.class, "Failed to open referrer property file", e);
        } finally {
            if (rawResource != null) {
                try {
                    rawResource.close();
                } catch (IOException ignored) {
                }
            }
        }

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("googleReferrerParse", false).apply();
    }

    /**
     * Returns only the referrer URI saved in preferences; the "referrer" extra from the intent is
     * read only to be logged.
     */
    private Uri getGoogleReferrer() {
        String uriString = mPreferences.getString("googleReferrer", null);
        LogUtil.w(this, MessageFormat.format("Get referrer uri: {0} from shared preference", uriString));
        String uriFromExtra = null;
        if (TextUtils.isEmpty(uriString) && getIntent() != null && getIntent().getExtras() != null) {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                uriFromExtra = extra.getString("referrer");
            }
        }
        LogUtil.w(this, MessageFormat.format("Get referrer uri: {0} from extras intent before start work receiver", uriFromExtra));
        Uri uri = null;
        if (!TextUtils.isEmpty(uriString)) {
            uri = Uri.parse(uriString);
            LogUtil.d(this, MessageFormat.format("Google referrer uri: {0}", uri));
        }
        return uri;
    }

    /**
     * Before registration, the saved referrer is replaced from the referrer URI, or from the
     * build's default string if there is none. If no referrer is stored after that, parsing is
     * switched off so the timer is not used on later launches. The hall is always set to the
     * real-money version here.
     */
    private void checkRegistration(String defaultReferrer) {
        boolean isRegistered = mPreferences.getBoolean("registered", false);
        if (!isRegistered) {
            Uri uri = getGoogleReferrer();
            if (uri != null) {
                LogUtil.w(this, MessageFormat.format("REFERRER: received google referrer [{0}]", uri));
                setReferrer(uri);
            } else if (defaultReferrer != null) {
                LogUtil.w(this, MessageFormat.format("REFERRER: using default referrer [{0}]", defaultReferrer));
                writeReferrer(defaultReferrer, null, null);
            }
        }
        String refer = readReferrer();
        if (StringUtil.isEmptyString(refer)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("googleReferrerParse", false).apply();
            LogUtil.w(this, "REFERRER: Referrer is empty!");
        } else {
            LogUtil.w(this, MessageFormat.format("REFERRER: Loaded saved referrer [{0}]", refer));
        }

        setFunVersion(false);
    }

    /**
     * Shows the login wait scene, then tries the fast key login; when fastLogin returns false, it
     * goes on to login or registration.
     */
    private void initLogin() {
        mLoginWaitScene = new WaitScene(mFactory);
        startWaiting(mLoginWaitScene, "Logging in...", R.drawable.wait_logging_in, new Runnable() {
            @Override
            public void run() {
                if (!fastLogin()) {
                    loginOrRegister();
                }
            }
        });
    }

    private void loginOrRegister() {
        boolean isRegistered = mPreferences.getBoolean("registered", false);

        if (!isRegistered) {
            register();
        } else {
            login();
        }
    }

    /**
     * Registers with the account email, the device id and the stored referrer and tracking ids. An
     * "already exists" error leads to password restore for that email.
     */
    private void register() {
        final String email = AndroidUtil.getEmail(this);

        String referrer = readReferrer();
        String trId = mPreferences.getString("tr", "");
        String realTrId = mPreferences.getString("realTransactionId", "");
        String funCurrency = SessionData.getInstance().getCurrencyCode();

        ServerHelper.register(email, email, AndroidUtil.getDeviceId(this), referrer, trId, realTrId, funCurrency, new ServerHelper.IRegisterListener() {
            @Override
            public void onOk(String user, String password, boolean showNewPassword, String loginKey) {
                LogUtil.d(this, MessageFormat.format("Successfully registered new user: login [{0}]", user));
                saveCredentialsAndLogin(user, password, loginKey);
            }

            @Override
            public void onError(Throwable tr) {
                restorePasswordForError(tr, new String[]{"validation__userreg_param_exists"}, email);
            }
        });
    }

    /**
     * Logs in with the stored key. A 401 or an invalid login keeps the key and retries login or
     * registration, an invalid parameter clears it before retrying, and any other error clears it
     * and shows the reconnect alert.
     */
    private boolean fastLogin() {
        String loginKey = mPreferences.getString("fkey", "");
        return ServerHelper.fastLogin(loginKey, AndroidUtil.getDeviceId(this), new ServerHelper.ILoginListener() {
            @Override
            public void onOk(String login, String loginKey) {
                // An empty login from the server is replaced by the device's account email.
                if (StringUtil.isEmptyString(login)) {
                    login = AndroidUtil.getEmail(StartActivity.this);
                }
                saveCredentials(login, null, loginKey);

                SessionData.getInstance().setLoggedIn(true);

                loadUserData(" fastLogin");
            }

            @Override
            public void onError(Throwable tr) {
                if (tr.getClass().equals(ParseResponseException.class)) {
                    ParseResponseException pre = (ParseResponseException) tr;
                    if ((pre.getServerCode() == 401) || pre.getSysName().equals("user__login_invalid_login")) {
                        loginOrRegister();
                        return;
                    } else if (pre.getSysName().equals("validation__invalid_param")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString("fkey", "");
                        editor.apply();
                        loginOrRegister();
                        return;
                    }
                }
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("fkey", "");
                editor.apply();
                loginOrRegisterFailed(tr);
            }
        });
    }

    /**
     * Logs in with the stored login and password; an invalid login or password leads to password
     * restore.
     */
    private void login() {
        final String login = mPreferences.getString("login", "");
        final String password = mPreferences.getString("passw", "");

        ServerHelper.login(login, password, AndroidUtil.getDeviceId(this), new ServerHelper.ILoginListener() {
            @Override
            public void onOk(String login, String loginKey) {
                SessionData.getInstance().setLoggedIn(true);
                saveCredentials(login, password, loginKey);

                loadUserData(" login");
            }

            @Override
            public void onError(Throwable tr) {
                restorePasswordForError(tr, new String[]{"user__login_invalid_login", "user__login_invalid_password"}, login);
            }
        });
    }

    /**
     * Unregistering before registering keeps the poller attached only once. mLoadWaitScene stays
     * set until the data arrives or the request fails, which stops onResumeGame and onLoadComplete
     * from starting a second load.
     */
    private void loadUserData(final String debug) {
        mProgressHandler.reset();
        mScene.unregisterUpdateHandler(mProgressHandler);
        mScene.registerUpdateHandler(mProgressHandler);
        mLoadWaitScene = new WaitScene(mFactory);
        startWaiting(mLoadWaitScene, "loadUserData" + debug, R.drawable.wait_wait, new Runnable() {
            @Override
            public void run() {
                ServerHelper.loadUserData(new ServerHelper.ILoadUserDataListener() {
                    @Override
                    public void onBalance(double money, boolean isFun) {
                        // Balances that arrive while the game is paused are dropped.
                        if (!isGamePaused()) {
                            SessionData session = SessionData.getInstance();
                            session.setMoney(money, isFun);
                        }
                    }

                    @Override
                    public void onFunBonus(int nextBonusTime, int amountDemoBonus, int amountBonusWins) {
                    }

                    @Override
                    public void onDemoBonus(float bonusProgress, boolean isReceived) {
                        SharedPreferences.Editor editor = mPreferences.edit();

                        // The stored bonusReceived flag decides whether the start button will
                        // launch a game.
                        editor.putFloat("bonusProgress", bonusProgress);
                        editor.putBoolean("bonusReceived", isReceived);

                        editor.apply();
                    }

                    @Override
                    public void onRealBonus(BonusDataHelper bonusDataHelper) {
                        SharedPreferences.Editor editor = mPreferences.edit();

                        if (SessionData.getInstance().isCashierEnabled()) {
                            mNotificationCenter.scheduleRealBonus(bonusDataHelper.getAvailable());
                        }

                        editor.putBoolean("superBonusAvailable", bonusDataHelper.isBonusAvailable(BonusType.SUPER));
                        editor.putBoolean("levelBonusAvailable", true);
                        editor.putBoolean("qiwiBonusAvailable", bonusDataHelper.isBonusAvailable(BonusType.QIWI));

                        editor.apply();
                    }

                    @Override
                    public void onDepositBonus(boolean isReceived) {
                        SharedPreferences.Editor editor = mPreferences.edit();

                        editor.putBoolean("depositBonusReceived", isReceived);

                        editor.apply();
                    }

                    @Override
                    public void onOk(BaseUserData userData) {
                        if (!isGamePaused()) {
                            final SessionData session = SessionData.getInstance();
                            mSoundHolder.playMusic();
                            session.setUserData(userData);

                            refreshMenu();

                            String mobile = userData.getMobile();
                            if (!StringUtil.isEmptyString(mobile)) {
                                session.addMobile(mobile);
                            }

                            // The first-start popup is shown at most once per run, after the user
                            // data has been applied.
                            if (mSowFirstPopup) {
                                showFirstPopup();
                                mSowFirstPopup = false;
                            }

                            initLocalNotification();

                            stopWaiting(mLoginWaitScene, "User data received" + debug);
                            stopWaiting(mLoadWaitScene, "loadUserData complete" + debug);
                            // Both wait scenes are cleared so a new load can start.
                            mLoginWaitScene = null;
                            mLoadWaitScene = null;

                            if (session.getAccountCurrency() != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bonus info URL depends on whether the account
                                        // currency is USD.
                                        String url = session.isUSD() ? Constants.BONUS_INFO_URL : Constants.BONUS_INFO_URL_RUB;
                                        new GetBonusInfo(StartActivity.this).execute(url);
                                    }
                                });
                            }


                            if (session.isShowRedownloadPopup()) {
                                final SimplePopupScene downloadPopup = CommonPopupsFactory.createUpdateAppPopup(mFactory);
                                downloadPopup.setOkRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidUtil.openPlayMarket(StartActivity.this, session.getRedownloadPackage());
                                        downloadPopup.back();
                                    }
                                });
                                downloadPopup.showPopup();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable tr) {
                        loginOrRegisterFailed(tr);
                    }
                });
            }
        });
    }

    /**
     * Shows the first-start popup only when the cashier is enabled; its three buttons open the
     * cashier for card, QIWI and mobile payments, each with a preset amount of 5 in USD, otherwise
     * 500, 500 and 250.
     */
    private void showFirstPopup() {
        if (SessionData.getInstance().isCashierEnabled()) {
            SimplePopupScene firstPopup = RealPopupsFactory.createFirstStartPopup(mFactory, new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchX, float touchY) {
                    SessionData.showCashier(StartActivity.this, 0, "cc", SessionData.getInstance().isUSD() ? 5 : 500);
                }
            }, new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchX, float touchY) {
                    SessionData.showCashier(StartActivity.this, 0, "qiwi", SessionData.getInstance().isUSD() ? 5 : 500);
                }
            }, new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite buttonSprite, float touchX, float touchY) {
                    SessionData.showCashier(StartActivity.this, 0, "mobile", SessionData.getInstance().isUSD() ? 5 : 250);
                }
            });
            firstPopup.showPopup();
        }
    }

    /**
     * In the real-money version, a notification tag starting with "cashier" opens the cashier
     * after login and clears the notification bar.
     */
    private void initLocalNotification() {
        if (!SessionData.getInstance().isFunVersion()) {
            String tag = mNotificationCenter.getTag();
            LogUtil.d(this, MessageFormat.format("initLocalNotification Notification tag {0}", tag));
            if (tag != null) {
                if (tag.startsWith("cashier")) {
                    mNotificationCenter.clearNotificationAtBar();
                    SessionData.showCashier(StartActivity.this, 0);
                }
            }
        }
    }

    /**
     * With showNewPassword set, asks for the password in a dialog: OK saves it and logs in, the
     * restore button asks the server to restore it, and cancelling closes the activity. Music is
     * paused and allowMusic stays false while the dialog is open.
     */
    private void restorePassword(boolean showNewPassword, final String login) {
        LogUtil.d(this, MessageFormat.format("Restoring password for [{0}]", login));
        if (showNewPassword) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(MessageFormat.format("Введите пароль для пользователя [{0}]", login));
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(input);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    mRestorePasswordShown.set(false);
                    saveCredentialsAndLogin(login, value, null);
                }
            });

            builder.setNegativeButton(R.string.btn_restore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mRestorePasswordShown.set(false);
                    sendRestorePassword(login);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    mRestorePasswordShown.set(false);
                    finish();
                }
            });

            mSoundHolder.pauseMusic();
            mRestorePasswordShown.set(true);
            builder.show();
        } else {
            sendRestorePassword(login);
        }
    }

    private void sendRestorePassword(final String login) {
        ServerHelper.restorePassword(login, new ServerHelper.IRegisterListener() {
            @Override
            public void onOk(String login, String password, boolean showNewPassword, String loginKey) {
                // The fun version always saves the returned credentials and logs in. The real
                // version does so only when no new password is to be shown; otherwise it asks for
                // the password and shows a success toast.
                if (SessionData.getInstance().isFunVersion()) {
                    LogUtil.d(this, MessageFormat.format("New password/key for fun user (login: [{0}])", login));
                    saveCredentialsAndLogin(login, password, loginKey);
                } else {
                    if (!showNewPassword) {
                        LogUtil.d(this, MessageFormat.format("New password/key for user (login: [{0}])", login));
                        saveCredentialsAndLogin(login, password, loginKey);
                    } else {
                        restorePassword(true, login);
                        Toast.makeText(StartActivity.this, getString(R.string.password_restore_success), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(Throwable tr) {
                SessionData session = SessionData.getInstance();
                // In the fun version, a validation error on the "contact" field leads to a fresh
                // registration instead of the error alert.
                if (session.isFunVersion() && (tr instanceof ValidationException)) {
                    ValidationException ve = (ValidationException) tr;
                    LogUtil.w(this, "Validation error received: " + ve.getFieldName());
                    if ("contact".equals(ve.getFieldName())) {
                        register();
                        return;
                    }
                }
                loginOrRegisterFailed(tr);
            }
        });
    }

    /**
     * The password is stored only when it is not empty, so a fast login, which passes null, keeps
     * the saved one. registerDate is written only once, and "registered" makes loginOrRegister
     * choose login from then on.
     */
    private void saveCredentials(final String login, final String password, final String loginKey) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("login", login);
        if (!StringUtil.isEmptyString(password)) {
            editor.putString("passw", password);
        }
        editor.putString("fkey", loginKey);

        editor.putBoolean("registered", true);
        long registerDate = mPreferences.getLong("registerDate", 0);
        if (registerDate == 0) {
            editor.putLong("registerDate", System.currentTimeMillis());
        }

        editor.apply();

        SessionData sessionData = SessionData.getInstance();
        sessionData.onLogin(this, login);

        if (mTopBar != null) {
            mTopBar.onUserInfoChange();
        }

    }

    /**
     * Saves the credentials and then logs in with the password stored in preferences.
     */
    private void saveCredentialsAndLogin(final String login, final String password, final String loginKey) {
        saveCredentials(login, password, loginKey);
        login();
    }

    /**
     * Both wait scenes are stopped, and the reconnect alert is shown only once through
     * compareAndSet-style getAndSet. Its retry clears the flag and starts login over.
     */
    private void loginOrRegisterFailed(final Throwable tr) {
        if (mLoginWaitScene != null) {
            stopWaiting(mLoginWaitScene, "Login error");
        }
        if (mLoadWaitScene != null) {
            stopWaiting(mLoadWaitScene, "loadUserData complete");
        }
        if (!mLoginErrorShown.getAndSet(true)) {
            runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(this, tr);
                    mSoundHolder.pauseMusic();
                    showReconnectAlert(tr, new Runnable() {
                        @Override
                        public void run() {
                            mLoginErrorShown.set(false);
                            initLogin();
                        }
                    });
                }
            });
        }
    }

    /**
     * If the server error's system name is one of the given codes, password restore runs (with the
     * password dialog only in the real-money version); any other error shows the reconnect alert.
     */
    private void restorePasswordForError(Throwable tr, String[] codes, final String login) {
        Set<String> codeSet = new HashSet<String>(codes.length);
        Collections.addAll(codeSet, codes);
        if (tr instanceof ParseResponseException) {
            ParseResponseException pre = (ParseResponseException) tr;
            if (codeSet.contains(pre.getSysName())) {
                restorePassword(!SessionData.getInstance().isFunVersion(), login);
                return;
            }
        }
        loginOrRegisterFailed(tr);
    }

    /**
     * The top bar is rebuilt only if it already exists, and the row is laid out again only when
     * there are items.
     */
    private void setFunVersion(boolean funVersion) {
        SessionData.getInstance().setFunVersion(funVersion);
        refreshCurrency();
        if (mTopBar != null) {
            initTopBar();
        }
        if (!mItems.isEmpty()) {
            repositionMenus(false, 0f);
        }
    }

    /**
     * In the real-money version the fun currency flag is cleared.
     */
    private void refreshCurrency() {
        SessionData sessionData = SessionData.getInstance();
        if (!sessionData.isFunVersion()) {
            sessionData.setFunCurrency(false);
        }
    }

    /**
     * Reads the refid, fkey and tr query parameters from the referrer URI and stores them.
     */
    private void setReferrer(Uri uri) {
        String refer = uri.getQueryParameter("refid");
        String fkey = uri.getQueryParameter("fkey");
        String tr = uri.getQueryParameter("tr");

        LogUtil.d(this, MessageFormat.format("REFERRER: saving value [{0}], tr [{1}]", refer, tr));

        writeReferrer(refer, fkey, tr);
    }

    /**
     * Reads the persistent setting first; if it is empty, falls back to preferences and copies a
     * found value into the persistent setting.
     */
    private String readReferrer() {
        String refer = AndroidUtil.readPersistentSetting("refer", "");
        if (StringUtil.isEmptyString(refer)) {
            refer = mPreferences.getString("refer", "");
            if (!StringUtil.isEmptyString(refer)) {
                AndroidUtil.writePersistentSetting("refer", refer);
            }
        }
        return refer;
    }

    /**
     * Null values are stored as empty strings.
     */
    private void writeReferrer(String refer, String fkey, String tr) {
        AndroidUtil.writePersistentSetting("refer", refer == null ? "" : refer);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("fkey", fkey == null ? "" : fkey);
        editor.putString("tr", tr == null ? "" : tr);

        editor.apply();
    }

    private void showBadStorageAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                builder.setIcon(R.drawable.warning_icon);
                builder.setTitle(R.string.storage_is_not_writeable);
                builder.setMessage(R.string.storage_is_not_writeable_message);
                builder.setNegativeButton(R.string.btn_quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Shows a one-time toast when the active network is mobile data and then clears the preference
     * so it is not shown again; the method returns true in every case.
     */
    private boolean showMobileNetworkAlert() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        LogUtil.i(this, MessageFormat.format("Connectivity info: {0}", info));

        boolean showInternetAlert = mPreferences.getBoolean("showInternetAlert", true);
        if (showInternetAlert && (info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("showInternetAlert", false);
            editor.apply();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StartActivity.this, R.string.mobile_connection, Toast.LENGTH_LONG).show();
                }
            });
        }
        return true;
    }
}
