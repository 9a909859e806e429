// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine.options;

// Nothing is heard: the requests are accepted and have no effect.
public class AudioOptions {
	public AudioOptions setNeedsMusic(boolean pNeedsMusic) {
		return this;
	}

	public AudioOptions setNeedsSound(boolean pNeedsSound) {
		return this;
	}
}
