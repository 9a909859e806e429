/*
 * Draws a slot machine's playing field and runs its win display. The constructor stacks child
 * layers for textures, reels (RollsArea), line indicators, winning sprites and animation, then
 * scales the field from its design size to the space available. startSpin first clears the
 * previous result. After a spin, generateWinningElements builds hidden sprites for every winning
 * position. showWinningData(float, boolean) then starts a repeating timer, and each tick calls
 * showNextWinningElements to show one WinningData entry and notify the listener. After the last
 * entry the cycle replays, switches to blinking lines, or ends for a bonus. onFail handles server
 * errors on the UI thread.
 */
package com.core.engine.controls.field;

import android.app.ActivityManager;
import android.content.Context;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.controls.field.rolls.IRollAnimation;
import com.core.engine.controls.field.rolls.Roll;
import com.core.engine.controls.field.rolls.RollAnimation;
import com.core.engine.controls.field.rolls.RollsArea;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.LineHolder;
import com.core.engine.loader.entities.LinesHolder;
import com.core.engine.server.ParseResponseException;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.LineFactory;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.interfaces.data.ISlotsDataSource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class MainField extends Rectangle {

	protected final SlotActivity mActivity;
	
	protected final GameHolder mGameHolder;
	
	protected final LinesHolder mLinesHolder;
	
	protected final IEntity mLayerTextures;
	
	protected RollsArea mRollsArea;
	
	protected final IEntity mLayerIndicators;
	
	protected final LinesArea mLinesArea;
	
	protected final IEntity mLayerWinning;
	
	/**
	 * Keys come from getElementKey. The map is refilled by generateWinningElements and read by
	 * getWinningElement when an entry is shown.
	 */
	protected Map<String, Sprite> mWinningSprites = new HashMap<String, Sprite>();
	
	protected final IEntity mLayerAnimation;
	
	/**
	 * Set by generateWinningElements and cleared by resetFirstWinCycle or clear. While it is true,
	 * canRestart returns false and listener callbacks are made for shown entries.
	 */
	protected boolean mFirstWinCycle = false;
	
	protected OnMainFieldActionListener mOnMainFieldActionListener;
	
	protected List<ISlotsDataSource.WinningData> mWinningData = new ArrayList<ISlotsDataSource.WinningData>();
	
	/**
	 * Index of the next entry showNextWinningElements will show. It equals mWinningData.size()
	 * once every entry has been shown.
	 */
	protected int mWinningIndex;
	
	/**
	 * One-shot completion timers not yet fired. clear unregisters them so a callback from an
	 * earlier spin is not delivered after a new one starts.
	 */
	protected List<TimerHandler> mCompletionHandlers = new ArrayList<TimerHandler>();
	
	/**
	 * Drives the win cycle: one entry per tick. Its interval and auto-reset are set by
	 * showWinningData(float, boolean).
	 */
	protected TimerHandler mTimerHandler = new TimerHandler(1f, true, new ITimerCallback() {
		
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			showNextWinningElements();
		}
	});
	
	/**
	 * Registered only after the last entry when lines are shown together. It then blinks the line
	 * indicators at the holder's blink rate.
	 */
	protected TimerHandler mLinesToggleHandler = new TimerHandler(1f, true, new ITimerCallback() 
    {
          public void onTimePassed(final TimerHandler pTimerHandler) 
          {
        	  mLinesArea.toggleIndicators();
          }
    });

	/**
	 * The entry currently on screen. resetFirstWinCycle sets it back to null.
	 */
	protected ISlotsDataSource.WinningData mShownData;

	public MainField(SlotActivity activity, float width, float height, Area area, GameHolder slotDesc) {
		// Uses the default reel animation factory.
		this(activity, width, height, area, slotDesc, new RollAnimation.Factory());
	}
	
	public MainField(SlotActivity activity, float availWidth, float availHeight, Area area, GameHolder slotDesc, 
			IRollAnimation.IRollAnimationFactory animationFactory) {
		super(area.getX(), area.getY(), area.getWidth(), area.getHeight(), activity.getVertexBufferObjectManager());
		
		// A fully transparent rectangle, so only the child layers are visible.
		setAlpha(0);
		
		mActivity = activity;
		mGameHolder = slotDesc;
		mLinesHolder = mGameHolder.getLinesHolder();

		// Attach order sets drawing order: textures at the bottom, then reels, indicators, winning
		// sprites, and animation on top.
		mLayerTextures = new Entity();
		attachChild(mLayerTextures);
		
		mRollsArea = createRollsArea(animationFactory);
		attachChild(mRollsArea);
		
		mLayerIndicators = new Entity();
		attachChild(mLayerIndicators);
		
		mLinesArea = new LinesArea(mLinesHolder, new Coordinate(), mActivity
				.getVertexBufferObjectManager());
		mLinesArea.attach(this, mLayerIndicators);
		
		// Shares the reel area's offset, so winning sprites taken from the rolls line up over the
		// reels they came from.
		mLayerWinning = new Entity(mRollsArea.getX(), mRollsArea.getY());
		attachChild(mLayerWinning);
		
		mLayerAnimation = new Entity();
		attachChild(mLayerAnimation);
		
		Dimensions dimensions = mGameHolder.getFieldDimensions();
		// Maps the design size onto the available space. For example, a 800x480 design drawn into
		// 1600x960 gets a scale of 2 on each axis. The pivot at 0,0 keeps the top-left corner in
		// place.
		setScaleX(availWidth / dimensions.getWidth());
		setScaleY(availHeight / dimensions.getHeight());
		setScaleCenterX(0f);
		setScaleCenterY(0f);
	}

	public void drawTextures(VertexBufferObjectManager manager) {
		// Adds sprites to the bottom layer in the order getTextures returns them.
		for (TextureHolder holder : mGameHolder.getTextures()) {
			mLayerTextures.attachChild(holder.getSprite(manager));
		}
	}
	
	public void setOnMainFieldActionListener(
			OnMainFieldActionListener onMainFieldActionListener) {
		mOnMainFieldActionListener = onMainFieldActionListener;
		// The reel area gets the same listener, so both report to one receiver.
		mRollsArea.setOnMainFieldActionListener(onMainFieldActionListener);
	}

	public void registerTouchAreas(Scene scene) {
		scene.registerTouchArea(mRollsArea);
	}
	
	public void unregisterTouchAreas(Scene scene) {
		scene.unregisterTouchArea(mRollsArea);
	}
	
	/**
	 * We can start new game only if there are no any visible win animations and 
	 * lines spinning
	 */
	public boolean canRestart() {
		return !mRollsArea.isSpinning() && !isFirstWinCycle();
	}
	
	/**
	 * Returns to the idle state. Winning sprites are detached from their layer but kept in
	 * mWinningSprites until the next generateWinningElements.
	 */
	public void clear() {
		mFirstWinCycle = false;
		mLinesArea.clear(false);
		mLayerWinning.detachChildren();
		unregisterUpdateHandler(mTimerHandler);
		unregisterUpdateHandler(mLinesToggleHandler);
		for (TimerHandler handler : mCompletionHandlers) {
			unregisterUpdateHandler(handler);
		}
		mCompletionHandlers.clear();
		mActivity.stopReelSound();
	}
	
	public void setWinningLayerVisible(boolean visible) {
		mLayerWinning.setVisible(visible);
	}
	
	public void showWinningData(float time, boolean autoReset) {
		// Unregisters before re-registering to avoid a double registration, and resets so elapsed
		// time starts from zero. Call this after generateWinningElements, because ticks read
		// mWinningData.
		unregisterUpdateHandler(mTimerHandler);
		mTimerHandler.reset();
		mTimerHandler.setTimerSeconds(time);
		mTimerHandler.setAutoReset(autoReset);
		registerUpdateHandler(mTimerHandler);
	}

	public boolean isFirstWinCycle() {
		return mFirstWinCycle;
	}
	
	protected RollsArea createRollsArea(IRollAnimation.IRollAnimationFactory animationFactory) {
		return new RollsArea(mActivity, mGameHolder, mGameHolder.getRollsAreaHolder(), animationFactory, 
				mActivity.getVertexBufferObjectManager());
	}
	
	public void fill(Integer[][] data) {
		mRollsArea.fill(data);
	}
	
	public void startSpin() {
		// Clearing first stops every win timer before the reels move.
		clear();
		mRollsArea.startSpin();
	}
	
	public boolean areLinesShown() {
		return mLinesArea.isVisible();
	}
	
	public void setLinesVisible(boolean visible) {
		mLinesArea.setLinesVisible(visible);
	}
	
	public void setActiveLines(int activeLines) {
		mLinesArea.setActiveLines(activeLines);
	}
	
	/**
	 * Starts a new win cycle and creates a hidden winning sprite for every
	 * winning position, keyed by roll, element and event.
	 */
	public void generateWinningElements(List<ISlotsDataSource.WinningData> winningData) {
		mFirstWinCycle = true;
		mWinningIndex = 0;
		mWinningData = winningData;
		
		// A later position with the same roll, element and event replaces the earlier map entry,
		// though both sprites are attached.
		mWinningSprites.clear();
		
		for (ISlotsDataSource.WinningData winData : mWinningData) {
			for (ISlotsDataSource.PositionInfo info : winData.getPositions()) {
				int row = info.getRollIndex();
				int column = info.getElementIndex();

				String event = winData.getEventName();
				
				Sprite sprite = createWinningElement(row, column, event);
				mWinningSprites.put(getElementKey(row, column, event), sprite);
				mLayerWinning.attachChild(sprite);
			}
		}
	}

	protected String getElementKey(int row, int column, String event) {
		// MessageFormat formats numbers with locale grouping. For example, roll 2, element 0,
		// event "wild" gives "2-0-wild".
		return MessageFormat.format("{0}-{1}-{2}", row, column, event);
	}
	
	protected Sprite createWinningElement(int row, int column, String event) {
		Roll roll = mRollsArea.getRoll(row);
		Sprite element = roll.getWinningElement(column, event); 
		// Stays hidden until showWinningData reveals it.
		element.setVisible(false);
		return element;
	}
	
	protected void adjustWinningElement(Sprite sprite, LineHolder line) {
		// The border comes from the first available source: the line's own border, then the
		// elements holder's special border, then four drawn strokes of thickness 4 in the line's
		// colour (white when there is no line). Each call attaches new children; clearWinningLayer
		// removes them again.
		if (mLinesHolder.isShowBorderForWinningElements()) {
			Sprite border = null;
			if (line != null && line.getBorder() != null) {
				border = line.getBorder().getSprite(getVertexBufferObjectManager());
				sprite.attachChild(border);
			} else  if (mGameHolder.getElementsHolder().getSpecialBorderSprite(getVertexBufferObjectManager()) != null) {
				border = mGameHolder.getElementsHolder().getSpecialBorderSprite(getVertexBufferObjectManager());
				sprite.attachChild(border);
			} else {
				final Color color = line == null ? Color.WHITE : line.getColor();
				final float spriteWidth = sprite.getWidthScaled();
				final float spriteHeight = sprite.getHeightScaled();
				final float thick = 4;
				final VertexBufferObjectManager vbo = getVertexBufferObjectManager();
				sprite.attachChild(LineFactory.horizontal(0, 2, spriteWidth, thick, color, vbo));
				sprite.attachChild(LineFactory.vertical(2, 0, spriteHeight, thick, color, vbo));
				sprite.attachChild(LineFactory.horizontal(0, spriteHeight - 2, spriteWidth, thick, color, vbo));
				sprite.attachChild(LineFactory.vertical(spriteWidth - 2, 0, spriteHeight, thick, color, vbo));
			}
		}
	}
	
	protected Sprite getWinningElement(int row, int column, LineHolder line, String event) {
		String key = getElementKey(row, column, event);
		// Null when no sprite was generated for this key.
		Sprite sprite = mWinningSprites.get(key);
		if (sprite != null) {
			adjustWinningElement(sprite, line);
		}
		return sprite;
	}

	protected void showNextWinningElements() {
		final boolean showWinningLinesTogether = mLinesHolder.isShowWinningLinesTogether();
		// All entries have been shown.
		if (mWinningIndex >= mWinningData.size()) {
			boolean animationRemoved = false;
			// A single bonus entry in the list ends the display for good instead of repeating it.
			for(ISlotsDataSource.WinningData wd : mWinningData) {
				if (wd.isBonus()) {
					animationRemoved = true;
					break;
				}
			}
			
			// Ends the first pass and notifies the listener once. Later passes make no before or
			// after callbacks.
			resetFirstWinCycle();
			
			if (!animationRemoved) {
				// Swaps the per-entry timer for the blink timer, leaving all winning lines on
				// screen.
				if (showWinningLinesTogether) {
					mLinesArea.toggleIndicators();
					mLinesToggleHandler.setTimerSeconds(mLinesHolder.getBlinkTimerRate());
					unregisterUpdateHandler(mTimerHandler);
					registerUpdateHandler(mLinesToggleHandler);
				} else {
					mWinningIndex = 0; // The line winning animation must be shown again
				}
			} else {
				// Hides everything and stops ticking.
				clearWinningLayer();
				unregisterUpdateHandler(mTimerHandler);
			}
			return;
		}
		
		// Post-increment moves on to the next entry. When lines are shown together, earlier
		// entries are not cleared, so they build up on screen.
		showWinningData(mWinningIndex++, !showWinningLinesTogether);
	}

	protected void showWinningData(int index, boolean clear) {
		if (clear) {
			clearWinningLayer();
		}
		// Listener callbacks happen only during the first pass.
		boolean listenerAliver = mFirstWinCycle && mOnMainFieldActionListener != null;

		mShownData = mWinningData.get(index);
		
		boolean showWinningElements = true;
		if (listenerAliver) {
			// The listener can stop element sprites from being shown for this entry.
			showWinningElements = mOnMainFieldActionListener.onBeforeShowWinningData(mShownData);
		}
		
		LineHolder line = null;
		if (mShownData.isLine()) {
			int lineIndex = mShownData.getLineIndex();
			mLinesArea.setLineVisible(lineIndex, true, true);
			line = mGameHolder.getLinesHolder().getLine(lineIndex);
			// For line wins, the holder's border setting replaces the listener's answer.
			showWinningElements = mLinesHolder.isShowBorderForWinningElements();
		}
		
		boolean callbackExecutedOnce = false;

		// After the first pass, only line and scatter entries show their elements again.
		if (showWinningElements & (mFirstWinCycle || mShownData.isLine() || mShownData.isScatter())) {
			for (ISlotsDataSource.PositionInfo info : mShownData.getPositions()) {
				int row = info.getRollIndex();
				int column = info.getElementIndex();
				Sprite sprite = getWinningElement(row, column, line, mShownData.getEventName());
				sprite.setVisible(true);
				if (sprite instanceof SlotAnimation) {
					SlotAnimation animation = (SlotAnimation)sprite;
					// Only the first animated sprite of an entry reports completion. Any others
					// just animate.
					if (listenerAliver && !callbackExecutedOnce) {
						if (mShownData.isBonus()) {
							// Completion is reported when the first loop or the whole animation
							// ends, whichever comes first. mNotify ensures it is reported once.
							animation.animate(new AnimationAdapter() {
								
								private boolean mNotify = true;
								
								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
									if (mNotify) {
										mOnMainFieldActionListener.onAfterShowWinningData(mShownData);
										mNotify = false;
									}
								}
								
								@Override
								public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
									if (mNotify) {
										mOnMainFieldActionListener.onAfterShowWinningData(mShownData);
										mNotify = false;
									}
								}
							});
						} else {
							animation.animate();
							
							// Non-bonus wins report completion after a one-shot timer of
							// getTimerRate seconds. The callback reports the data shown when it was set.
							final ISlotsDataSource.WinningData shownData = mShownData;
							TimerHandler completionHandler = new TimerHandler(mLinesHolder.getTimerRate(), false, new ITimerCallback() {
								@Override
								public void onTimePassed(TimerHandler pTimerHandler) {
									// The timer removes itself from both the engine and the
									// pending list before notifying.
									unregisterUpdateHandler(pTimerHandler);
									mCompletionHandlers.remove(pTimerHandler);
									mOnMainFieldActionListener.onAfterShowWinningData(shownData);
								}
							});
							mCompletionHandlers.add(completionHandler);
							registerUpdateHandler(completionHandler);
						}
						callbackExecutedOnce = true;
					} else {
						animation.animate();
					}
				}
			}
		}

		//to ensure that callback was executed once
		if (listenerAliver && !callbackExecutedOnce) {
			// Reports immediately when no animated sprite took over reporting. As a result, each
			// entry shown during the first pass gets exactly one after-callback.
			mOnMainFieldActionListener.onAfterShowWinningData(mShownData);
		}
	}
	
	protected void clearWinningLayer() {
		mLinesArea.clear(false);
		// Also detaches the borders that adjustWinningElement attached.
		for (Sprite sprite : mWinningSprites.values()) {
			sprite.setVisible(false);
			sprite.detachChildren();
		}
	}

	protected void resetFirstWinCycle() {
		// The guard means onWinAnimationStopped fires at most once per cycle.
		if (mFirstWinCycle) {
			mShownData = null;
			mFirstWinCycle = false;
			if (mOnMainFieldActionListener != null) {
				mOnMainFieldActionListener.onWinAnimationStopped();
			}
		}
	}
	
	public void onFail(final ISlotsDataSource dataSource, final Throwable t) {
	    // The work is posted to the UI thread. A missing session key triggers a full reset. Any
	    // other error refills the reels from the data source and shows a reconnect alert, but only
	    // if this app's task is running. The alert's action closes the double game if it is
	    // showing.
	    mActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
                if (t instanceof ParseResponseException && "THERE_IS_NO_SESSION_KEY".equals(((ParseResponseException)t).getSysName())) {
                    mActivity.reset(true);
                } else {
                    if (dataSource != null) {
                        mRollsArea.fill(dataSource.getData());
                    }
                    if (isRunning(mActivity)) {
                        mActivity.getSoundHolder().stopSound();
                        mActivity.showReconnectAlert(t, new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity.getDoubleGame() != null && mActivity.getDoubleGame().isShown()) {
                                    mActivity.getDoubleGame().scheduleClose(false, 0.01f);
                                }
                            }
                        });
                    }
                }
	        }
	    });
	}
    
    public boolean isRunning(Context ctx) {
        // Asks for every running task and reports true if any task's base activity belongs to this
        // package.
        ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
        
        boolean isRunning = false;
        for (ActivityManager.RunningTaskInfo task : services) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                isRunning = true;
                break;
            }
        }
        
        return isRunning;
    }
	
}
