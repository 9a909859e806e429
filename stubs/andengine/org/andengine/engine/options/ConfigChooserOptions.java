// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine.options;

// Requested GL surface sizes: recorded only, there is no surface.
public class ConfigChooserOptions {
	private final int[] mRequested = new int[6];

	public void setRequestedRedSize(int pSize) { mRequested[0] = pSize; }
	public void setRequestedGreenSize(int pSize) { mRequested[1] = pSize; }
	public void setRequestedBlueSize(int pSize) { mRequested[2] = pSize; }
	public void setRequestedAlphaSize(int pSize) { mRequested[3] = pSize; }
	public void setRequestedDepthSize(int pSize) { mRequested[4] = pSize; }
	public void setRequestedStencilSize(int pSize) { mRequested[5] = pSize; }
}
