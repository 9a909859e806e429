/*
 * Runs the fruit bonus: a ring of 26 fruit sprites laid along configured lines, plus a small reel
 * area whose result decides where a moving highlight stops. prepare builds the ring and the reels,
 * then registers mTurnGameOnWithDelay, which starts the reels and the fast highlight cycle and
 * calls turnOnGame. When all reels stop, the listener stores the target position. mCircleTimer
 * slows until the highlight lands there, then calls showWinResult. On a win it frames matching
 * reels, reports the win and schedules another round; otherwise it reports a loss and closes.
 */
package com.core.games.fruit.bonus;

import android.util.SparseIntArray;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.controls.field.rolls.Roll;
import com.core.engine.controls.field.rolls.RollAnimation;
import com.core.engine.controls.field.rolls.RollsArea;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LineFactory;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.fruit.data.FruitBonusDataSource;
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
import org.andengine.util.color.Color;
import org.xml.sax.Attributes;

public class FruitBonusGame extends BonusGame {

	/**
	 * Once slowing starts, every tick multiplies the step delay by 1 + STOP_COEFFICIENT, which is
	 * 1.15.
	 */
	private static final float STOP_COEFFICIENT = 0.15f;
	/**
	 * Slowing starts on the tick when the target is exactly this many steps ahead.
	 */
	private static final int STOP_DIFFERENCE = 15;

	/**
	 * Ring length. The constructor pads mAnimatedSpriteList to this size, and the step timer wraps
	 * at it.
	 */
	private static final int CYCLE_LENGTH = 26;
	private static final float VERTICAL_MARGIN = 4;
	private static final float HORIZONTAL_MARGIN = 5;

	private static final float CYCLE_START_DELAY = 0.1f;
	private static final float DELAY_ON_FIRST_SPIN = 1f;
	private static final float DELAY_BETWEEN_BONUS_SPIN = 1f;

	/**
	 * Read from the bonus tag (default 5000) and only returned by getStartDelay.
	 */
	private int mStartDelay;

	/**
	 * Fruit textures in load order; FruitLine indices pick from this list by position.
	 */
	private final List<TiledTextureHolder> mList = new ArrayList<TiledTextureHolder>();

	private final List<FruitLine> mFruitLineList = new ArrayList<FruitLine>();

	/**
	 * For each ring position, the mapped symbol value of the fruit placed there; showWinResult
	 * subtracts one from it before comparing with reel sprite indices.
	 */
	private final Integer[] mFruitLineElements = new Integer[CYCLE_LENGTH];

	private final List<AnimatedSprite> mAnimatedSpriteList = new ArrayList<AnimatedSprite>();

	private Dimensions mLineElementDimensions;
	/**
	 * Maps a fruit texture index to a symbol value, from mapping tags; SparseIntArray.get gives 0
	 * for an unmapped fruit.
	 */
	private final SparseIntArray mElementMapping = new SparseIntArray();

	private RollsArea mArea;
	private RollsAreaHolder mRollsAreaHolder;
	private Entity mAreaWin;
	private int mCurrentIndex = 0;
	/**
	 * Target ring position, or -1 until the reels stop, which keeps the highlight cycling at full
	 * speed.
	 */
	private int mNextIndex = -1;
	private boolean mStopping = false;

	private FruitBonusDataSource mDataSource = new FruitBonusDataSource();
	private IFont mStarFont;
	private final List<Text> mStarTexts = new ArrayList<Text>();
	private final List<Coordinate> mStars = new ArrayList<Coordinate>();

