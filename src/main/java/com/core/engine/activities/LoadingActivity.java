/*
 * Shows a loading scene whose background and animations are read from an XML layout resource, runs
 * the subclass's asset loading in the background, and then switches the engine to the main scene.
 * onCreateScene builds the loading scene in a fixed order: the background from
 * BackgroundInfoLoader, then the progress-lines sprite placed at the layout's lines coordinate,
 * then sounds, then populateScene. populateScene starts an AsyncTaskLoader whose work calls
 * loadAssets with a progress callback. The callback clamps progress into the range given to
 * onStart and posts tile changes to the update thread. onFinish swaps to mScene and clears the
 * loading scene.
 */
package com.core.engine.activities;

import android.content.res.Resources;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.utils.AsyncTaskLoader;
import com.core.engine.utils.IAsyncCallback;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.level.LevelLoader;
import com.core.engine.utils.primitives.Coordinate;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public abstract class LoadingActivity extends BaseActivity
{
	/**
	 * The implementation in populateScene expects onStart first, which sets the range and timers,
	 * then onStep increments added to the running value, then onFinish, which fills the bar and
	 * leaves the loading scene.
	 */
	public static interface IProgressCallback
	{
		public void onStart(int min, int max);
		public void onStep(int step, String message);
		public void onFinish(String message);
	}
	
	/**
	 * Parses the raw XML resource inside its constructor. A "layout" element sets the background
	 * drawable name and the lines coordinate from its linesX and linesY attributes, each
	 * "animation" element appends an AnimationInfo, and all other elements are ignored.
	 */
	private final class BackgroundInfoLoader
	{
		private final class AnimationInfo
		{
			private final String mName;
			private final int mColumns;
			private final int mRows; 
			private final Coordinate mCoordinate;
			private final boolean mIsCenter;
			private final boolean mIsFun;
			private final boolean mIsReal;
			
			public AnimationInfo(Attributes attributes)
			{
				mName = SAXUtils.getAttribute(attributes, "name", "");
				mColumns = SAXUtils.getIntAttribute(attributes, "columns", 1);
				mRows = SAXUtils.getIntAttribute(attributes, "rows", 1);
				mCoordinate = new Coordinate(attributes);
				mIsCenter = SAXUtils.getBooleanAttribute(attributes, "center", false);
				
				// "fun" marks the animation for the fun version only and "real" for the real
				// version only. Any other non-empty value sets both flags false, so that animation
				// is never attached. An empty or missing version shows it in both.
				String versionName = SAXUtils.getAttribute(attributes, "version", "");
				if (!StringUtil.isEmptyString(versionName))
				{
					mIsFun = versionName.equals("fun");
					mIsReal = versionName.equals("real");
				}
				else
				{
					mIsReal = true;
					mIsFun = true;
				}
			}
			
			public IEntity createAnimation()
			{
				// getIdentifier returns 0 when no drawable has that name, so a misspelled name
				// fails loudly here instead of building a texture from id 0.
				int resourceId = mResources.getIdentifier(mName, "drawable", getPackageName());
				if (resourceId == 0)
				{
					throw new RuntimeException(MessageFormat.format("Animation resource {0} not found!", mName));	
				}
				
				ITiledTextureRegion textureRegion = mFactory.createTiledTexture(new int[]{ mColumns, mRows }, resourceId);
				// With center set, x and y are taken as the sprite's middle: x 400 with a 100-wide
				// region gives a left edge of 350. The shifted values are written back into
				// mCoordinate, so the shift applies again on each call for the same info.
				if (mIsCenter)
				{
					mCoordinate.setX(mCoordinate.getX() - textureRegion.getWidth() / 2f);
					mCoordinate.setY(mCoordinate.getY() - textureRegion.getHeight() / 2f);
				}
				AnimatedSprite sprite = new AnimatedSprite(
						mCoordinate.getX(), 
						mCoordinate.getY(),
						textureRegion.getWidth(),
						textureRegion.getHeight(), 
						textureRegion, 
						getVertexBufferObjectManager()
					);
				
				// Single-tile regions stay static, and multi-tile regions cycle their frames at
				// 250 ms per frame.
				if (textureRegion.getTileCount() > 1)
				{
					sprite.animate(250);
				}
				
				return sprite;
			}
			
			public boolean isFun()
			{
				return mIsFun;
			}
			
			public boolean isReal()
			{
				return mIsReal;
			}
			
			@Override
			public String toString()
			{
				return MessageFormat.format("AnimationInfo <Name: {0}, isFun: {1}, isReal: {2}>", 
						mName, mIsFun, mIsReal
					);
			}			
		};
		
		private final List<AnimationInfo> mAnimations = new ArrayList<AnimationInfo>();
		private final Resources mResources;
		private String mBackgroundName;
		private Coordinate mLinesCoordinate;
		
		public BackgroundInfoLoader(Resources resources, int rawId) throws IOException
		{
			mResources = resources;
			LevelLoader levelLoader = new LevelLoader();
			levelLoader.registerEntityLoader("layout", new IEntityLoader() {
				@Override
				public void onLoadEntity(String name, Attributes attributes)
				{
					mBackgroundName = SAXUtils.getAttribute(attributes, "background", "");
					mLinesCoordinate = new Coordinate(attributes, "linesX", "linesY");
				}
			});
			
			levelLoader.registerEntityLoader("animation", new IEntityLoader() {
				@Override
				public void onLoadEntity(String name, Attributes attributes)
				{
					mAnimations.add(new AnimationInfo(attributes));
				}
			});
			
			levelLoader.setDefaultEntityLoader(new IEntityLoader() {
				@Override
				public void onLoadEntity(String name, Attributes attributes) {}
			});
			
			// Parsing runs synchronously, so the loaders above have filled mBackgroundName,
			// mLinesCoordinate and mAnimations before the constructor returns. An IOException
			// propagates to the caller.
			levelLoader.loadLevelFromResource(resources, rawId);
		}
		
		/**
		 * Stretches the background drawable over the full camera size and attaches the matching
		 * animations as children, so animation coordinates are relative to the background.
		 */
		public IEntity createBackground()
		{
			int resourceId = mResources.getIdentifier(mBackgroundName, "drawable", getPackageName());
			ITextureRegion texture = mFactory.createTexture(resourceId);
			
			// Create base sprite
			IEntity background = new Sprite(0, 0, mCamera.getWidth(), mCamera.getHeight(),
					texture, getVertexBufferObjectManager());
			
			// Attach animations
			boolean isFunVersion = SessionData.getInstance().isFunVersion();
			// An animation is kept when its flag matches the session's version: fun sessions keep
			// isFun entries, and all other sessions keep isReal entries.
			for (AnimationInfo animationInfo : mAnimations)
			{
				if ((isFunVersion && animationInfo.isFun()) || 
					(!isFunVersion && animationInfo.isReal()))
				{
					IEntity animation = animationInfo.createAnimation();
					background.attachChild(animation);
				}
			}
			
			return background;
		}
		
		public Coordinate getLinesCoordinate()
		{
			return mLinesCoordinate;
		}
	};
	
	/**
	 * Set only after the async loader reports completion, just before onLoadComplete runs.
	 */
	protected AtomicBoolean mIsLoaded = new AtomicBoolean(false);
	protected Scene mLoadingScene;
	protected IEntity mBackground;
	protected AsyncTaskLoader mAssetTaskLoader;
	private BackgroundInfoLoader mBackgroundLoader;

	/**
	 * Range and current value of the progress bar, written by the progress callback and read later
	 * by runnables on the update thread.
	 */
	private int mMinimumProgress;
	private int mMaximumProgress;
	private int mProgressValue;
	private TiledSprite mLines;
	
	@Override
	protected Scene onCreateScene()
	{		
		mEngine.registerUpdateHandler(new FPSLogger());
		mLoadingScene = new Scene();
		// Must run before initProgressLines, because getLinesCoordinate reads mBackgroundLoader,
		// which createBackground assigns.
		mBackground = createBackground();
		mLoadingScene.attachChild(mBackground);	
		initProgressLines();
		loadSounds(mEngine.getSoundManager());
		
		populateScene();
		return mLoadingScene;
	}
	
	/**
	 * Runs as the async loader's work. The loading scene is left only when the callback's onFinish
	 * is called, since that is the only path to unloadLoadingScene.
	 */
	protected abstract void loadAssets(IProgressCallback callback);

	protected void onLoadComplete()
	{
		
	}
	
	/**
	 * Runs on the update thread right after the main scene is set and before the loading scene is
	 * cleared.
	 */
	protected void onSetScene() {}
	
	@Override
	protected void populateScene()
	{
		// Each method is synchronized on this callback, so concurrent reports cannot interleave
		// the timing fields or the progress updates.
		final IProgressCallback progressCallback = new IProgressCallback() {
			private long mStartStepTime;
			private long mStartTime;
			private int mStep;
			
			private void printStepTime(int step, String message)
			{
				long now = System.currentTimeMillis();
				long duration = now - mStartStepTime;
				if (duration > 0)
				{
					// Share of the whole range this step covers: with a range of 0 to 200, a step
					// of 50 gives 25%. Nothing is logged when the step took 0 ms.
					double percent = (100.0d * step) / (mMaximumProgress - mMinimumProgress);
					LogUtil.d(this, MessageFormat.format("PROGRESS [{0} +{1}]: ''{2}'' => {3} ms ({4} ms) for {5}% = {6}", 
							mStep,
							step, 
							message, 
							duration, 
							now - mStartTime,
							percent,
							percent / duration
						));
				}
				mStartStepTime = now;
				// mStep sums the reported steps; onFinish relies on it to work out the remainder.
				mStep += step;
			}
			
			@Override
			synchronized public void onStart(int min, int max)
			{
				mStep = 0;
				LogUtil.d(this, MessageFormat.format("PROGRESS: start progress [{0} - {1}]", min, max));
				mStartStepTime = System.currentTimeMillis();
				mStartTime = mStartStepTime;
				resetProgress(min, max);
			}
			
			@Override
			synchronized public void onStep(final int step, String message)
			{
				printStepTime(step, message);
				addProgress(step);
			}
			
			@Override
			synchronized public void onFinish(String message)
			{
				// Logs the remaining amount as one last step: with a maximum of 100 and steps
				// summing to 80, it logs 20. The bar is then forced to the maximum whatever was
				// reported.
				printStepTime(mMaximumProgress - mStep, message);
				changeProgress(mMaximumProgress);
				// printStepTime has just moved mStartStepTime to now, so this difference is the
				// time elapsed since onStart.
				LogUtil.d(this, MessageFormat.format("PROGRESS: total time {0} ms", mStartStepTime - mStartTime));
				unloadLoadingScene();
			}
		};
		
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mAssetTaskLoader = new AsyncTaskLoader();
				mAssetTaskLoader.execute(new IAsyncCallback() {
					@Override
					public void onComplete()
					{
						mIsLoaded.set(true);
						LoadingActivity.this.onLoadComplete();
					}
					
					@Override
					public void doWork()
					{
						loadAssets(progressCallback);
					}
				});
			}
		});
	}
	
	private void unloadLoadingScene()
	{
		// The scene swap and cleanup are posted to the update thread so they happen between engine
		// frames.
		runOnUpdateThread(new Runnable() {
			public void run()
			{
				mEngine.setScene(mScene);
				onSetScene();
				ComponentFactory.clearEntity(mLoadingScene);
			}
		});
	}
	
	/**
	 * Returns null if the layout cannot be read, after logging the IOException.
	 */
	protected IEntity createBackground()
	{
		IEntity background = null;
		try
		{
			mBackgroundLoader = new BackgroundInfoLoader(getResources(), R.raw.loading_layout);
			background = mBackgroundLoader.createBackground();
		}
		catch (IOException ex)
		{
			LogUtil.e(this, ex);
		}
		return background;
	}

	protected Coordinate getLinesCoordinate()
	{
		return mBackgroundLoader.getLinesCoordinate();
	}
	
	private void initProgressLines()
	{
		Coordinate lines = getLinesCoordinate();
		// The sheet is split into 2 by 10 = 20 tiles, matching the 20 passed in changeProgress.
		// The sprite is only attached when the first progress change runs.
		mLines = mFactory.createTiledSprite(new int[] { 2, 10 }, R.drawable.progress_lines);
		mLines.setPosition(lines.getX(), lines.getY());
		mLines.setCurrentTileIndex(0);
	}
	
	private void resetProgress(int min, int max)
	{
		mProgressValue = 0;
		mMinimumProgress = min;
		mMaximumProgress = max;
		changeProgress(mMinimumProgress);
	}
	
	private void addProgress(int step)
	{
		changeProgress(mProgressValue + step);
	}
	
	/**
	 * Clamps into the range: with 0 to 100, 130 becomes 100 and -5 becomes 0. The runnable reads
	 * the fields when it runs, so it shows the latest value rather than the value at posting time.
	 */
	private void changeProgress(int newValue)
	{
		mProgressValue = newValue;
		if (mProgressValue < mMinimumProgress) mProgressValue = mMinimumProgress;
		if (mProgressValue > mMaximumProgress) mProgressValue = mMaximumProgress;
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() { 
				int tile = NumberUtil.getProgressLineIndex(mProgressValue, mMinimumProgress, mMaximumProgress, 20);	
				// The lines sprite is attached to the background lazily, on the first progress
				// update.
				if (!mLines.hasParent()) mBackground.attachChild(mLines);
				mLines.setCurrentTileIndex(tile);
			}
		});
	}
}
