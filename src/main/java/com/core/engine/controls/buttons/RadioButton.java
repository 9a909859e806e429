package com.core.engine.controls.buttons;

import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.PositionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

/**
 * Represents a group of components donning a radio button look and operation
 *
 */
public class RadioButton extends Rectangle {
	
	/**
	 * The RadioButton designated states
	 */
	public enum State{
		/**
		 * Each value is also the tile index it shows. An index beyond the region's tile count
		 * shows tile 0.
		 */
		NORMAL(0),
		PRESSED(1),
		DISABLED(2);
		
		private final int mTiledTextureRegionIndex;
		
		State(final int tiledTextureRegionIndex) {
			mTiledTextureRegionIndex = tiledTextureRegionIndex;
		}
		
		public int getTiledTextureRegionIndex() {
			return mTiledTextureRegionIndex;
		}
	}
	
	
	
	/**
	 * Used for dealing with onClick event.
	 * This is done using the Observer pattern.
	 * 
	 */
	public interface OnClickListener {
		
		/**
		 * Called before the OnClick event finishes
		 * 
		 * @param radioButton
		 * 			 The RadioButton visual instance
		 * @param x
		 *            Pointer's X position
		 * @param y
		 *            Pointer's Y position
		 */
		boolean onBeforeClick(final RadioButton radioButton, final float x, final float y);
		
		/**
		 * Called when the OnClick event finishes
		 * 
		 * @param radioButton
		 * 			  The RadioButton visual instance
		 * @param x
		 *            Pointer's X position
		 * @param y
		 *            Pointer's Y position
		 */
		void onClick(final RadioButton radioButton, final float x, final float y);
	}
	

	/**
	 * Represents a basic implementation of OnClickListener that does nothing but wait for an onClick event
	 *
	 */
	public abstract static class OnClickAdapter implements OnClickListener {
		/**
		 * Allows every click by default; subclasses implement only onClick.
		 */
		@Override
		public boolean onBeforeClick(final RadioButton radioButton, final float x, final float y) {
			return true;
		}
	}
	
	
	
	/**
	 * Represents the visual entity of the RadioButton, that does the actual onClick operation
	 *
	 */
	private class RadioOnly extends TiledSprite {
		
		/**
		 * Holds the visual states of the RadioButton
		 */
		private State mState;
		
		/**
		 * The actual OnClick listeners
		 */
		private final List<OnClickListener> mOnClickListenerList = new ArrayList<OnClickListener>(); 
		
		/**
		 * The flag that marks the RadioButton as enabled/disabled
		 */
		private boolean mEnabled = true;
		
		/**
		 * The number of available visual states
		 */
		private final int mStateCount;
		
		
		
		/**
		 * 
		 * @param x
		 *            Button X position
		 * 
		 * @param y
		 *            Button Y position
		 * 
		 * @param tiledTextureRegion
		 *            The Tiled texture of the RadioButton, between one and three states.
		 * 
		 * @param vertexBufferObjectManager
		 *            {@link VertexBufferObjectManager}
		 */
		public RadioOnly(float x, float y, ITiledTextureRegion tiledTextureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
			super(x, y, tiledTextureRegion, vertexBufferObjectManager);
			
			// Accepts 1 to 3 tiles. Any other count throws IllegalArgumentException; missing tiles
			// only log a warning.
			mStateCount = tiledTextureRegion.getTileCount();

			switch(mStateCount) {
				case 1:
					Debug.w(MessageFormat.format("No {0} supplied for {1}.{2}.", ITextureRegion.class.getSimpleName(), State.class.getSimpleName(), State.PRESSED));
					break;
				case 2:
					Debug.w(MessageFormat.format("No {0} supplied for {1}.{2}.", ITextureRegion.class.getSimpleName(), State.class.getSimpleName(), State.DISABLED));
					break;
				case 3:
					break;
				default:
					throw new IllegalArgumentException(MessageFormat.format("The supplied {0} has an unexpected amount of states: ''{1}''.", ITiledTextureRegion.class.getSimpleName(), mStateCount));
			}
			/* set initial state */
			changeState(State.NORMAL);
			
		}

		
		
		public boolean isEnabled() {
			return mEnabled;
		}
		
		
		
