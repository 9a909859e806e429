// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.shader.ShaderProgramManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

/**
 * Game activity. onCreate makes the Engine from onCreateEngineOptions() and the content view
 * (the layout's RenderSurfaceView, or one made in code when the layout or view is missing), then
 * posts the game's creation to the main looper, so it runs after onCreate has returned:
 * onSurfaceCreated -> onCreateResources, onCreateScene, engine.setScene. The game resumes
 * (onResumeGame: the engine ticks) while the activity is resumed and pauses (onPauseGame: the
 * engine stops) on onPause; onDestroy stops the engine.
 */
public abstract class SimpleLayoutGameActivity extends Activity {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mGameCreated;
	private boolean mGamePaused = true;
	private boolean mActivityResumed;
	private boolean mActivityDestroyed;

	private final Runnable mCreateGame = new Runnable() {
		@Override
		public void run() {
			if (!mActivityDestroyed && !isFinishing()) {
				onSurfaceCreated(new GLState());
			}
		}
	};

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		try {
			setContentView(getLayoutID());
			View view = findViewById(getRenderSurfaceViewID());
			if (view instanceof RenderSurfaceView) {
				mRenderSurfaceView = (RenderSurfaceView) view;
			}
		} catch (RuntimeException e) {
			// no usable layout in the resources: the view is made in code below
		}
		if (mRenderSurfaceView == null) {
			mRenderSurfaceView = new RenderSurfaceView(this);
			setContentView(mRenderSurfaceView);
		}
		mMainHandler.post(mCreateGame);
	}

	// The GL surface exists: the first time, the game's resources and scene are made.
	public synchronized void onSurfaceCreated(GLState pGLState) {
		if (!mGameCreated) {
			onCreateResources();
			Scene scene = onCreateScene();
			mEngine.setScene(scene);
			mGameCreated = true;
		}
		if (mActivityResumed && mGamePaused) {
			onResumeGame();
		}
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		mActivityResumed = true;
		if (mGameCreated && mGamePaused) {
			onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActivityResumed = false;
		if (mGameCreated && !mGamePaused) {
			onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivityDestroyed = true;
		mMainHandler.removeCallbacks(mCreateGame);
		if (mEngine != null) {
			mEngine.stop();
		}
	}

	public void onResumeGame() {
		mEngine.start();
		mGamePaused = false;
	}

	public void onPauseGame() {
		mGamePaused = true;
		mEngine.stop();
	}

	public boolean isGamePaused() {
		return mGamePaused;
	}

	public boolean isGameCreated() {
		return mGameCreated;
	}

	// Runs at the start of the engine's next update.
	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}

	public void runOnUpdateThread(Runnable pRunnable, boolean pOnlyWhenEngineRunning) {
		mEngine.runOnUpdateThread(pRunnable);
	}

	public Engine getEngine() { return mEngine; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }
	public TextureManager getTextureManager() { return mEngine.getTextureManager(); }
	public FontManager getFontManager() { return mEngine.getFontManager(); }
	public SoundManager getSoundManager() { return mEngine.getSoundManager(); }
	public MusicManager getMusicManager() { return mEngine.getMusicManager(); }
	public ShaderProgramManager getShaderProgramManager() { return mEngine.getShaderProgramManager(); }
}
