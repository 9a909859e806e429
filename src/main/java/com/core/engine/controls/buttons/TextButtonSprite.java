/*
 * Draws a text label on top of a ButtonSprite and places it inside the button's scaled bounds. The
 * constructors store the alignment choices, create the label with room for 255 characters, attach
 * it, and place it once. Every later change to the text or to an alignment reruns the same
 * placement, so the label follows its content. Each offset moves the label in from its chosen
 * edge.
 */
package com.core.engine.controls.buttons;

import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.PositionUtil;

import org.andengine.engine.Engine;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class TextButtonSprite extends ButtonSprite {

	private Text mText;
	private HorizontalAlignment mHorizontalAlignment;
	private VerticalAlignment mVerticalAlignment;
	/**
	 * These are default insets from the chosen edge; init sets them to zero for Center and Middle,
	 * where an offset acts as a shift away from the center.
	 */
	private float mHorizontalOffset = 6f;
	private float mVerticalOffset = 6f;


	public TextButtonSprite(float x, float y, ITiledTextureRegion tiledTextureRegion,
	                        IFont font,
	                        Engine engine, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {

		super(x, y, tiledTextureRegion, engine.getVertexBufferObjectManager());

		init(font, engine, horizontalAlignment, verticalAlignment);

	}


	public TextButtonSprite(float x, float y, ITiledTextureRegion tiledTextureRegion, IFont font, Engine engine) {

		this(x, y, tiledTextureRegion, font, engine, HorizontalAlignment.Center, VerticalAlignment.Middle);

	}


	private void init(IFont font,
	                  Engine engine, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {

		/* remember positional strategy */
		mHorizontalAlignment = horizontalAlignment;
		// With Center, the label starts exactly centered. Only the two-argument setter can bring
		// back a nonzero horizontal offset.
		if (HorizontalAlignment.Center.equals(mHorizontalAlignment)) mHorizontalOffset = 0;

		mVerticalAlignment = verticalAlignment;
		if (VerticalAlignment.Middle.equals(mVerticalAlignment)) mVerticalOffset = 0;

		/* create text label */
		mText = new Text(0, 0, font, "", 255, new TextOptions(HorizontalAlign.CENTER), engine.getVertexBufferObjectManager());


		/* add it to the chain */
		attachChild(mText);

		/* align it */
		adjustAlignment();
	}


	@Override
	public void detachChildren() {

		super.detachChildren();

		// Putting the label back means clearing a button's children never removes its text.
		attachChild(mText);
	}


	public Text getTextComponent() {
		return mText;
	}


	public String getText() {
		return mText.getText().toString();
	}


	public void setText(String text) {
		mText.setText(text);
		// The label's size changes with its text while the button's size stays the same, so the
		// label has to be placed again.
		adjustAlignment();
	}


	public void setTextColor(Color color) {
		mText.setColor(color);

	}


	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		// The current offset is kept. A button built with Center and then switched to Left sits at
		// offset 0, flush with the edge.
		mHorizontalAlignment = horizontalAlignment;
		adjustAlignment();
	}


	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment, float horizontalOffset) {
		mHorizontalAlignment = horizontalAlignment;
		mHorizontalOffset = horizontalOffset;
		adjustAlignment();
	}


	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		mVerticalAlignment = verticalAlignment;
		adjustAlignment();
	}


	public void setVerticalAlignment(VerticalAlignment verticalAlignment, float verticalOffset) {
		mVerticalAlignment = verticalAlignment;
		mVerticalOffset = verticalOffset;
		adjustAlignment();
	}


	/**
	 * Adjust the position of the text according to the alignments and offsets
	 */
	private void adjustAlignment() {

		// Starting from the current position means any alignment value with no case below, such as
		// None, leaves that axis unchanged.
		float newX = mText.getX();
		float newY = mText.getY();

		/* horizontal */
		switch (mHorizontalAlignment) {
			case Left:
				newX = mHorizontalOffset;
				break;

			case Center:
				/* center */
				newX = PositionUtil.getCenterOffset(getWidthScaled(), mText.getWidthScaled()) + mHorizontalOffset;
				break;

			case Right:
				// For a button 100 wide, a label 40 wide and offset 6, the label goes to x = 100 -
				// 40 - 6 = 54, so its right edge sits 6 in.
				newX = (getWidthScaled() - mText.getWidthScaled()) - mHorizontalOffset;
				break;
		}

		/* vertical */
		switch (mVerticalAlignment) {
			case Top:
				newY = mVerticalOffset;
				break;

			case Middle:
				/* middle */
				newY = PositionUtil.getCenterOffset(getHeightScaled(), mText.getHeightScaled()) + mVerticalOffset;
				break;

			case Bottom:
				// This mirrors Right, so the label's bottom edge sits mVerticalOffset above the
				// button's scaled bottom.
				newY = (getHeightScaled() - mText.getHeightScaled()) - mVerticalOffset;
				break;
		}

		/* set position */
		mText.setPosition(newX, newY);

	}
}
