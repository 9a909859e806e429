// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// A sound exists only for an asset or file that exists; otherwise IOException.
public final class SoundFactory {
	private static String sAssetBasePath = "";

	private SoundFactory() {}

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
		String path = sAssetBasePath + pAssetPath;
		pContext.getAssets().open(path).close();
		return register(pSoundManager, new Sound(pSoundManager, path));
	}

	public static Sound createSoundFromFile(SoundManager pSoundManager, File pFile) throws IOException {
		if (!pFile.isFile()) {
			throw new FileNotFoundException(pFile.getAbsolutePath());
		}
		return register(pSoundManager, new Sound(pSoundManager, pFile.getAbsolutePath()));
	}

	private static Sound register(SoundManager pSoundManager, Sound pSound) {
		pSoundManager.add(pSound);
		return pSound;
	}
}
