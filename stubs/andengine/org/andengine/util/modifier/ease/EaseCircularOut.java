// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier.ease;

public class EaseCircularOut implements IEaseFunction {
	private static final EaseCircularOut INSTANCE = new EaseCircularOut();

	public static EaseCircularOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float t = pSecondsElapsed / pDuration;
		return (float) Math.sqrt(1 - (t - 1) * (t - 1));
	}
}
