// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.input.touch.detector;

public class SurfaceScrollDetector extends ScrollDetector {
	public SurfaceScrollDetector(IScrollDetectorListener pScrollDetectorListener) {
		super(pScrollDetectorListener);
	}
}
