// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
	private static final EaseQuadOut INSTANCE = new EaseQuadOut();

	public static EaseQuadOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float t = pSecondsElapsed / pDuration;
		return -t * (t - 2);
	}
}