		/**
		 * Enabling leaves DISABLED only; a PRESSED state is kept.
		 */
		public void setEnabled(boolean enabled){
			mEnabled = enabled;
			/* revise the current state */
			if( mEnabled && mState == State.DISABLED) {
				changeState(State.NORMAL);
			} else if (!mEnabled) {
				changeState(State.DISABLED);
			}
		}
		
		
		
		public void addOnClickListener(OnClickListener onClickListener) {
			mOnClickListenerList.add(onClickListener);
		}

		
		
		@Override
		public boolean onAreaTouched(TouchEvent sceneTouchEvent, final float x, final float y) {
			
			// The outer re-click flag lets touches through even while disabled. setChecked(true)
			// disables this sprite, so the flag is what lets a checked button react.
			if( isEnabled() || mAllowCheckIfAlreadyChecked ) {
				
				// Down presses. Cancel, or moving off the button while unchecked, resets to
				// NORMAL, so the later up no longer clicks. A checked button stays pressed when
				// dragged off.
				if (sceneTouchEvent.isActionDown()) {
					/* switch to pressed state */
					changeState(State.PRESSED);
					
				} else if (sceneTouchEvent.isActionCancel()
						||
						(
								!(isVisible() && RadioButton.this.contains(sceneTouchEvent.getX(), sceneTouchEvent.getY()))
								&&
								!isChecked()
						)) {
					/* if action was cancelled or it's not checked and not in play area change state back */
					changeState(State.NORMAL);
					
				} else if (sceneTouchEvent.isActionUp() && mState == State.PRESSED) {
					/* handle a button click, only if it's either not checked or the checked re-click is allowed */
					if( !isChecked() || mAllowCheckIfAlreadyChecked ) {
					
						// &= still calls every onBeforeClick. Any false vetoes onClick for all
						// listeners, but the state still returns to NORMAL.
						boolean canClick = true;
						
						/* fire the before event subscribers */
						if(!mOnClickListenerList.isEmpty()){
							for(OnClickListener onClickListener : mOnClickListenerList) {
								canClick &= onClickListener.onBeforeClick(RadioButton.this, x, y);
							}
						}
						
						/* change visual state */
						changeState(State.NORMAL);
						
						/* fire the actual event subscribers only under right conditions */
						if(canClick && !mOnClickListenerList.isEmpty()){
							for(OnClickListener onClickListener : mOnClickListenerList) {
								onClickListener.onClick(RadioButton.this, x, y);
							}
						}
					}
					
				}
			} else {
				/* change state to disabled */
				changeState(State.DISABLED);
			} 
			
			// Always consumes the touch, including while disabled.
			return true;
		}
		
		
		
		/**
		 * {@inheritDoc}
		 * 
		 * Always returns false while the visual is invisible.
		 */
		@Override
		public boolean contains(float x, float y) {
			
			// A hidden button reports no hit, so a move while hidden and unchecked resets the
			// pressed state.
			if(!isVisible()){
				return false;
			}
			
			return super.contains(x, y);
		}
		
		
		
		private void changeState(State state) {
			// Same state is a no-op, so the tile is not reset on repeated calls.
			if(state != mState) {
				/* change the state */
				mState = state;
				final int mStateTiledTextureRegionIndex = mState.getTiledTextureRegionIndex();
				// E.g. a 2-tile region in DISABLED (index 2) shows tile 0.
				if(mStateTiledTextureRegionIndex >= mStateCount) {
					
					/* if the state's tiled texture does not exist, revert to the normal texture */
					setCurrentTileIndex(0);
				} else {
					
					setCurrentTileIndex(mStateTiledTextureRegionIndex);
				}
			}
		}
		
	}

	
	/**
	 * The margin between the radio button and the text
	 */
	private final static float MARGIN = 5;
	/**
	 * The flag that signifies if the radio button is checked
	 */
	private boolean mIsChecked = false;

	/**
	 * The RadioButton's label
	 */
	private final Text mText;
	
	/**
	 * The radio button visual
	 */
	private final RadioOnly mRadioOnly;
	
	/**
	 * The direction of the text related to the radio button
	 */
	private HorizontalAlignment mTextAlignment = HorizontalAlignment.Right;

