// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class StrokeFont extends Font {
	private final float mStrokeWidth;
	private final int mStrokeColor;

	public StrokeFont(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize, int pColor, float pStrokeWidth, int pStrokeColor) {
		super(pFontManager, pTexture, pTypeface, pSize, pColor);
		mStrokeWidth = pStrokeWidth;
		mStrokeColor = pStrokeColor;
	}

	public float getStrokeWidth() { return mStrokeWidth; }
	public int getStrokeColor() { return mStrokeColor; }
}
