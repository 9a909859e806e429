// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier.ease;

public class EaseCircularIn implements IEaseFunction {
	private static final EaseCircularIn INSTANCE = new EaseCircularIn();

	public static EaseCircularIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float t = pSecondsElapsed / pDuration;
		return (float) -(Math.sqrt(1 - t * t) - 1);
	}
}
