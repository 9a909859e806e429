// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.audio.music;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// Music exists only for an asset or file that exists; otherwise IOException.
public final class MusicFactory {
	private static String sAssetBasePath = "";

	private MusicFactory() {}

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
		String path = sAssetBasePath + pAssetPath;
		pContext.getAssets().open(path).close();
		return register(pMusicManager, new Music(pMusicManager, path));
	}

	public static Music createMusicFromFile(MusicManager pMusicManager, File pFile) throws IOException {
		if (!pFile.isFile()) {
			throw new FileNotFoundException(pFile.getAbsolutePath());
		}
		return register(pMusicManager, new Music(pMusicManager, pFile.getAbsolutePath()));
	}

	private static Music register(MusicManager pMusicManager, Music pMusic) {
		pMusicManager.add(pMusic);
		return pMusic;
	}
}
