// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * The update thread is the main looper: while running, a tick is posted every TICK_MILLIS and
 * measures its step with SystemClock.uptimeMillis(), so a paused Robolectric looper advances the
 * game with its clock. A tick runs the runOnUpdateThread queue (FIFO), then the engine's update
 * handlers, then the scene. onUpdate(float) and onTouch(TouchEvent) drive it by hand.
 */
public class Engine {
	public static final long TICK_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final ShaderProgramManager mShaderProgramManager = new ShaderProgramManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private Scene mScene;
	private boolean mRunning;
	private long mLastTickMillis;
	private Handler mHandler;
	private int mEngineDepth;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			float seconds = (now - mLastTickMillis) / 1000f;
			mLastTickMillis = now;
			mHandler.postDelayed(this, TICK_MILLIS);
			onUpdate(seconds);
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
	}

	public synchronized void start() {
		if (!mRunning) {
			mRunning = true;
			if (mHandler == null) {
				mHandler = new Handler(Looper.getMainLooper());
			}
			mLastTickMillis = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLIS);
		}
	}

	public synchronized void stop() {
		if (mRunning) {
			mRunning = false;
			mHandler.removeCallbacks(mTick);
		}
	}

	public synchronized boolean isRunning() {
		return mRunning;
	}

	// One step of the update thread.
	public void onUpdate(float pSecondsElapsed) {
		mEngineDepth++;
		try {
			update(pSecondsElapsed);
		} finally {
			mEngineDepth--;
		}
	}

	private void update(float pSecondsElapsed) {
		List<Runnable> runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	// The update thread is free whenever the main looper is outside a tick or a touch: a runnable handed
	// from there runs at once, as a device's idle update thread would take it. Otherwise (from a tick, a
	// touch or another thread) it is queued for the next update; runnables queued while one runs wait
	// for the next step.
	public void runOnUpdateThread(Runnable pRunnable) {
		if (mEngineDepth == 0 && Looper.myLooper() == Looper.getMainLooper()) {
			pRunnable.run();
			return;
		}
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	// A touch in scene (camera) coordinates, handed to the scene at once.
	public boolean onTouch(TouchEvent pTouchEvent) {
		Scene scene = mScene;
		mEngineDepth++;
		try {
			return scene != null && scene.onSceneTouchEvent(pTouchEvent);
		} finally {
			mEngineDepth--;
		}
	}

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public Scene getScene() { return mScene; }
	public void setScene(Scene pScene) { mScene = pScene; }
	public EngineOptions getEngineOptions() { return mEngineOptions; }
	public Camera getCamera() { return mCamera; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }
	public ShaderProgramManager getShaderProgramManager() { return mShaderProgramManager; }
	public SoundManager getSoundManager() { return mSoundManager; }
	public MusicManager getMusicManager() { return mMusicManager; }
}
