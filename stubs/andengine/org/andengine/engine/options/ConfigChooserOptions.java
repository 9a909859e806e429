// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine.options;

// There is no GL surface: the requested sizes have no effect.
public class ConfigChooserOptions {
	public void setRequestedRedSize(int pSize) {}
	public void setRequestedGreenSize(int pSize) {}
	public void setRequestedBlueSize(int pSize) {}
	public void setRequestedAlphaSize(int pSize) {}
	public void setRequestedDepthSize(int pSize) {}
	public void setRequestedStencilSize(int pSize) {}
}
