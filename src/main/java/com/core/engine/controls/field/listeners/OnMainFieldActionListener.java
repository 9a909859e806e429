/*
 * Declares callbacks a rolls field sends to its owner: each roll starting and stopping, all rolls
 * stopped, a touch, and steps around showing winning data.
 */
package com.core.engine.controls.field.listeners;

import com.core.games.interfaces.data.ISlotsDataSource;

public interface OnMainFieldActionListener
{
    void onRollStarted (int rollIndex);
    void onRollStopped (int rollIndex);
    void onAllRollsStopped();
    void onRollsAreaTouched();
    boolean onBeforeShowWinningData(ISlotsDataSource.WinningData data);
    void onAfterShowWinningData(ISlotsDataSource.WinningData data);
    void onWinAnimationStopped();
}
