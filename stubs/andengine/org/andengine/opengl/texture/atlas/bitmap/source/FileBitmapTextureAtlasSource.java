// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.BitmapFactory;

import java.io.File;

// Sized from the file's image header; a missing or unreadable file gives 0 x 0.
public class FileBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	private final File mFile;

	private FileBitmapTextureAtlasSource(File pFile, int pTextureX, int pTextureY, BitmapFactory.Options pBounds) {
		super(pTextureX, pTextureY, Math.max(0, pBounds.outWidth), Math.max(0, pBounds.outHeight));
		mFile = pFile;
	}

	public static FileBitmapTextureAtlasSource create(File pFile) {
		return create(pFile, 0, 0);
	}

	public static FileBitmapTextureAtlasSource create(File pFile, int pTextureX, int pTextureY) {
		BitmapFactory.Options bounds = boundsOptions();
		if (pFile.isFile()) {
			BitmapFactory.decodeFile(pFile.getAbsolutePath(), bounds);
		}
		return new FileBitmapTextureAtlasSource(pFile, pTextureX, pTextureY, bounds);
	}

	public File getFile() {
		return mFile;
	}
}
