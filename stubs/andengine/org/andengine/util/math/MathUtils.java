// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
	// Tests may replace it with a seeded one.
	public static Random RANDOM = new Random();

	private MathUtils() {}

	// Inclusive at both ends.
	public static int random(int pMin, int pMax) {
		return pMin + RANDOM.nextInt(pMax - pMin + 1);
	}
}
