/*
 * Describes the data source for an additional game. It is linked to the slot data source, seeded
 * with an initial prize, reports through a server-response listener, and exposes the result, prize
 * and balance.
 */
package com.core.games.interfaces.data;

import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.enums.WinResult;

public interface IAdditionGamesDataSource {
    void initDataSource(ISlotsDataSource slotsDataSource);
    void setInitialPrize(double totalPrize);
    void setServerResponseListener(OnServerResponseListener onServerResponseListener);
    void reset();
    void turnOnGame();
    WinResult getWinResult();
    Object getResultData();
    double getTotalPrize();
    double getBalance();
}
