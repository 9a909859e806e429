package com.core.engine.controls.buttons;

import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.PositionUtil;

import org.andengine.engine.Engine;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

/**
 * Invisible container rectangle holding a tiled sprite and a label. Tile 0 shows unchecked and
 * tile 1 checked; tiles 2 and 3 are the disabled looks.
 */
public class Checkbox extends Rectangle {
	
	public interface OnClickListener {
		/**
		 * Called when the OnClick event finishes
		 * 
		 * @param checkbox
		 * 			 The Checkbox instance
		 */
		void onClick(Checkbox checkbox);
	}
	
	/**
	 * The margin between the radio button and the text
	 */
	private final static float MARGIN = 5;
	/**
	 * The flag that signifies if the checkbox is checked
	 */
	private boolean mIsChecked = false;
	/**
	 * The OnClickListener that deals with the Checkbox OnClick event
	 */
	private OnClickListener mClickListener;
	/**
	 * The checkbox's horizontal alignment
	 */
	private HorizontalAlignment mHorizontalAlignment = HorizontalAlignment.Left;
	/**
	 * The checkbox's vertical alignment
	 */
	private VerticalAlignment mVerticalAlignment = VerticalAlignment.Middle;
	/**
	 * The flag that governs width and height auto fit
	 */
	private boolean mIsAutoFit = false;
	
	/**
	 * The radio button visual
	 */
	private final TiledSprite mRadioOnly;
	
	/**
	 * The Checkbox's label
	 */
	private final Text mText;
	
	private boolean mIsEnabled = true;

	
	/**
	 * Constructor of Checkbox
	 * 
	 * @param x
	 *            Checkbox' X position
	 * @param y
	 *            Checkbox' Y position
	 * @param text
	 *            The text to display
	 * @param font
	 * 			The font to use for the text
	 * @param tiledTextureRegion
	 * 			The radio button visual
	 * @param engine
	 *            The current Engine, necessary to access the
	 *            VertexBufferObjectManager
	 */
	public Checkbox(float x, float y, String text, IFont font, ITiledTextureRegion tiledTextureRegion, Engine engine){
		// Starts at 1x1; the real size comes from setWidth/setHeight or the fit methods.
		super(x, y, 1, 1, engine.getVertexBufferObjectManager());
	
		// The sprite gets its own touch handler, so a touch on the sprite alone also toggles the
		// checkbox.
		mRadioOnly = new TiledSprite(0, 0, tiledTextureRegion, engine.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent touchEvent, float x, float y) {
				boolean processed = false;
				
				/* if the onClick event was performed mark the flag  */
				if (touchEvent.isActionCancel() || touchEvent.isActionUp()) {
					// Resolves to Checkbox.onClick, so a disabled checkbox ignores it.
					onClick();
					processed = true;
				}
				
				// Down and move events return false and are not consumed.
				return processed;
			}
		};
		
		mText = new Text(0, 0, font, text, engine.getVertexBufferObjectManager());
		
		// Hides only the rectangle's own fill; it still acts as the container and touch area.
		setAlpha(0);
		
		/* Attach the visuals */
		attachChild(mRadioOnly);
		attachChild(mText);
		
