/*
 * Callback with a single no-argument method, onFinished.
 */
package com.core.games.sweetlife.listener;

public interface OnFinishedListener {
	void onFinished();
}