	/**
	 * Repeating timer that moves the highlight one ring position per tick. Its period starts at
	 * CYCLE_START_DELAY and grows only while stopping.
	 */
	private TimerHandler mCircleTimer = new TimerHandler(CYCLE_START_DELAY,
			true, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler timerHandler) {
					boolean isFinished = false;

					if (mNextIndex != -1) {
						// steps left until the target index
						int diff = mNextIndex - mCurrentIndex;
						// Wraps so that diff counts forward steps: current 20 and target 3 give
						// -17 + 26 = 9.
						if (diff < 0) {
							diff += CYCLE_LENGTH;
						}

						if (!mStopping) {
							// If the target arrives with fewer than 15 steps left, the highlight
							// circles on until the gap is 15 again; from a gap of 10 that takes 21
							// more steps.
							if (diff == STOP_DIFFERENCE) {
								mStopping = true;
							}
						} else {
							// now we slowing down rotation with coefficient
							float seconds = mCircleTimer.getTimerSeconds()
									* (1 + STOP_COEFFICIENT);
							// Delays run 0.1, 0.115, 0.132 and so on; the wait before the landing
							// tick is 0.1 x 1.15^14, about 0.71 seconds.
							mCircleTimer.setTimerSeconds(seconds);
							isFinished = diff == 0 && mStopping;
						}
					}

					if (!isFinished) {
						if (mNextIndex != -1) {
							// The tick sound plays only after the target is known, during the
							// approach.
							mActivity.getSoundHolder()
									.playEvent("eventAddWin");
						}
						// Returns the old sprite to tile 0 and lights the next one with tile 1,
						// wrapping from the last position to 0.
						mAnimatedSpriteList.get(mCurrentIndex++)
								.setCurrentTileIndex(0);
						if (mCurrentIndex == mAnimatedSpriteList.size()) {
							mCurrentIndex = 0;
						}
						mAnimatedSpriteList.get(mCurrentIndex)
								.setCurrentTileIndex(1);
					} else {
						// Removing the timer stops further steps; mTurnGameOnWithDelay registers
						// it again for the next round.
						unregisterUpdateHandler(mCircleTimer);
						showWinResult();
					}
				}
			});

	/**
	 * Starts one round after a delay. It is built as a repeating timer, so it unregisters itself
	 * to fire once per registration.
	 */
	private TimerHandler mTurnGameOnWithDelay = new TimerHandler(
			DELAY_ON_FIRST_SPIN, true, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler timerHandler) {
					// Clears the previous round's win frames and the target, so the highlight runs
					// at full speed until the new reels stop.
					mAreaWin.detachChildren();
					mNextIndex = -1;
					mStopping = false;
					mCircleTimer.setTimerSeconds(CYCLE_START_DELAY);
					registerUpdateHandler(mCircleTimer);
					mActivity.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							mArea.startSpin();
						}
					});
					getDataSource().turnOnGame();
					unregisterUpdateHandler(mTurnGameOnWithDelay);
				}
			});

	private OnMainFieldActionListener mMainFieldActionListener = new OnMainFieldActionListener() {

		@Override
		public boolean onBeforeShowWinningData(ISlotsDataSource.WinningData winningData) {
			return true;
		}

		@Override
		public void onAfterShowWinningData(ISlotsDataSource.WinningData winningData) {
		}

		@Override
		public void onAllRollsStopped() {
			mActivity.stopReelSound();
			// Hands the result position to the step timer, which then starts counting down toward
			// it.
			mNextIndex = getDataSource().getResultData().getNewPosition();
		}

		@Override
		public void onRollStarted(int rollNum) {
			// Only roll 0 starts the reel sound, so it plays once per spin, while every roll plays
			// its own stop event.
			if (rollNum == 0) {
				mActivity.playReelSound();
			}
		}

		@Override
		public void onRollStopped(int rollNum) {
			mActivity.getSoundHolder().playEvent("eventStopWheel");
		}

		@Override
		public void onRollsAreaTouched() {
		}

		@Override
		public void onWinAnimationStopped() {
		}
	};

	public FruitBonusGame() {
		// Pads the ring with nulls so that prepare can replace any position by index, in any
		// order.
		for (int i = 0; i < CYCLE_LENGTH; i++) {
			mAnimatedSpriteList.add(null);
		}

	}

	@Override
	public void reset() {
		super.reset();

		mDataSource.reset();

		// Clears the round state so that the next round starts the highlight at position 0 with no
		// target.
		mCurrentIndex = 0;
		mNextIndex = -1;
		mStopping = false;
	}
	
	@Override
	protected List<EntityLoaderHolder> getLoaderList() {
		// Builds a new loader list; it does not extend the parent's.
		List<EntityLoaderHolder> result = new ArrayList<EntityLoaderHolder>();
		result.add(new EntityLoaderHolder("bonus", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

				mBackground = loadTexture(attributes, "background");

				mStartDelay = SAXUtils.getIntAttribute(attributes,
						"startDelay", 5000);
			}
		}));

		result.add(new EntityLoaderHolder("fruit", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

				mLineElementDimensions = new Dimensions(attributes,
						"elementWidth", "elementHeight");

				int count = SAXUtils.getIntAttribute(attributes, "count", 0);
				String format = SAXUtils.getAttribute(attributes, "format", "");

				for (int i = 0; i < count; i++) {
					// Each texture name is the format filled with the loop index, so mList entry i
					// is fruit index i.
					String fileName = String.format(format, i);
					TiledTextureHolder textureHolder = loadTiledTexture(
							attributes, fileName);
					mList.add(textureHolder);
				}

			}
		}));

		result.add(new EntityLoaderHolder("line", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {
				// A line that fails to parse is logged and skipped, which leaves its ring
				// positions unfilled.
				try {
					FruitLine fruitLine = new FruitLine(attributes);
					mFruitLineList.add(fruitLine);
				} catch (Exception ex) {
					LogUtil.e(this, "Error reading fruit line", ex);
				}
			}
		}));

		result.add(new EntityLoaderHolder("rollsarea", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

				mRollsAreaHolder = new RollsAreaHolder(attributes);
			}
		}));

		result.add(new EntityLoaderHolder("mapping", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attribures) {
				int line = SAXUtils.getIntAttribute(attribures, "line", 0);
				int element = SAXUtils.getIntAttribute(attribures, "element", 0);
				// Missing attributes default to 0, and a repeated line value overwrites the
				// earlier mapping.
				mElementMapping.put(line, element);
			}

		}));

		result.add(new EntityLoaderHolder("stars", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {
				// The color is hex ARGB parsed as a long and narrowed to int, so the default
				// FFFFFFFF becomes -1, opaque white.
				Long color = Long.parseLong(SAXUtils.getAttribute(attributes,
						"color", "FFFFFFFF"), 16);
				int size = SAXUtils.getIntAttribute(attributes, "size", 8);
				mStarFont = mActivity.getComponentFactory().createFont(size,
						color.intValue());
			}

		}));

		result.add(new EntityLoaderHolder("star", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {
				mStars.add(new Coordinate(attributes));
			}

		}));

		return result;
	}

	@Override
	public void reload(SlotActivity activity) {

		TextureManager textureManager = activity.getTextureManager();

		mBackground.reload(textureManager);

		for (TiledTextureHolder textureHolder : mList) {
			textureHolder.reload(textureManager);
		}
	}

	@Override
	public void hide() {
		super.hide();

		unregisterUpdateHandler(mCircleTimer);

		detachChildren();
		detachSelf();
	}

	@Override
	public FruitBonusDataSource getDataSource() {
		return mDataSource;
	}

	@Override
	protected void prepare() {
		mOnGameListener.onPrepareBonus(mGameHolder.getDataSource().getTotalPrize());

		setAlpha(0);
		detachChildren();

		VertexBufferObjectManager vertexBufferObjectManager = mActivity
				.getVertexBufferObjectManager();

		attachChild(mBackground.getSprite(vertexBufferObjectManager));

		// index counts elements across all lines in order, so each line's ring positions begin
		// where the previous line's ended.
		int index = 0;
		for (FruitLine fruitLine : mFruitLineList) {
			List<Integer> elements = fruitLine.getIndices();

			for (int i = 0; i < elements.size(); i++) {
				Integer element = elements.get(i);

				TiledTextureHolder holder = mList.get(element);

				AnimatedSprite sprite = holder.getSprite(vertexBufferObjectManager);
				sprite.setSize(mLineElementDimensions.getWidth(),
						mLineElementDimensions.getHeight());

				Coordinate coordinate = new Coordinate(fruitLine
						.getStartCoordinate());

				// Elements step along the line's axis by their own size plus a margin; the third
				// element of a vertical line sits 2 x (height + 4) below the start.
				if (fruitLine.isVertical()) {
					coordinate.setY(coordinate.getY()
							+ (sprite.getHeight() + VERTICAL_MARGIN) * i);
				} else {
					coordinate.setX(coordinate.getX()
							+ (sprite.getWidth() + HORIZONTAL_MARGIN) * i);
				}

				sprite.setPosition(coordinate.getX(), coordinate.getY());

				int position = index;
				// Reverse lines number their elements backward. With the line starting at index 13
				// and getMax() 8, element 0 takes position 13 + 7 = 20 and element 7 takes 13.
				// This holds only if the line has exactly getMax() elements.
				if (fruitLine.isReverse()) {
					position = index - i
							+ (fruitLine.getMax() - i - 1);
				}
				// Inserting and then removing the shifted entry replaces the placeholder at this
				// position and keeps the list at 26 entries.
				mAnimatedSpriteList.add(position, sprite);
				mFruitLineElements[position] = mElementMapping.get(element);
				mAnimatedSpriteList.remove(position + 1);

				attachChild(sprite);
				index++;
			}
		}

		mArea = new RollsArea(mActivity, mGameHolder, mRollsAreaHolder,
				new RollAnimation.Factory(), vertexBufferObjectManager);
		mArea.setOnMainFieldActionListener(mMainFieldActionListener);
		attachChild(mArea);

		// Holds the win frames. It sits at the reel area's origin so the frames can use
		// reel-relative x.
		mAreaWin = new Entity(mArea.getX(), mArea.getY());
		attachChild(mAreaWin);

		// Each star text starts at 0, and updateLives then sets the current lives on all of them.
		for (Coordinate coordinate : mStars) {
			Text starText = mActivity.getComponentFactory().createText(
					mStarFont, "0");
			starText.setPosition(coordinate.getX(), coordinate.getY());
			attachChild(starText);
			mStarTexts.add(starText);
		}
		updateLives();

		registerUpdateHandler(mTurnGameOnWithDelay);
	}

	@Override
	public void onReady() {
		// Gives each reel one symbol: middle symbols {a, b, c} become {{a}, {b}, {c}} before
		// filling the area.
		Integer[] midSymbols = getDataSource().getResultData().getMidSymbols();
		int midLineSize = midSymbols.length;
		Integer[][] symbols = new Integer[midLineSize][1];
		for (int i = 0; i < midLineSize; i++) {
			symbols[i][0] = midSymbols[i];
		}
		mArea.fill(symbols);
	}

	@Override
	public void onFail(Throwable throwable) {
		mOnGameListener.onFail(throwable);
	}

	@Override
	public int getStartDelay() {
		return mStartDelay;
	}

	private void updateLives() {
		int live = getDataSource().getLives();
		for (Text text : mStarTexts) {
			text.setText(Integer.toString(live));
		}
	}

	private void showWinResult() {
		VertexBufferObjectManager vertexBufferObjectManager = mActivity
				.getVertexBufferObjectManager();

		// A win keeps the bonus going with another round; any other result ends it.
		if (getDataSource().getWinResult().equals(WinResult.Win)) {
			double winScore = getDataSource().getResultData().getScores();

			if (winScore > 0) {
				// mCurrentIndex is now the landing position, so this is the mapped symbol under
				// the highlight minus one, compared with each reel's first sprite index.
				Integer index = mFruitLineElements[mCurrentIndex] - 1;
				for (int i = 0; i < mRollsAreaHolder.getRollsCount(); i++) {
					Roll roll = mArea.getRoll(i);
					// equals compares the boxed values, not the references.
					if (roll.getSpriteIndices().get(0).equals(index)) {
						Sprite sprite = roll.getWinningElement(0, "win");
						// Each matching reel's win sprite is placed at that reel's x inside
						// mAreaWin and framed by four red lines along its edges.
						sprite.setPosition(roll.getX(), 0);
						Color color = Color.RED;
						float width = sprite.getWidthScaled();
						float height = sprite.getHeightScaled();
						sprite.attachChild(LineFactory.horizontal(0, 2, width,
								4, color, vertexBufferObjectManager));
						sprite.attachChild(LineFactory.vertical(2, 0, height,
								4, color, vertexBufferObjectManager));
						sprite.attachChild(LineFactory.horizontal(0,
								height - 2, width, 4, color,
								vertexBufferObjectManager));
						sprite.attachChild(LineFactory.vertical(width - 2, 0,
								height, 4, color, vertexBufferObjectManager));

						mAreaWin.attachChild(sprite);
					}
				}
			}
			// The win is reported even when the score is 0, and the next round is scheduled either
			// way.
			mOnGameListener.onWin(winScore);

			mActivity.getSoundHolder().playEvent("eventWinLine");
			
			mTurnGameOnWithDelay.setTimerSeconds(DELAY_BETWEEN_BONUS_SPIN);
			registerUpdateHandler(mTurnGameOnWithDelay);
		} else {
			mOnGameListener.onLose();
			// On a loss the listener is told and the bonus closes after 2f, with no further round.
			scheduleClose(true, 2f);
		}

		updateLives();
	}
}
