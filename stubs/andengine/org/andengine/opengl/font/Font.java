// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

// Simple metric: a line is getSize() high, a character 0.6 x size wide.
public class Font implements IFont {
	private static final float CHARACTER_WIDTH_RATIO = 0.6f;

	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final int mColor;

	public Font(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize, int pColor) {
		mFontManager = pFontManager;
		mTexture = pTexture;
		mTypeface = pTypeface;
		mSize = pSize;
		mColor = pColor;
	}

	@Override
	public void load() {
		mTexture.load();
		mFontManager.loadFont(this);
	}

	@Override
	public void unload() {
		mTexture.unload();
		mFontManager.unloadFont(this);
	}

	@Override
	public float getLineHeight() {
		return mSize;
	}

	@Override
	public float measureText(CharSequence pText) {
		return pText.length() * mSize * CHARACTER_WIDTH_RATIO;
	}

	public ITexture getTexture() { return mTexture; }
	public Typeface getTypeface() { return mTypeface; }
	public float getSize() { return mSize; }
	public int getColor() { return mColor; }
}
