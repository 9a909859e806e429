/*
 * Base game activity for an AndEngine layout activity. It reads the notification carried by the
 * launching intent, sets up an 800x480 landscape camera with music and sound, builds a root scene
 * and component factory, loads the shared click sounds, and then lets subclasses fill the scene
 * through populateScene. Lifecycle hooks pause, resume and release the sound holder and top bar,
 * and listen for preference changes only between onResumeGame and onPauseGame. Wait scenes are
 * driven on the engine update thread and alert dialogs on the UI thread. Request failures end in a
 * reconnect popup, a banned dialog or a generic server alert.
 */
package com.core.engine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;

import com.core.R;
import com.core.db.dto.Notification;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.loader.SoundHolder;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.scenes.CommonPopupsFactory;
import com.core.engine.scenes.SimplePopupScene;
import com.core.engine.scenes.WaitScene;
import com.core.engine.server.ParseResponseException;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.ClassUtil;
import com.core.engine.utils.LogUtil;
import com.core.notification.NotificationCenter;
import com.core.notification.NotificationTimerService;

import java.net.ConnectException;
import java.text.MessageFormat;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.ConfigChooserOptions;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

/**
 * The activity is its own preference listener, so onSharedPreferenceChanged fires only while it is
 * registered in onResumeGame.
 */
