// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util.color;

public final class ColorUtils {
	private ColorUtils() {}

	// 0xAARRGGBB to components in 0..1.
	public static Color convertARGBPackedIntToColor(int pARGBPackedInt) {
		return new Color(((pARGBPackedInt >> 16) & 0xFF) / 255f, ((pARGBPackedInt >> 8) & 0xFF) / 255f,
				(pARGBPackedInt & 0xFF) / 255f, ((pARGBPackedInt >>> 24) & 0xFF) / 255f);
	}
}
