// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

// Has the decorated source's place and size; onDecorateBitmap would paint over it, but no pixels are made.
public abstract class BaseBitmapTextureAtlasSourceDecorator implements IBitmapTextureAtlasSource {
	protected final IBitmapTextureAtlasSource mBitmapTextureAtlasSource;
	protected Paint mPaint = new Paint();

	protected BaseBitmapTextureAtlasSourceDecorator(IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
		mBitmapTextureAtlasSource = pBitmapTextureAtlasSource;
	}

	protected abstract void onDecorateBitmap(Canvas pCanvas) throws Exception;

	public abstract BaseBitmapTextureAtlasSourceDecorator deepCopy();

	@Override
	public int getTextureX() { return mBitmapTextureAtlasSource.getTextureX(); }
	@Override
	public int getTextureY() { return mBitmapTextureAtlasSource.getTextureY(); }
	@Override
	public void setTextureX(int pTextureX) { mBitmapTextureAtlasSource.setTextureX(pTextureX); }
	@Override
	public void setTextureY(int pTextureY) { mBitmapTextureAtlasSource.setTextureY(pTextureY); }
	@Override
	public int getTextureWidth() { return mBitmapTextureAtlasSource.getTextureWidth(); }
	@Override
	public int getTextureHeight() { return mBitmapTextureAtlasSource.getTextureHeight(); }
}