public abstract class BaseActivity extends SimpleLayoutGameActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * SOUND_* values name loaded sound files and SOUND_EVENT_* values name events mapped onto
	 * them. This class registers only the click sounds and the settings, settings-change, billing,
	 * invite, info and close events.
	 */
	protected static final String SOUND_GAME_SWITCH = "gameSwitch";
	protected static final String SOUND_CLICK_A = "clickA";
	protected static final String SOUND_CLICK_B = "clickB";
	public static final String SOUND_EVENT_SETTINGS = "eventSettings";
	public static final String SOUND_EVENT_SETTINGS_CHANGE = "eventSettingsChange";
	public static final String SOUND_EVENT_BILLING = "eventBilling";
	public static final String SOUND_EVENT_INVITE = "eventInvite";
	public static final String SOUND_EVENT_INFO = "eventInfo";
	public static final String SOUND_EVENT_CLOSE = "eventClose";

	protected static final String SOUND_NEW_STATUS = "newStatus";
	protected static final String SOUND_BONUS = "bonus";
	protected static final String SOUND_NEW_LEVEL = "newLevel";
	protected static final String SOUND_NEW_LEVEL_AND_SLOT = "newLevelAndSlot";
	public static final String SOUND_EVENT_NEW_STATUS = "eventNewStatus";
	public static final String SOUND_EVENT_BONUS = "eventBonus";
	public static final String SOUND_EVENT_NEW_LEVEL = "eventNewLevel";
	public static final String SOUND_EVENT_NEW_LEVEL_AND_SLOT = "eventNewLevelAndSlot";
	public static final String SOUND_EVENT_GAME_SWITCH = "eventGameSwitch";

	/**
	 * Root scene; getTopScene walks down its child-scene chain, and onDestroy clears its entities.
	 */
	protected Scene mScene;

	protected ComponentFactory mFactory;
	protected Camera mCamera;
	/**
	 * This class never assigns it, so every use here first checks it for null.
	 */
	protected ComponentFactory.TopBar mTopBar;
	protected SoundHolder mSoundHolder;

	protected SharedPreferences mPreferences;

	protected NotificationCenter mNotificationCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = getSharedPreferences("SlotEngine", MODE_PRIVATE);
		mNotificationCenter = new NotificationCenter(this);
		mSoundHolder = new SoundHolder(this);

		// When the launching notification has a tag, the tag goes to the notification center,
		// which then clears that notification from the status bar. When there is no tag, nothing
		// changes.
		Notification notification = NotificationTimerService.notifFromIntent(getIntent());
		LogUtil.d(this, MessageFormat.format("Notification tag onCreate {0}", notification));
		String tag = notification.getTag();
		if (tag != null) {
			mNotificationCenter.setTag(tag);
			mNotificationCenter.clearNotificationAtBar();
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Scene coordinates are always 800x480; FillResolutionPolicy stretches that area to the
		// whole screen regardless of aspect ratio.
		mCamera = new Camera(0, 0, 800, 480);
		IResolutionPolicy policy = new FillResolutionPolicy();
		// The first argument requests full screen.
		final EngineOptions engineOptions = new EngineOptions(
				true, ScreenOrientation.LANDSCAPE_SENSOR,
				policy,
				mCamera);
		engineOptions.getAudioOptions().setNeedsMusic(true);
		engineOptions.getAudioOptions().setNeedsSound(true);

		final ConfigChooserOptions chooserOptions = engineOptions.getRenderOptions().getConfigChooserOptions();
		// Requests an RGBA8888 surface with a 16-bit depth buffer and no stencil buffer.
		chooserOptions.setRequestedRedSize(8);
		chooserOptions.setRequestedGreenSize(8);
		chooserOptions.setRequestedBlueSize(8);
		chooserOptions.setRequestedAlphaSize(8);
		chooserOptions.setRequestedDepthSize(16);
		chooserOptions.setRequestedStencilSize(0);

		return engineOptions;
	}

	@Override
	protected void onCreateResources() {
		mScene = new Scene();
		// A touch area hit on ACTION_DOWN keeps receiving move events after the finger leaves it.
		// Front-to-back traversal offers each touch to the topmost area first.
		mScene.setTouchAreaBindingOnActionMoveEnabled(true);
		mScene.setTouchAreaBindingOnActionDownEnabled(true);
		mScene.setOnAreaTouchTraversalFrontToBack();
		// The factory is bound to the scene, so the scene must exist before it.
		mFactory = new ComponentFactory(this, mScene);
	}

	@Override
	protected Scene onCreateScene() {
		mEngine.registerUpdateHandler(new FPSLogger());
		// The engine calls this after onCreateResources, so mScene and mFactory already exist.
		// Sounds load before populateScene, so subclass setup can already use the registered
		// events.
		loadSounds(mEngine.getSoundManager());
		populateScene();
		return mScene;
	}

	protected abstract void populateScene();

	@Override
	protected void onDestroy() {
		// Entities are cleared while the factory that created them is still loaded, and only then
		// is the factory unloaded.
		ComponentFactory.clearEntity(mScene);
		if (mFactory != null) {
			mFactory.unload();
			mFactory = null;
		}

		mSoundHolder.onDestroy();
		if (mPreferences != null) {
			mNotificationCenter.clearTag();
			// Putting a null string removes the key, so the next launch does not see a stale
			// notification event type.
			mPreferences.edit().putString("notificationEventType", null).apply();
			mPreferences.edit().putString("notificationRealEventType", null).apply();
		}

		super.onDestroy();

		logMemory("DESTROY");
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();

		if (mPreferences != null) {
			mPreferences.registerOnSharedPreferenceChangeListener(this);
		}
		if (mTopBar != null) {
			mTopBar.onResume();
		}

		logMemory("RESUME");
	}

	@Override
	public synchronized void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		// Music resumes only when focus is gained and the subclass allows it; losing focus does
		// nothing here, because pausing happens in onPauseGame.
		if (pHasWindowFocus && allowMusic()) {
			mSoundHolder.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public synchronized void onSurfaceCreated(GLState pGLState) {
		super.onSurfaceCreated(pGLState);
		// Keeps the GL context through a pause on API 11 and later, so loaded textures survive. On
		// older devices the call is skipped.
		if (Build.VERSION.SDK_INT >= 11) {
			mRenderSurfaceView.setPreserveEGLContextOnPause(true);
		}
	}

	@Override
	public void onPauseGame() {
		// Teardown runs in reverse of resume: top bar, preference listener, sound, and then the
		// engine pause in super.
		if (mTopBar != null) {
			mTopBar.onPause();
		}
		if (mPreferences != null) {
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		mSoundHolder.onPause();

		super.onPauseGame();

		logMemory("PAUSE");
	}

	@Override
	protected void onStart() {
		logMemory("START");
		super.onStart();
	}

	@Override
	protected void onStop() {
		mSoundHolder.onStop();
		super.onStop();
		logMemory("STOP");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.base_layout;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.engineSurface;
	}

	/**
	 * Subclasses return false to stop music from resuming on focus gain.
	 */
	protected boolean allowMusic() {
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the activity's own preference file is handled. The top bar sees every key, and
		// musicEnabled passes its new value (default true) to the sound holder.
		if (mPreferences.equals(sharedPreferences)) {
			if (mTopBar != null) {
				mTopBar.onSettingsChange(key);
			}
			if ("musicEnabled".equals(key)) {
				boolean musicEnabled = sharedPreferences.getBoolean(key, true);
				mSoundHolder.setMusicEnabled(musicEnabled, sharedPreferences);
			}
			if ("funBillingShowCount".equals(key)) {
				// Writing funBillingVisit calls this listener again with that key, which matches
				// no branch, so no loop results. Counts other than exactly 1 leave the flag as it
				// is.
				int slotBillingShowCount = mPreferences.getInt("funBillingShowCount", 0);
				// mark billing as visited on its first show
				if (slotBillingShowCount == 1) {
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("funBillingVisit", true);
					editor.apply();
				}
			}
		}
	}

	protected void onMusicEnabledChanged(boolean pMusicEnabled) {
		// Turning music off pauses it rather than stopping it, so turning it back on continues
		// playback.
		if (pMusicEnabled) {
			mSoundHolder.playMusic();
		} else {
			mSoundHolder.pauseMusic();
		}
	}

	protected void loadSounds(SoundManager pSoundManager) {
		// The settings-change event gets clickB, loaded in the same call. clickA is loaded once
		// and then shared by the five other events.
		mSoundHolder.registerSoundForEvent(pSoundManager, SOUND_EVENT_SETTINGS_CHANGE, SOUND_CLICK_B, "sound/", SOUND_CLICK_B + ".mp3");
		mSoundHolder.registerSound(pSoundManager, SOUND_CLICK_A, "sound/", SOUND_CLICK_A + ".mp3");
		mSoundHolder.registerSoundEvent(SOUND_EVENT_SETTINGS, SOUND_CLICK_A);
		mSoundHolder.registerSoundEvent(SOUND_EVENT_BILLING, SOUND_CLICK_A);
		mSoundHolder.registerSoundEvent(SOUND_EVENT_INVITE, SOUND_CLICK_A);
		mSoundHolder.registerSoundEvent(SOUND_EVENT_INFO, SOUND_CLICK_A);
		mSoundHolder.registerSoundEvent(SOUND_EVENT_CLOSE, SOUND_CLICK_A);
	}

	public SoundHolder getSoundHolder() {
		return mSoundHolder;
	}

	protected void createBackground(int pTextureResId) {
		ITextureRegion textuteRegion = mFactory.createTexture(pTextureResId);
		// The sprite is sized to the camera, so any texture is stretched to cover the full 800x480
		// area.
		Sprite background = new Sprite(0, 0, mCamera.getWidth(), mCamera.getHeight(), textuteRegion, getVertexBufferObjectManager());
		mScene.setBackground(new SpriteBackground(background));
	}

	/**
	 * 0 means no closing message; subclasses return a string resource to enable close.
	 */
	protected int getClosingResId() {
		return 0;
	}

	public void close() {
		final int messageId = getClosingResId();
		// With the default 0, close does nothing. Otherwise it shows a wait scene, and its success
		// runnable finishes the activity and then queues the scene's removal.
		if (messageId != 0) {
			final WaitScene waitScene = new WaitScene(mFactory);
			startWaiting(waitScene, "BaseActivity close", messageId, new Runnable() {
				public void run() {
					finish();
					stopWaiting(waitScene, "BaseActivity closed");
				}
			});
		}
	}

	public ComponentFactory getComponentFactory() {
		return mFactory;
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	public synchronized Scene getTopScene() {
		Scene topScene = mScene;
		// Follows getChildScene links until one is null; with no child scenes the root itself is
		// returned.
		while (true) {
			Scene chieldScene = topScene.getChildScene();
			if (chieldScene == null) {
				break;
			}
			topScene = chieldScene;
		}
		return topScene;
	}

	public synchronized ComponentFactory.TopBar getTopBar() {
		return mTopBar;
	}

	public void startWaiting(final WaitScene pWaitScene, final String pDebug, final int pResTitle, final Runnable pSuccessRunnable) {
		// With a scene, show runs on the update thread and takes charge of the success runnable.
		// Without one, the runnable is posted straight to the UI thread, and if the runnable is
		// null too nothing happens.
		if (pWaitScene != null) {
			runOnUpdateThread(new Runnable() {
				public void run() {
					pWaitScene.show(pDebug, pResTitle, pSuccessRunnable);
				}
			});
		} else {
			if (pSuccessRunnable != null) {
				runOnUiThread(pSuccessRunnable);
			}
		}
	}

	public void stopWaiting(final WaitScene pWaitScene, final String pDebug) {
		// Skipped when the engine is gone, since runOnUpdateThread would only log.
		if (mEngine != null && pWaitScene != null) {
			runOnUpdateThread(new Runnable() {
				public void run() {
					pWaitScene.back(pDebug);
				}
			});
		}
	}

	/**
	 * Empty hooks that subclasses can override to react when a child scene is shown or hidden.
	 */
	public void onShowChildScene(AbstractChildScene pChildScene) {
	}

	public void onHideChildScene(AbstractChildScene pChildScene) {
	}

	@Override
	public void runOnUpdateThread(Runnable pRunnable) {
		// With no engine the runnable is dropped, and a stack trace is logged instead of throwing.
		if (mEngine != null) {
			super.runOnUpdateThread(pRunnable);
		} else {
			LogUtil.logStack(this, "Engine is null in runOnUpdateThread!");
		}
	}

	@Override
	public void runOnUpdateThread(Runnable pRunnable, boolean pOnlyWhenEngineRunning) {
		if (mEngine != null) {
			super.runOnUpdateThread(pRunnable, pOnlyWhenEngineRunning);
		} else {
			LogUtil.logStack(this, MessageFormat.format("Engine is null in runOnUpdateThread({0})!", pOnlyWhenEngineRunning));
		}
	}

	protected void logMemory(String pNote) {
		// Converts bytes to megabytes, for example 52428800 bytes / 1024 / 1024 = 50.0.
		float size = Debug.getNativeHeapAllocatedSize() / 1024.0f / 1024.0f;
		float limit = Debug.getNativeHeapSize() / 1024.0f / 1024.0f;
		LogUtil.d(this, MessageFormat.format("MEMORY {0}: allocated = {1} Mb of {2} Mb", pNote, size, limit));
	}

	protected void log(String pMessage) {
		// Prefixes the message with a method name that ClassUtil reads from the call stack.
		LogUtil.w(this, MessageFormat.format("{0}: {1}", ClassUtil.getMethodName(4, false), pMessage));
	}

	public void showReconnectAlert(final Throwable pBadThrowable, final Runnable pRepeatRunnable) {
		// Sound effects stop before any alert appears. With no network, the reconnect popup's OK
		// button closes the popup and runs the retry.
		if (mSoundHolder != null) {
			mSoundHolder.stopSound();
		}
		if (!AndroidUtil.isNetworkAvailable(BaseActivity.this)) {
			final SimplePopupScene reconnectPopup = CommonPopupsFactory.createReconnectPopup(mFactory);
			reconnectPopup.setOkRunnable(new Runnable() {
				public void run() {
					reconnectPopup.back();
					if (pRepeatRunnable != null) {
						pRepeatRunnable.run();
					}
				}
			});
			reconnectPopup.showPopup();
		} else {
			if (pBadThrowable instanceof ParseResponseException) {
				final ParseResponseException pre = (ParseResponseException) pBadThrowable;
				// Only a 403 whose system name is "banned", in any case, gets this dialog; any
				// other parse error falls through to defaultAlert.
				if (pre.getServerCode() == 403 && "banned".equalsIgnoreCase(pre.getSysName())) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Skips the dialog if the activity is already finishing, since a
							// dialog cannot attach to a window that is going away.
							if (isFinishing()) {
								return;
							}
							AlertDialog.Builder bannedDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
							bannedDialogBuilder.setTitle(R.string.alert_title_banned);
							bannedDialogBuilder.setMessage(pre.getMessage() + "\nEmail поддержки: support@mail.example");
							// Not cancelable, and its only button finishes the activity, so a
							// banned user gets no retry.
							bannedDialogBuilder.setCancelable(false);
							bannedDialogBuilder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							bannedDialogBuilder.show();
						}
					});
				} else {
					defaultAlert(pBadThrowable, pRepeatRunnable);
				}
			} else {
				defaultAlert(pBadThrowable, pRepeatRunnable);
			}
		}
	}

	private void defaultAlert(final Throwable pBadThrowable, final Runnable pRepeatRunnable) {
		// Connection refused: both cancel and the close button run the retry. Any other error:
		// cancel finishes the activity, and only the repeat button retries. The handlers hand a
		// failed connection on as the cause of the error they broadcast.
		if (pBadThrowable instanceof ConnectException || (pBadThrowable != null && pBadThrowable.getCause() instanceof ConnectException)) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isFinishing()) {
						return;
					}
					AlertDialog.Builder serverDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
					serverDialogBuilder.setTitle(R.string.alert_title_server_unavailable);
					serverDialogBuilder.setMessage(R.string.alert_message_server_unavailable);
					serverDialogBuilder.setCancelable(true);
					serverDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							if (pRepeatRunnable != null) {
								pRepeatRunnable.run();
							}
						}
					});
					serverDialogBuilder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (pRepeatRunnable != null) {
								pRepeatRunnable.run();
							}
						}
					});
					serverDialogBuilder.show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isFinishing()) {
						return;
					}
					AlertDialog.Builder serverDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
					serverDialogBuilder.setMessage(R.string.alert_message_server_error);
					serverDialogBuilder.setCancelable(true);
					serverDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							finish();
						}
					});
					serverDialogBuilder.setPositiveButton(R.string.btn_repeat, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (pRepeatRunnable != null) {
								pRepeatRunnable.run();
							}
						}
					});
					serverDialogBuilder.show();
				}
			});
			// Only the generic-error branch logs the throwable; refused connections are not
			// logged.
			if (pBadThrowable != null) {
				LogUtil.e(BaseActivity.class, "Error, show reconnect dialog:", pBadThrowable);
			}
		}
	}

}