	/**
	 * The flag that controls the radio buttons behavior when it is checked.
	 * If set to true, allows it to re-fire the OnClick event when clicked on 
	 * while it's in the checked state 
	 */
	private boolean mAllowCheckIfAlreadyChecked = false;
	
	/**
	 * The automatic alignment flag
	 */
	private boolean mIsAutoAlign = true;
	

	
	/**
	 * Constructor of RadioButton
	 * @param x X position of the component
	 * @param y Y position of the component
	 * @param tiledTextureRegion the radio button visual
	 * @param font Text to write with this font
	 * @param text The string representing the radio button label
	 * @param vertexBufferObjectManager the vertex buffer object manager that governs the visuals
	 */
	public RadioButton(float x, float y, ITiledTextureRegion tiledTextureRegion, IFont font, String text, VertexBufferObjectManager vertexBufferObjectManager) {
		// Starts at 1x1; setText at the end of the constructor sizes it from the content.
		super(x, y, 1, 1, vertexBufferObjectManager);
		
		/* create the radio button content */
		mRadioOnly = new RadioOnly(0, 0, tiledTextureRegion, vertexBufferObjectManager);
		// Reserves room for 255 characters; setText must stay within that.
		mText = new Text(0, 0, font, "", 255, vertexBufferObjectManager);
		
		// Hides only the container's fill; it stays the touch area.
		setAlpha(0);
		
		/* Attach the visuals */
		attachChild(mRadioOnly);
		attachChild(mText);
		
		/* set the text here and align components */
		setText(text);
	}
	
	
	/**
	 * Sets the width and height of the RadioButton and aligns the components in it.
	 * Automatic alignment adjustments do affect this operation based on their state.
	 */
	@Override
	public void setSize(float width, float height) {
		// With auto-align on, alignComponents replaces the requested size with the content size.
		super.setSize(width, height);
		alignComponents();
	}
	
	
	
	/**
	 * Sets the width of the RadioButton and adjusts the height of the RadioButton according to its content.
	 * Automatic alignment adjustments do affect this operation based on their state.
	 */
	@Override
	public void setWidth(float width) {
		// With auto-align on, the width goes back to the content width right away, e.g.
		// setWidth(300) on content 117 ends at 117.
		super.setWidth(width);
		alignComponents();
	}
	
	
	
	/**
	 * Sets the height of the RadioButton and aligns the components accordingly.
	 * Automatic alignment adjustments do affect this operation based on their state.
	 */
	@Override
	public void setHeight(float height) {
		// With auto-align off, the height can still grow to fit the content but never shrinks
		// below the value set here.
		super.setHeight(height);
		alignComponents();
	}
	
	
	
	/**
	 * Allows for auto align on various properties in this object. By default, once a property is
	 * changed, the rest of the properties will attempt to align with the changed object. Setting this 
	 * flag to false will prevent the automated process. 
	 * 
	 * @param autoAlign signifies whether the RadioButton property change operations perform automated updates.
	 */
	public void setAutoAlign(boolean autoAlign) {
		// Takes effect on the next size, text or alignment change; nothing is realigned here.
		mIsAutoAlign = autoAlign;
	}
	
	
	/**
	 * Sets the text of the RadioButton
	 * Automatic alignment adjustments do affect this operation based on their state.
	 */
	public void setText(String str) {
		mText.setText(str);
		alignComponents();
	}
	
	
	
	/**
	 * 
	 * @return the text of the RadioButton
	 */
	public String getText() {
		// The label holds a CharSequence.
		return mText.getText().toString();
	}
	
	
	
	/**
	 * Sets the text alignment of the RadioButton
	 * Auto-align all radio button components
	 */
	public void setTextAlignment(HorizontalAlignment value){
		mTextAlignment = value;
		
		alignComponents();
	}
	
	
	
	/**
	 * Aligns the components of the RadioButton and adjusts the RadioButton size
	 * to suit the content if the automatic alignment permissions have been granted to do so.
	 */
	private void alignComponents(){
		
		alignText();
		
		// E.g. text 20 and radio 32 give a height of 32.
		final float maxHeight = Math.max( mText.getHeight(), mRadioOnly.getHeight() ); 
		
		// Uses super.setHeight so the overridden setHeight does not call alignComponents again.
		if( maxHeight > getHeight() || mIsAutoAlign ) {
			super.setHeight(maxHeight);
		}
		
		/* anchor the radio to the middle */
		PositionUtil.alignInsideHeight(mRadioOnly, getHeight(), VerticalAlignment.Middle);
		/* anchor the text to the middle */
		PositionUtil.alignInsideHeight(mText, getHeight(), VerticalAlignment.Middle);
	}
	
	
	
