/*
 * Draws a tiled background sprite with two child text labels, a caption and a value, laid out side
 * by side. Every setter that can change a label's size, the sprite's size, the alignment or the
 * offsets ends by calling adjustAlignment, which recomputes both label positions from scratch, so
 * positions are never kept between calls. scaleText adds a small extra shift after that
 * recomputation, and the next call to any of those setters discards it.
 */
package com.core.engine.controls.info;

import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;

import org.andengine.engine.Engine;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.color.Color;

public class InfoDisplaySprite extends TiledSprite {
	private final Text mText;
	private final Text mValue;
	private HorizontalAlignment mHorizontalAlignment;
	private VerticalAlignment mVerticalAlignment;
	/**
	 * Gap in pixels before the caption and between caption and value for Left and Center; for
	 * Right it is the margin from the right edge instead.
	 */
	private float mHorizontalOffset = 6;
	private float mVerticalOffset = 0;

	public InfoDisplaySprite(float x, float y, ITextureRegion pTextureRegion, Engine engine) {
		// Wraps the single region in a one-tile tiled region and passes null fonts for both
		// labels.
		this(x, y, new TiledTextureRegion(pTextureRegion.getTexture(), new ITextureRegion[] { pTextureRegion }), null, null, engine, HorizontalAlignment.Left, VerticalAlignment.Middle);
	}

	public InfoDisplaySprite(float x, float y, ITiledTextureRegion pTextureRegion, Engine engine, HorizontalAlignment hAlignment, VerticalAlignment vAlignment) {
		this(x, y, pTextureRegion, null, null, engine, hAlignment, vAlignment);
	}

	public InfoDisplaySprite(float x, float y, ITiledTextureRegion textureRegion, IFont fontText, IFont fontValue, Engine engine, HorizontalAlignment hAlignment, VerticalAlignment vAlignment) {
		super(x, y, textureRegion, engine.getVertexBufferObjectManager());
		mHorizontalAlignment = hAlignment;
		mVerticalAlignment = vAlignment;
		// Each label's buffer is sized for 255 characters; both start empty at the origin and get
		// their real positions from the adjustAlignment call below.
		mText = new Text(0, 0, fontText, "", 255, engine.getVertexBufferObjectManager());
		mValue = new Text(0, 0, fontValue, "", 255, engine.getVertexBufferObjectManager());
		attachChild(mText);
		attachChild(mValue);
		adjustAlignment();
	}

	public void setTextColor(Color color) {
		mText.setColor(color);
	}

	public void setValueTextColor(Color color) {
		mValue.setColor(color);
	}

	public HorizontalAlignment getHorizontalAlignment() {
		return mHorizontalAlignment;
	}

	public void setHorizontalAlignment(HorizontalAlignment alignment) {
		mHorizontalAlignment = alignment;
		adjustAlignment();
	}

	public VerticalAlignment getVerticalAlignment() {
		return mVerticalAlignment;
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
		mVerticalAlignment = alignment;
		adjustAlignment();
	}

	public void setText(String text) {
		this.mText.setText(text);
		// An empty caption is hidden; the string must be non-null because isEmpty is called on it.
		this.mText.setVisible(!text.isEmpty());
		adjustAlignment();
	}

	public void setValue(String value) {
		this.mValue.setText(value);
		this.mValue.setVisible(!value.isEmpty());
		adjustAlignment();
	}

	public void setTextAndValue(String text, String value) {
		setText(text);
		setValue(value);
	}

	public String getText() {
		return mText.getText().toString();
	}

	public String getValue() {
		return mValue.getText().toString();
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		adjustAlignment();
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		adjustAlignment();
	}

	public void setHorizontalOffset(float value) {
		mHorizontalOffset = value;
		adjustAlignment();
	}

	public void setVerticalOffset(float value) {
		mVerticalOffset = value;
		adjustAlignment();
	}

	private void adjustAlignment() {
		float textX = mText.getX();
		float textY = mText.getY();
		float valueX = mValue.getX();
		float valueY = mValue.getY();

		// Widths are scaled, so scaleText is respected. Left, with offset 6 and a caption 40 wide:
		// textX 6, valueX 6 + 40 + 6 = 52. Center, with a sprite 200 wide, caption 40 and value
		// 30: textX (200 - 76) / 2 = 62, valueX 108. Right, same sizes: textX 124, valueX 164, so
		// the value starts exactly where the caption ends.
		switch (mHorizontalAlignment) {
		case Left:
			textX = mHorizontalOffset;
			valueX = textX + mText.getWidthScaled() + mHorizontalOffset;
			break;
		case Center:
			textX = (getWidthScaled() - (mText.getWidthScaled() + mValue.getWidthScaled() + mHorizontalOffset)) / 2;
			valueX = textX + mText.getWidthScaled() + mHorizontalOffset;
			break;
		case Right:
			textX = getWidthScaled() - mText.getWidthScaled() - mHorizontalOffset - mValue.getWidthScaled();
			valueX = getWidthScaled() - mValue.getWidthScaled() - mHorizontalOffset;
			break;
		}

		// Each label is placed by its own height, so under Middle labels of different heights
		// share a centre line: a 50-high sprite and a 20-high caption give (50 - 20) / 2 = 15 plus
		// mVerticalOffset. Bottom subtracts the offset, lifting both labels.
		switch (mVerticalAlignment) {
		case Top:
			textY = mVerticalOffset;
			valueY = mVerticalOffset;
			break;
		case Middle:
			textY = (getHeightScaled() - mText.getHeightScaled()) / 2 + mVerticalOffset;
			valueY = (getHeightScaled() - mValue.getHeightScaled()) / 2 + mVerticalOffset;
			break;
		case Bottom:
			textY = getHeightScaled() - mText.getHeightScaled() - mVerticalOffset;
			valueY = getHeightScaled() - mValue.getHeightScaled() - mVerticalOffset;
			break;
		}

		mText.setPosition(textX, textY);
		mValue.setPosition(valueX, valueY);
	}

	public void scaleText(float scale) {
		this.mText.setScale(scale);
		this.mValue.setScale(scale);
		adjustAlignment();
		// Shift text slightly left for scales just below 1
		float diff = 0;
		// The shift follows adjustAlignment so it applies to fresh positions: a scale of 0.95
		// moves both labels 7 pixels left, 0.85 moves them 4, and any other scale, including 1,
		// leaves them unchanged.
		if (0.9f <= scale && scale < 1f)
			diff = -7;
		else if (0.8f <= scale && scale < 0.9f)
			diff = -4;

		this.mText.setPosition(this.mText.getX() + diff, this.mText.getY());
		this.mValue.setPosition(this.mValue.getX() + diff, this.mValue.getY());
	}
}
