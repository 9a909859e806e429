// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.audio.sound;

import java.util.ArrayList;
import java.util.List;

// Keeps the sounds made for it; nothing is heard.
public class SoundManager {
	private final List<Sound> mSounds = new ArrayList<Sound>();

	public synchronized void add(Sound pSound) {
		mSounds.add(pSound);
	}

	public synchronized boolean remove(Sound pSound) {
		return mSounds.remove(pSound);
	}

	public synchronized List<Sound> getSounds() {
		return new ArrayList<Sound>(mSounds);
	}
}
