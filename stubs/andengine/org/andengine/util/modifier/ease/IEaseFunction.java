// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	// Share of the way done (0 at the start, 1 at the end).
	float getPercentage(float pSecondsElapsed, float pDuration);
}