		/* adjust the alignment */
		adjustAlignment();
	}
	
	
	
	@Override
	public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
		boolean processed = false;
		
		// Cancel counts like up, so a cancelled touch also toggles the state.
		if(sceneTouchEvent.isActionCancel() || sceneTouchEvent.isActionUp()) {
			onClick();
			processed = true;
		}
		
		return processed;
	}

	

	/**
	 * Sets the Checkbox's width 
	 */
	@Override
	public void setWidth(float value) {
		
		float oldWidth = getWidth();
		super.setWidth(value);
		
		// Realigning only on a real change is what ends the recursion: with auto fit,
		// adjustAlignment calls fitSize, which calls setWidth again with the same value.
		if(oldWidth != value) {
			/* adjust the alignment */
			adjustAlignment();
		}
	}

	
	
	/**
	 * Sets the Checkbox's height 
	 */
	@Override
	public void setHeight(float value) {
		float oldHeight = getHeight();
		super.setHeight(value);
		
		if(oldHeight != value) {
			/* adjust the alignment */
			adjustAlignment();
		}
	}



	/**
	 * The click event.
	 * Toggles the checked state and notifies the listener {@link Checkbox.OnClickListener#onClick(Checkbox)}
	 */
	public void onClick() {
		// While disabled, clicks neither toggle nor notify the listener.
		if(mIsEnabled) {
			/* perform toggle */
			mIsChecked = !mIsChecked;
			
			/* change visual state */
			mRadioOnly.setCurrentTileIndex( mIsChecked ? 1 : 0);
			
			/* if listener attached, fire the event */
			if(mClickListener != null){
				// Fires after the toggle, so the listener already sees the new isChecked() value.
				mClickListener.onClick(this);
			}
		}
	}
	
	
	
	/**
	 * Enables the Checkbox
	 * 
	 * @param enabled
	 * 			enabled/disabled the Checkbox
	 */
	public void setEnabled(boolean enabled){
		mIsEnabled = enabled;
		
		// Tile layout: 0 enabled unchecked, 1 enabled checked, 2 disabled unchecked, 3 disabled
		// checked. Missing tiles fall back; for example, a disabled checkbox with 2 tiles shows
		// tile 0, and a checked one with 3 tiles shows tile 2.
		final int tilesCount = mRadioOnly.getTileCount();
		int stateCode = 0;
		
		if(mIsEnabled) {
			if( !mIsChecked || tilesCount <= 1){
				stateCode = 0; /* enabled, unchecked */
				LogUtil.d(this,  "Missing texture for CHECKED state of ENABLED Checkbox!");
			} else {
				stateCode = 1; /* enabled, checked */
			}
		} else {
			if(tilesCount <= 2) {
				stateCode = 0; /* fallback state to enabled, unselected */
				LogUtil.d(this,  "Missing textures for DISABLED Checkbox!");
			} else {
				stateCode = 2; /* disable, unselected */
				if(mIsChecked && tilesCount > 3) {
					stateCode = 3; /* disabled, selected */
				} else {
					LogUtil.d(this,  "Missing texture for CHECKED state of DISABLED Checkbox!");
				}
			}
		}
		
		/* choose the visuals */
		mRadioOnly.setCurrentTileIndex( stateCode );
		
	}
	
	
	/**
	 * Sets the on click listener  
	 * @param listener listener
	 */
	public void setOnClickListener(OnClickListener listener){
		// Holds a single listener; a new one replaces the old, and null removes it.
		mClickListener = listener;
	}
	
	
	
	/**
	 * Sets whether the Checkbox's size should adjust to adapt to the text wrapped in it
	 * 			set the width and height of the Checkbox to match the size of the text and of the 
	 * 			radio button, using the chosen horizontal and vertical alignments. 
	 * 
	 * @param isAutoFit
	 */
	public void setAutoFit(boolean isAutoFit) {
		// Turning auto fit off keeps the current size and does not shrink it back.
		mIsAutoFit = isAutoFit;
		
		if(mIsAutoFit) {
			fitSize();
		}
	}
	
	
	
	/**
	 * Returns whether the checkbox is checked
	 */
	public boolean isChecked(){
		return mIsChecked;
	}
	
	
	
	/**
	 * Mark the Checkbox as on or off without raising any events or invoking any listeners
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked){
		// Changes only the flag and tile 0/1; no listener is called.
		mIsChecked = isChecked;
		mRadioOnly.setCurrentTileIndex( mIsChecked ? 1 : 0);
	}
	
	
	
	/**
	 * The checkbox's horizontal alignment settings
	 */
	public HorizontalAlignment getHorizontalAlignment(){
		return mHorizontalAlignment;
	}

	
	/**
	 * Realigns at once; with auto fit on, this also resizes.
	 */
	public void setHorizontalAlignment(HorizontalAlignment value){
		mHorizontalAlignment = value;
		
		/* adjust the alignment */
		adjustAlignment();
	}
	
	
	
	/**
	 * The checkbox's vertical alignment settings
	 */
	public VerticalAlignment getVerticalAlignment(){
		return mVerticalAlignment;
	}
	
	
	
	public void setVerticalAlignment(VerticalAlignment value) {
		mVerticalAlignment = value;
		
		/* adjust the alignment */
		adjustAlignment();
	}

	
	
	/**
	 * Sets the Checkbox's width to suit the content wrapped by it using the set alignment
	 */
	public void fitWidth(){

		float width = getWidth();
		
		switch(mHorizontalAlignment){
	    case None:
	          break;
	    case Left:
	    	  // Side by side, e.g. text 80 + radio 32 + margin 5 = 117.
	    	  width = mText.getWidth() + mRadioOnly.getWidth() + MARGIN;
	    	  break;
	    case Center:
    	  	  // Both are centered on top of each other, so the wider one sets the width.
    	  	  width = Math.max( mText.getWidth() , mRadioOnly.getWidth() );
    	  	  break;
	    case Right:
	    	  width = mText.getWidth() + mRadioOnly.getWidth() + MARGIN;
	    	  break;
		}
		
		/* set the new width */
		setWidth(width);
	}
	
	
	
	/**
	 * Sets the Checkbox's height to suit the content wrapped by it using the set alignment
	 */
	public void fitHeight() {
		
		float height = getHeight();
		
		switch(mVerticalAlignment){
	    case None:
	          break;
	    case Top:
	    	  // Stacked, e.g. radio 32 + margin 5 + text 20 = 57.
	    	  height = mText.getHeight() + mRadioOnly.getHeight() + MARGIN;
	    	  break;
	    case Middle:
	    	  // Side by side vertically centered, so the taller one sets the height.
	    	  height = Math.max( mText.getHeight() , mRadioOnly.getHeight() );
	    	  break;
	    case Bottom:
	    	  height = mText.getHeight() + mRadioOnly.getHeight() + MARGIN; 
	    	  break;
		}
		
		/* set the new height */
		setHeight(height);
		
	}
	
	
	
	/**
	 * Sets the Checkbox's width and height to suit the content wrapped by it using the set alignment
	 */
	public void fitSize() {
		// Width first; each set may realign and change child positions before the height is
		// measured.
		fitWidth();
		fitHeight();
	}
	
	
	
	/**
	 * Adjust the alignment of the content according to the position of the radio button and fit the size of 
	 * the Checkbox if the AutoFit flag is set to true
	 */
	private void adjustAlignment() {
	
		/* horizontal */
		switch(mHorizontalAlignment){
	    case None:
	    	break;
		    
	    case Left:
	    	/* set radio button to the left */
	    	mRadioOnly.setX(0);
	    	
	    	/* handle autoFit state */
	    	if(mIsAutoFit){
	    		// Auto fit puts the text right after the radio. Otherwise it goes to the right
	    		// edge of the current width.
	    		mText.setX(mRadioOnly.getWidth() + MARGIN);
	    	} else{
	    		mText.setX(getWidth()-mText.getWidth());
	    	}
	    	
	    	break;
	    	
	    case Center:
	    	/* center both */
	    	PositionUtil.alignWithParent(mRadioOnly, HorizontalAlignment.Center, VerticalAlignment.None);
	    	PositionUtil.alignWithParent(mText, HorizontalAlignment.Center, VerticalAlignment.None);
    	  	break;
    	  	
	    case Right:
	    	/* text to the left */
	    	mText.setX(0);
	    	
	    	/* handle autoFit state */
	    	if(mIsAutoFit){
	    		// Auto fit puts the radio right after the text. Otherwise it goes to the right
	    		// edge.
	    		mRadioOnly.setX(mText.getWidth() + MARGIN);
	    	} else{
	    		mRadioOnly.setX(getWidth()-mRadioOnly.getWidth());
	    	}
	    	
	    	break;
		}
		
		/* vertical */
		switch(mVerticalAlignment){
	    case None:
	          break;
	    case Top:
	    	/* set radio button to top */
	    	mRadioOnly.setY(0);
	    	
	    	/* handle autoFit state */
	    	if(mIsAutoFit) { 
	    		mText.setY(mRadioOnly.getHeight() + MARGIN);
	    	} else{
	    		mText.setY(getHeight() - mText.getHeight());
	    	}
	    	
	    	break;
	    	
	    case Middle:
	    	/* center both */
	    	PositionUtil.alignWithParent(mRadioOnly, HorizontalAlignment.None, VerticalAlignment.Middle);
	    	PositionUtil.alignWithParent(mText, HorizontalAlignment.None, VerticalAlignment.Middle);
	    	
	    	break;
	    	
	    case Bottom:
	    	/* set the text on top */
	    	mText.setY(0);
	    	
	    	/* handle autoFit state */
	    	if(mIsAutoFit) { 
	    		mRadioOnly.setY(mText.getHeight() + MARGIN);
	    	} else{
	    		mRadioOnly.setY(getHeight() - mRadioOnly.getHeight());
	    	}
	    	
	    	break;
		}
		
		/* handle autoFit state */
    	if(mIsAutoFit){ fitSize(); }
	}

}
