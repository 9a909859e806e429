/*
 * Callback reporting that a server request either became ready or failed with a throwable.
 */
package com.core.games.listeners;

public interface OnServerResponseListener {
	void onReady();

	void onFail(Throwable e);

}
