// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
	private StreamUtils() {}

	// Null-safe; a failing close is ignored.
	public static void close(Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