	/**
	 * Aligns the text and the RadioButton according to the specified horizontal alignment.
	 * Resizes the RadioButton to adapt to the new contents.
	 */
	private void alignText(){
		// None leaves the x positions and the width untouched.
		switch(mTextAlignment){
	    case None:
	         break;
	         
	    case Left:
	    	mText.setX(0); /* set the text to the left */
	    	// E.g. text width 80 puts the radio at x 85.
	    	mRadioOnly.setX(mText.getWidth() + MARGIN); /* relocate the radio button */
	    	/* adjust this RadioButton's width to fit the text and the radio button */
	    	setWidthIfLess(mRadioOnly.getWidth() + mText.getWidth() + MARGIN);
	    	break;
	    	
	    case Center:
    	  	/* adjust this RadioButton's width to fit the wider of the text and the radio button,
    	  	 * unless a larger width is already set and automatic alignment is off.
    	  	 */
    	  	final float maxWidth = Math.max(mRadioOnly.getWidth(), mText.getWidth());
    	  	setWidthIfLess( maxWidth );
    	  	
	    	/* Center both */
	    	PositionUtil.alignInsideWidth(mRadioOnly, getWidth(), HorizontalAlignment.Center);
	    	PositionUtil.alignInsideWidth(mText, getWidth(), HorizontalAlignment.Center);
	    	
    	  	break;
    	  	
	    case Right:
	    	mRadioOnly.setX(0); /* set the radio button to the left */
	    	mText.setX(mRadioOnly.getWidth() + MARGIN); /* relocate the text */
	    	/* adjust this RadioButton's width to fit the text and the radio button */
	    	setWidthIfLess(mRadioOnly.getWidth() + mText.getWidth() + MARGIN);

	    	break;
		}
	}
	
	
	
	/**
	 * Sets the RadioButton's width if the automatically adapt property allows it or the
	 * new width is larger than what is currently set
	 * 
	 * @param newWidth the new width to set this RadioButton to
	 */
	private void setWidthIfLess(float newWidth) {
		/* adjust this RadioButton's width to fit the text and the radio button */
    	if(newWidth > getWidth() || mIsAutoAlign) {
    		// Uses super.setWidth to avoid re-entering alignComponents through the override.
    		super.setWidth(newWidth);
    	}
	}
	
	
	
	/**
	 * Adds the click event listener
	 * @param onClickListener On click listener
	 */
	public void addOnClickListener(OnClickListener onClickListener) {
		mRadioOnly.addOnClickListener(onClickListener);
	}
	
	
	
	/**
	 * Returns whether the radio button is checked 
	 */
	public boolean isChecked(){
		return mIsChecked;
	}
	
	
	
	public void setAllowCheckIfAlreadyChecked(boolean value) {
		mAllowCheckIfAlreadyChecked = value;
	}
	
	
	
	/**
	 * Sets the radio button's checked state
	 * 
	 * @param value The value to set the RadioButton's checked state to
	 */
	public void setChecked(boolean value) {
		// Checking disables the sprite, so touches are ignored unless re-click is allowed;
		// unchecking enables it again. No listener is called.
		mIsChecked = value;
		if(mIsChecked) {
			// change to disable state to prevent the flow from continuing
			mRadioOnly.setCurrentTileIndex(mRadioOnly.mStateCount > 2 ? 2 : 0);
			mRadioOnly.setEnabled(false);
		} else {
			mRadioOnly.setCurrentTileIndex(0);
			mRadioOnly.setEnabled(true);
		}
	}
	

	
	
	@Override
	public boolean onAreaTouched(final TouchEvent sceneTouchEvent, final float touchAreaLocalX, final float touchAreaLocalY) {
		// Listeners receive these rectangle-local coordinates.
		return mRadioOnly.onAreaTouched(sceneTouchEvent, touchAreaLocalX, touchAreaLocalY);
	}
}
