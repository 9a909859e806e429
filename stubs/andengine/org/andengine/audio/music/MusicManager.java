// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.audio.music;

import java.util.ArrayList;
import java.util.List;

// Keeps the music made for it; nothing is heard.
public class MusicManager {
	private final List<Music> mMusics = new ArrayList<Music>();

	public synchronized void add(Music pMusic) {
		mMusics.add(pMusic);
	}

	public synchronized boolean remove(Music pMusic) {
		return mMusics.remove(pMusic);
	}

	public synchronized List<Music> getMusics() {
		return new ArrayList<Music>(mMusics);
	}
}
