/*
 * Callback interface through which a game reports its outcomes to its host: wins, losses, bonus
 * preparation, picks, state resets, closing, failures and status messages.
 */
package com.core.games.listeners;

import com.core.games.shared.Game;

public interface OnGameListener {
	void onWin(double winPrice);

	void onLose();

	void onPrepareBonus(double score);

	void onStartPick();

	void onResetState();

	void onClose(boolean needReset, Game game);

	void onFail(Throwable e);
	
	void setMessage(String message);

}
