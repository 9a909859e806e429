/*
 * Represents one game from a GameHolder as an item on the start screen. The item is an invisible
 * rectangle that draws the holder's icon tile for its state and selection through a one-sprite
 * SpriteBatch, then resizes itself to the scaled icon. It overlays "soon" and "new slot" badges
 * and a download progress sprite with a percent label. Selection switches the target scale between
 * 0.6 and 1, which updatePosition applies with or without animation. Touch-up events are forwarded
 * to a TouchListener. Most view building is posted through runOnUiThread, so children like
 * mProgress may not exist yet when the constructor returns.
 */
package com.core.engine.controls;

import android.graphics.Color;

import com.core.R;
import com.core.engine.activities.StartActivity;
import com.core.engine.loader.GameHolder;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;

import java.text.MessageFormat;

import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.ease.IEaseFunction;

public class GameMenuItem extends Rectangle
{	
	/**
	 * Called only on touch-up, with the touched item.
	 */
	public static interface TouchListener
	{
		public void onTouched(GameMenuItem item);
	}
	
	private final GameHolder mHolder;
	private final StartActivity mActivity;
	private final ComponentFactory mFactory;
	private TiledSprite mProgress;
	private Text mProgressText;
	private ITiledTextureRegion mLockTexture;
	private Sprite mLock;
	private Sprite mSoonSprite;
	private Sprite mNewSlotSprite;
	private TouchListener mTouchListener;
	private boolean mIsFun;
	
	private static final float SCALE_UNSELECTED = 0.6f;
	private static final float SCALE_SELECTED = 1f;
	
	/**
	 * Icons wider than this are scaled down to it, and narrower icons keep scale 1.
	 */
	private static final float MAX_WIDTH = 550f;
	
	private SpriteBatch mBatch;
	private boolean mIsSelected = false;
	/**
	 * Tile indices into the holder's icon texture.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_DISABLED = 1;
	private static final int STATE_SELECTED = 2;
	
	public GameMenuItem(StartActivity activity, GameHolder holder, boolean isFun)
	{
		// Starts at 1×1 at the origin, and draw later resizes it to the icon. Alpha 0 hides the
		// rectangle's own fill.
		super(0, 0, 1, 1, activity.getVertexBufferObjectManager());
		this.setAlpha(0);
		
		mHolder = holder;
		mActivity = activity;
		mFactory = mActivity.getComponentFactory();
		
		// Both calls post to the UI thread. refresh positions mProgress, so it relies on the
		// initControls runnable having run first.
		initControls();
		refresh();
	}
		
	private void initControls()
	{	
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// 5 by 5 = 25 tiles, matching the 25 passed in updateLoading.
				mProgress = mFactory.createTiledSprite(GameMenuItem.this, new int[] { 5, 5 }, R.drawable.top_level_progress, 0, 0);
				mProgress.setCurrentTileIndex(0);
				mProgress.setZIndex(4);
				mProgress.setVisible(false);
				
				mProgressText = mFactory.createText(14, Color.WHITE, "0%");
				mProgress.attachChild(mProgressText);
				PositionUtil.alignWithParent(mProgressText, HorizontalAlignment.Center, VerticalAlignment.Middle);
			}
		});
	}
	
	public boolean isSame(String id)
	{
		return mHolder.getId().equals(id);
	}
	
	public GameHolder getHolder()
	{
		return mHolder;
	}

	public void setTouchListener(TouchListener touchListener)
	{
		mTouchListener = touchListener;
	}
	
	/**
	 * Uses the target scale rather than the current animated one: a 500-wide item that is
	 * unselected gives 300.
	 */
	public float getItemWidth()
	{
		float width = getWidth();
		return width * (mIsSelected ? SCALE_SELECTED : SCALE_UNSELECTED);
	}
	
	public void setSelected(boolean isSelectedNew)
	{
		// Redraws only when the selection actually changes.
		if (mIsSelected != isSelectedNew)
		{
			mIsSelected = isSelectedNew;
			refresh();
		}
	}
	
	public void refresh()
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				GameHolder.State state = mHolder.getState();
				// Any state that is not ready to play shows the disabled tile, whatever the
				// selection.
				boolean isDisabled = 
					state.equals(GameHolder.State.Remote) ||
					state.equals(GameHolder.State.Downloading) ||
					state.equals(GameHolder.State.Downloaded) || 
					state.equals(GameHolder.State.Installing) ||
					state.equals(GameHolder.State.Locked);
					
