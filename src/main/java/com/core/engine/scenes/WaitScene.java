/*
 * Child scene with no layout and a background id of 0. It shows a message popup and logs, under a
 * caller-given debug label, when it is shown and hidden.
 */
package com.core.engine.scenes;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.utils.LogUtil;

import java.text.MessageFormat;

public class WaitScene extends AbstractChildScene {

	public WaitScene(final ComponentFactory componentUtil) {
		super(componentUtil);
		}

	public void show(final String debug, final int messageId, final Runnable paramRunnable) {
		LogUtil.d(this, MessageFormat.format("Showing wait scene <{0}> [0x{1}]...", debug,
				Integer.toHexString(messageId)));
		showPopup(messageId, false);
		if (paramRunnable != null) {
			// runOnUiThread runs the runnable at once when already on the UI thread, otherwise
			// queues it; this happens after showPopup is called.
			mFactory.getActivity().runOnUiThread(paramRunnable);
		}
	}

	public void back(final String debug) {
		LogUtil.d(this, MessageFormat.format("Hiding wait scene <{0}>...", debug));
		super.back();
	}

	@Override
	protected void fillLayout() {
		// Nothing to do
	}

	@Override
	protected int getBgId() {
		return 0;
	}
}
