/*
 * Runs a fruit bonus round in which a single highlighted fruit sprite steps around a ring of
 * CYCLE_LENGTH positions while a reel area spins, then decelerates and stops on the offset the
 * server chose for the current step. The XML loaders fill textures, line layouts, the reel area
 * and the star font, and prepare() turns them into the sprite ring, the reel area and the lives
 * counters. Each round is chained by three timers: mTurnGameOnWithDelay starts the ring and the
 * reels, mRollStopTimer fills the reels with the step's symbols, and mCircleTimer moves the
 * highlight and calls showWinResult, which schedules the next round. mStep indexes the shared
 * bonus data list and advances once per round.
 */
package com.core.games.fruit2.bonus;

import android.util.SparseIntArray;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.controls.field.rolls.Roll;
import com.core.engine.controls.field.rolls.RollAnimation;
import com.core.engine.controls.field.rolls.RollsArea;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.fruit2.data.Fruit2BonusDataSource;
import com.core.games.fruit2.server.entity.BonusData;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.bonus.BonusGame;
import com.core.games.shared.enums.WinResult;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Fruit2BonusGame extends BonusGame {

	/**
	 * Negative margins make neighbouring line elements overlap by half a unit, so there is no seam
	 * between tiles.
	 */
	private static final float VERTICAL_MARGIN    = -0.5f;
	private static final float HORIZONTAL_MARGIN  = -0.5f;
	private static final String SOUND_WIN_FRAME  = "bns-frame";
	
	/**
	 * Starting interval of the ring timer; each round restores it because the stopping phase
	 * stretches it.
	 */
	private static final float CYCLE_START_DELAY = 0.1f;
	private static final float DELAY_BETWEEN_BONUS_SPIN = 4f;
	/**
	 * While stopping, each tick lengthens the next interval by 15%.
	 */
	private static final float STOP_COEFFICIENT = 0.15f;
    private static final int CYCLE_LENGTH = 26;
    /**
     * Deceleration begins when the highlight is this many steps before the target, so the slowdown
     * always spans the same number of steps.
     */
    private static final int   STOP_DIFFERENCE = 15;
    private static final float DELAY_ON_FIRST_SPIN = 1f;
    
	/**
	 * Fruit textures indexed by the fruit number that FruitLine indices refer to.
	 */
	private final List<TiledTextureHolder> mList = new ArrayList<>();
	private final List<FruitLine> mFruitLineList = new ArrayList<>();
	/**
	 * Mapped element for each ring slot, filled in the same slot order as mAnimatedSpriteList.
	 */
	private final Integer[] mFruitLineElements = new Integer[CYCLE_LENGTH];
	private           Dimensions mLineElementDimensions;
	private final List<AnimatedSprite> mAnimatedSpriteList = new ArrayList<>();
	private       RollsAreaHolder mRollsAreaHolder;
	private       RollsArea mArea;
	private       Entity    mAreaWin;
	/**
	 * Maps a fruit texture index to an element id; the "mapping" entries fill it.
	 */
	private final SparseIntArray mElementMapping = new SparseIntArray();

	private int mStartDelay;
	private int mCurrentIndex = 0;
	/**
	 * -1 means the target offset is not known yet; onAllRollsStopped sets it.
	 */
	private int mNextIndex = -1;
	private boolean mStopping = false;
	private Fruit2BonusDataSource mDataSource = new Fruit2BonusDataSource();
	private IFont mStarFont;
	private final List<Text> mStarTexts = new ArrayList<>();
	private final List<Coordinate> mStars = new ArrayList<>();
	private ArrayList<Integer> mExitSymbols;
	private List<BonusData> mBonusDataList;
	
	private int mStep = 0;
	private TextureHolder mWinFrame;


	/**
	 * Pre-fills every ring slot with null so that prepare() can replace slots by index in any
	 * order, including reversed lines.
	 */
	public Fruit2BonusGame() {
		for (int i = 0; i < CYCLE_LENGTH; i++) {
			mAnimatedSpriteList.add(null);
		}
	}
	 
	
	public void load(SlotActivity activity) {
	 
		 super.load(activity);
	}

	public int getStartDelay() {
		return mStartDelay;
	}

	/**
	 * Reloads the GL textures of the background, win frame and fruits, and must run before show()
	 * whenever textures may have been unloaded.
	 */
	public void reload(SlotActivity activity) {
		TextureManager manager = activity.getTextureManager();
		mBackground.reload(manager);
		mWinFrame.reload(activity.getTextureManager());
		for (final TiledTextureHolder textureHolder : mList) {
			textureHolder.reload(manager);
		}
	}


	public Fruit2BonusDataSource getDataSource() {
		return mDataSource;
	}


	@Override
	protected List<EntityLoaderHolder> getLoaderList() {
		List<EntityLoaderHolder> list = new ArrayList<>();
		list.add(new EntityLoaderHolder("bonus", new IEntityLoader() {
			@Override
			public void onLoadEntity(final String entityName, final Attributes pAttributes) {
				mBackground = loadTexture(pAttributes, "background");
				// mStartDelay defaults to 5000 when the attribute is absent; only getStartDelay
				// reads it.
				mStartDelay = SAXUtils.getIntAttribute(pAttributes, "startDelay", 5000);
			}
		}));
		list.add(new EntityLoaderHolder("fruit", new IEntityLoader() {
			@Override
			public void onLoadEntity(final String entityName, final Attributes pAttributes) {
				mLineElementDimensions = new Dimensions(pAttributes, "elementWidth", "elementHeight");
				int count = SAXUtils.getIntAttribute(pAttributes, "count", 0);
				String format = SAXUtils.getAttribute(pAttributes, "format", "");
				for (int i = 0; i < count; i++) {
					// The format receives the loop counter, so count textures named
					// format(0)..format(count-1) are appended to mList in that order.
					String name = String.format(format, i);
					mList.add(loadTiledTexture(pAttributes, name));
				}
			}
		}));
		list.add(new EntityLoaderHolder("line", new IEntityLoader() {
			@Override
			public void onLoadEntity(final String entityName, final Attributes pAttributes) {
				try {
					FruitLine fruitLine = new FruitLine(pAttributes);
					mFruitLineList.add(fruitLine);
				}
				catch (Exception e) {
					LogUtil.e(this, "Error reading fruit line", e);
				}
			}
		}));
		list.add(new EntityLoaderHolder("rollsarea", new IEntityLoader() {
			@Override
			public void onLoadEntity(String entityName, Attributes pAttributes) {
				mRollsAreaHolder = new RollsAreaHolder(pAttributes);
			}
		}));
		list.add(new EntityLoaderHolder("mapping", new IEntityLoader() {
			@Override
			public void onLoadEntity(String entityName, Attributes pAttributes) {
				int line = SAXUtils.getIntAttribute(pAttributes, "line", 0); 
				int element = SAXUtils.getIntAttribute(pAttributes, "element", 0); 
				mElementMapping.put(line, element);
			}

		}));
		list.add(new EntityLoaderHolder("stars", new IEntityLoader() {
			@Override
			public void onLoadEntity(String entityName, Attributes pAttributes) {
				String colorValue = SAXUtils.getAttribute(pAttributes, "color", "FFFFFFFF");
				// Parsed as a long because an ARGB value such as FFFFFFFF overflows
				// Integer.parseInt; intValue() keeps the same 32 bits.
				Long value = Long.parseLong(colorValue, 16);
				int size = SAXUtils.getIntAttribute(pAttributes, "size", 8); 
				
				mStarFont = mActivity.getComponentFactory().createFont(size, value.intValue());
			}
		}));
		list.add(new EntityLoaderHolder("star", new IEntityLoader() {
			@Override
			public void onLoadEntity(String entityName, Attributes pAttributes) {
				mStars.add(new Coordinate(pAttributes));
			}

		}));
		list.add(new EntityLoaderHolder("win_frame", new IEntityLoader() {
			@Override
			 public void onLoadEntity(String entityName, Attributes pAttributes) {
				mWinFrame = loadTexture(pAttributes, "texture");
			}
		}));
		return list;
	}

	@Override
	protected void prepare() {
		// Rebuilds the whole scene from the loaded data, starting transparent and with no
		// children.
		setAlpha(0f);
		detachChildren();
		mBonusDataList = Fruit2BonusDataSource.getBonusDataList();
		final VertexBufferObjectManager manager = mActivity.getVertexBufferObjectManager();
		attachChild(mBackground.getSprite(manager));

		int counter = 0;
		// counter numbers the elements across all lines, so the lines together must supply exactly
		// CYCLE_LENGTH elements or the array write below fails.
		for (FruitLine fruitLine : mFruitLineList) {
			List<Integer> indices = fruitLine.getIndices();

			for (int i = 0; i < indices.size(); i++) {
				Integer sprite = indices.get(i);
				TiledTextureHolder holder = mList.get(sprite);
				final AnimatedSprite tiledSprite = holder.getSprite(manager);
				tiledSprite.setSize(mLineElementDimensions.getWidth(), mLineElementDimensions.getHeight());

				Coordinate coordinate = new Coordinate(fruitLine.getStartCoordinate());
				// Each element is offset from the line start by i element sizes along the line's
				// axis, less the margin overlap.
				if (fruitLine.isVertical()) {
					coordinate.setY(coordinate.getY() + i * (tiledSprite.getHeight() + VERTICAL_MARGIN));
				}
				else {
					coordinate.setX(coordinate.getX() + i * (tiledSprite.getWidth() + HORIZONTAL_MARGIN));
				}
				tiledSprite.setPosition(coordinate.getX(), coordinate.getY());

				// For a reverse line counter - i is the line's first slot, so the slot becomes
				// base + max - 1 - i; with base 7 and max 6, element 0 goes to slot 12 and element
				// 5 to slot 7, and the ring runs through that line backwards.
				int index = counter;
				if (fruitLine.isReverse()) {
					index -= i;
					index += (fruitLine.getMax() - i - 1);
				}
				
				// Inserting at index and then removing index + 1 replaces the placeholder, so the
				// list keeps exactly CYCLE_LENGTH entries for the wrap in mCircleTimer.
				mAnimatedSpriteList.add(index, tiledSprite);
				// SparseIntArray.get returns 0 for a fruit index with no mapping entry.
				int element = mElementMapping.get(sprite);
				mFruitLineElements[index] = element;
				mAnimatedSpriteList.remove(index + 1);
				counter++;
			}
			
		}
		
		mArea = new RollsArea(mActivity, mGameHolder, mRollsAreaHolder, new RollAnimation.Factory(), manager);
		mArea.setOnMainFieldActionListener(mMainFieldActionListener);
		attachChild(mArea);
		// Holder for win highlight sprites, placed at the reel area's origin so that roll x
		// coordinates line up.
		mAreaWin = new Entity(mArea.getX(), mArea.getY());
		attachChild(mAreaWin);
		
		for (Coordinate star : mStars) {
			Text text = mActivity.getComponentFactory().createText(mStarFont, "0");
			text.setPosition(star.getX(), star.getY());
			attachChild(text);

			mStarTexts.add(text);
		}
		
		updateLives();
		// The first round starts after DELAY_ON_FIRST_SPIN seconds, or after the delay reset()
		// set.
		registerUpdateHandler(mTurnGameOnWithDelay);
		
		// Ring offsets that, on a round with no score, cost one life in showWinResult.
		mExitSymbols = new ArrayList<Integer>();
		mExitSymbols.add(0);
		mExitSymbols.add(7);
		mExitSymbols.add(13);
		mExitSymbols.add(20);
	}

	@Override
	public void onReady() {

	}

	@Override
	public void onFail(final Throwable e) {
		mOnGameListener.onFail(e);
	}

	/**
	 * Repeats every 3 seconds but unregisters itself on its first tick, so it fires once per
	 * round, 3 seconds after the reels start.
	 */
	private final TimerHandler mRollStopTimer = new TimerHandler(3f, true, new ITimerCallback() {

		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			Integer[] symbols = mBonusDataList.get(mStep).getSymbols();
			final Integer[][] indices = new Integer[symbols.length][1];
			for (int i = 0; i < symbols.length; i++) {
				// Server symbols are 1-based; fill() gets zero-based indices with one row per
				// roll.
				indices[i][0] = symbols[i] - 1;
			}
			
			
			mArea.fill(indices);
			unregisterUpdateHandler(mRollStopTimer);
		}

	});

	
	/**
	 * Moves the highlight one slot per tick; with a target known, it waits for the STOP_DIFFERENCE
	 * distance, then slows by 15% per tick and ends when the distance reaches 0.
	 */
	private final TimerHandler mCircleTimer = new TimerHandler(CYCLE_START_DELAY, true, new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			boolean spinFinished = false;
			if (mNextIndex != -1) {
				// Check whether it is time to stop rotation;
				int difference = mNextIndex - mCurrentIndex;
				if (difference < 0) {
					difference += CYCLE_LENGTH;
				}
				if (!mStopping) {
					if (difference == STOP_DIFFERENCE) {
						mStopping = true;
					}
				}
				else {
					// After 14 slowdowns the interval is about 0.1 × 1.15^14 ≈ 0.71 seconds before
					// the final step.
					final float secondsElapsed = mCircleTimer.getTimerSeconds() * (1f + STOP_COEFFICIENT);
					mCircleTimer.setTimerSeconds(secondsElapsed);

					spinFinished = difference == 0 && mStopping;
				}
			}
			
			if (!spinFinished) {
				if (mNextIndex != -1) {
					mActivity.getSoundHolder().playEvent("eventAddWin");
				}
				// Hides the current slot and shows the next one, wrapping to slot 0 after the last
				// one.
				mAnimatedSpriteList.get(mCurrentIndex++).detachSelf();
				if (mCurrentIndex == mAnimatedSpriteList.size()) {
					mCurrentIndex = 0;
				}
				attachChild(mAnimatedSpriteList.get(mCurrentIndex));
				if (!mArea.isSpinning()) {
					mActivity.getSoundHolder().playEvent("bns_stop");
				}
			}
			else {
				// The timer is removed before the result is shown, so it cannot advance past the
				// target.
				unregisterUpdateHandler(mCircleTimer);

				showWinResult();

			}
		}
	});

	private final OnMainFieldActionListener mMainFieldActionListener = new OnMainFieldActionListener() {

		@Override
		public boolean onBeforeShowWinningData(final ISlotsDataSource.WinningData winningData) {
			return true;
		}

		@Override
		public void onAfterShowWinningData(final ISlotsDataSource.WinningData winningData) {
		}

		@Override
		public void onRollStarted(final int rollIndex) {
			if (rollIndex == 0) {
				mActivity.playReelSound();
			}
		}

		@Override
		public void onRollStopped(final int rollIndex) {
			mActivity.getSoundHolder().playEvent("eventStopWheel");
		}

		@Override
		public void onAllRollsStopped() {
			mActivity.stopReelSound();
			
			// The ring target comes from the current step, so mStep must not change until the ring
			// stops.
			mNextIndex = mBonusDataList.get(mStep).getOffset();
		}

		@Override
		public void onWinAnimationStopped() {
		}

		@Override
		public void onRollsAreaTouched() {
		}
	};

	private TimerHandler mTurnGameOnWithDelay = new TimerHandler(DELAY_ON_FIRST_SPIN, true, new ITimerCallback() {
		
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			// Clears the previous round's win highlights and the stop state before the ring and
			// reels restart.
			mAreaWin.detachChildren();
	 		mNextIndex = -1;
			mStopping = false;
			mCircleTimer.setTimerSeconds(CYCLE_START_DELAY);
			registerUpdateHandler(mCircleTimer);
			mActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mArea.startSpin();
			registerUpdateHandler(mRollStopTimer);
			
			unregisterUpdateHandler(mTurnGameOnWithDelay);
		}
	});

	/**
	 * Acts only when the data source reports Win: it highlights the winning rolls or charges a
	 * life, then advances mStep and schedules the next round after DELAY_BETWEEN_BONUS_SPIN.
	 */
	private void showWinResult() {
		final VertexBufferObjectManager manager = mActivity.getVertexBufferObjectManager();
		if (getDataSource().getWinResult().equals(WinResult.Win)) {
			double win = mBonusDataList.get(mStep).getScoresSum();
			if (win > 0) {
				
				Integer[] winningIndexes = mBonusDataList.get(mStep).getWinSymbolsPositions();
				for (int i = 0; i < winningIndexes.length; i++) {
					Roll roll = mArea.getRoll(winningIndexes[i]);
					final Sprite winningSprite = roll.getWinningElement(0, "win");
					// y is 0 because mAreaWin already sits at the reel area's top edge.
					winningSprite.setPosition(roll.getX(), 0);

					winningSprite.attachChild(mWinFrame.getSprite(manager));
					mAreaWin.attachChild(winningSprite);
					roll.getSpriteIndices();
				}

				mActivity.getSoundHolder().playEvent(SOUND_WIN_FRAME);
			}
			else {
				int index = mBonusDataList.get(mStep).getOffset();

				// A life is lost only when nothing was scored and the ring stopped on an exit
				// offset.
				if (mExitSymbols.contains(index)) {
					Fruit2BonusDataSource.decreaseLive();

					if (Fruit2BonusDataSource.getLives() == 0) {
						mOnGameListener.onLose();
						scheduleClose(true, 2f);
						 
					}
				}
			}
			mStep++;
			mOnGameListener.onWin(win);
			// Later rounds wait DELAY_BETWEEN_BONUS_SPIN instead of the first-spin delay; reset()
			// restores the first-spin delay.
			mTurnGameOnWithDelay.setTimerSeconds(DELAY_BETWEEN_BONUS_SPIN);
			registerUpdateHandler(mTurnGameOnWithDelay);
		}
		
		updateLives();
	}

	/**
	 * Writes the shared lives count into every star label.
	 */
	private void updateLives() {
		// Put current lives number
		int lives = Fruit2BonusDataSource.getLives();
		for (Text textStar : mStarTexts) {
			textStar.setText(Integer.toString(lives));
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		mDataSource.reset();
		mStopping = false;
		mCurrentIndex = 0;
		mNextIndex = -1;
		mStep = 0;
		mTurnGameOnWithDelay.setTimerSeconds(DELAY_ON_FIRST_SPIN);
	}
	
	/**
	 * Stops all three timers so no callback runs on a detached scene, then clears the shared bonus
	 * data list.
	 */
	public void hide() {
		super.hide();
		
		unregisterUpdateHandler(mCircleTimer);
		unregisterUpdateHandler(mRollStopTimer);
		unregisterUpdateHandler(mTurnGameOnWithDelay);
		detachChildren();
		detachSelf();
		//reset bonus data list
		Fruit2BonusDataSource.resetBonusDataList();
	}
}