				ITiledTextureRegion texture = mHolder.getIconTexture(mActivity);
				if (texture != null)
				{
					int index = isDisabled ? STATE_DISABLED : 
						(mIsSelected ? STATE_SELECTED : STATE_NORMAL);
					
					// Icons with too few tiles fall back to tile 0; a single-tile icon always
					// shows tile 0.
					if (texture.getTileCount() > index)
					{
						texture.setCurrentTileIndex(index);
					}
					else
					{
						texture.setCurrentTileIndex(0);
					}
					draw(texture);
					
					// Each badge is created once and is not removed later when the holder's flag
					// clears.
					if (mHolder.isComingSoon() && mSoonSprite == null)
					{
						mSoonSprite = mFactory.createSprite(R.drawable.soon);
						GameMenuItem.this.attachChild(mSoonSprite);
						PositionUtil.alignWithParent(mSoonSprite, HorizontalAlignment.Right, 5, VerticalAlignment.Bottom, 55);
						mSoonSprite.setZIndex(2);
					}
					if (mHolder.isNewSlot() && mNewSlotSprite == null)
					{
						mNewSlotSprite = mFactory.createSprite(R.drawable.new_slot);
						GameMenuItem.this.attachChild(mNewSlotSprite);
						PositionUtil.alignWithParent(mNewSlotSprite, HorizontalAlignment.Right, 5, VerticalAlignment.Bottom, 55);
						mNewSlotSprite.setZIndex(2);
					}
					
					// Centers the progress sprite in the item, then moves it 55 units down.
					setShapeCenteredWithYOffset(mProgress, 55);
				}
			}
		});
	}
	
	private void setShapeCenteredWithYOffset(RectangularShape shape, float yOffset)
	{
		shape.setX(PositionUtil.getCenterOffset(this.getWidth(), shape.getWidth()));
		shape.setY(PositionUtil.getCenterOffset(this.getHeight(), shape.getHeight()));
		if (yOffset != 0)
		{
			shape.setY(shape.getY() + yOffset);
		}
	}

	public void updateLoading(float percent)
	{
		// The popup, when present, shows only at exactly 0 percent.
		if (mPopup != null) mPopup.setVisible(percent == 0);
		int tile = NumberUtil.getProgressLineIndex(percent, 25);
		mProgressText.setText(MessageFormat.format("{0}%", percent));
		mProgress.setCurrentTileIndex(tile);
		// The bar shows only while the holder is downloading, whatever the percent.
		mProgress.setVisible(mHolder.getState().equals(GameHolder.State.Downloading));
	}

	@Override
	public String toString()
	{
		return MessageFormat.format("{0}: [{1}, {2}] - [{3}, {4}]", 
				mHolder.getId(), getX(), getY(), getWidth(), getHeight());
	}

	@Override
	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY)
	{
		// Only touch-up is consumed; down and move events return false.
		boolean isHandled = false;
		if (sceneTouchEvent.isActionUp() && mTouchListener != null)
		{
			mTouchListener.onTouched(this);
			isHandled = true;
		}
		return isHandled;
	}
	
	private void draw(final ITextureRegion texture)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				// The old batch is disposed before the new one is built, so repeated refreshes do
				// not stack icons.
				ComponentFactory.detachAndDisposeEntity(mBatch);
				mBatch = null;
				if (texture != null)
				{
					float width0 = texture.getWidth();
					// A 1100-wide icon gets scale 0.5, and a 400-wide icon keeps scale 1.
					float scale = Math.min(MAX_WIDTH / width0, 1.0f);
					mBatch = new SpriteBatch(texture.getTexture(), 1, mActivity.getVertexBufferObjectManager());
					mBatch.drawWithoutChecks(texture, 0, 0, texture.getWidth(), texture.getHeight(), 1, 1, 1, 1);
					mBatch.setScaleCenter(0, 0);
					mBatch.setScale(scale);
					mBatch.submit();
					GameMenuItem.this.attachChild(mBatch);
					mBatch.setZIndex(1);
					// Sorting applies the z-order: batch 1, badges 2, progress 4.
					sortChildren(true);
		
					// The item takes the scaled icon size: 1100×600 becomes 550×300.
					GameMenuItem.this.setSize(texture.getWidth() * scale, texture.getHeight() * scale);
				}
			}
		});
	}
	
	private Sprite mPopup;
	private Text mPopupText;
	
	private void setPopupText(String text)
	{
		if (mPopup != null)
		{
			mPopupText.setText(text);
			PositionUtil.alignWithParent(mPopupText, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 5);
		}
	}

	public void updatePosition(float x, float duration, IEaseFunction easeFunction)
	{
		float startScale = getScaleX();
		float endScale = mIsSelected ? SCALE_SELECTED : SCALE_UNSELECTED;
		
		float startY = getY();
		// Vertical target centers the item's scaled height within a height of 480.
		float endY = PositionUtil.getCenterOffset(480f, getHeight() * endScale);
		float startX = getX();
		
		showButtons(false);
		
		// Does nothing when scale and position already match the target. Otherwise, running
		// modifiers are cleared so an earlier move cannot fight this one, and a zero duration
		// jumps straight to the end state.
		if (startScale != endScale || startY != endY || startX != x)
		{
			clearEntityModifiers();
			if (duration != 0)
			{
				// Scales about the top-left corner, matching the batch's scale center.
				registerEntityModifier(new ParallelEntityModifier(
					new ScaleAtModifier(duration, startScale, endScale, 0, 0, easeFunction),
					new MoveModifier(duration, startX, x, startY, endY, easeFunction)
				));
			}
			else
			{
				setScale(endScale);
				setPosition(x, endY);
			}
		}
	}

	private ButtonSprite mButtonDownload;
	private ButtonSprite mButtonUpdate;
	
	/**
	 * Acts only when both buttons exist, and cancels their running modifiers as well as setting
	 * visibility.
	 */
	public void showButtons(boolean isVisible)
	{
		if (mButtonDownload != null && mButtonUpdate != null)
		{
			mButtonDownload.setVisible(isVisible);
			mButtonUpdate.setVisible(isVisible);
			
			mButtonDownload.clearEntityModifiers();
			mButtonUpdate.clearEntityModifiers();
		}
	}
}
