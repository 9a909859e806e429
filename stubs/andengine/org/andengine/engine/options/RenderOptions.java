// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.engine.options;

public class RenderOptions {
	private final ConfigChooserOptions mConfigChooserOptions = new ConfigChooserOptions();

	public ConfigChooserOptions getConfigChooserOptions() {
		return mConfigChooserOptions;
	}
}
