/*
 * Fetches the barrel bonus result from the server and exposes it to the shared bonus flow.
 * turnOnGame builds a BonusSafeRequest from the game holder's data source and sends it through a
 * PirateBonusBarrelGameHandler. On success it stores the response and calls onReady no earlier
 * than one second after the request began; server errors and JSON failures go to onFail. The
 * result getters read the stored response, so they belong after onReady.
 */
package com.core.games.pirate.data;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.SlotRequest;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.pirate.server.handlers.v2.PirateBonusBarrelGameHandler;
import com.core.games.pirate.server.response.PirateBonusBarrelGameResponse;
import com.core.games.shared.data.AbstractAdditionalGamesDataSource;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.request.BonusSafeRequest;

import org.json.JSONException;

public class PirateBonusBarrelDataSource extends AbstractAdditionalGamesDataSource {

    /**
     * Minimum time in milliseconds between sending the request and reporting the result ready.
     */
    private static final long MIN_TIME = 1000;
    private PirateBonusBarrelGameResponse mResult;
    protected double mInitialPrize;
    private boolean isLeftDice;

    public boolean isLeftDice() {
        return isLeftDice;
    }

    public void setLeftDice(boolean leftDice) {
        isLeftDice = leftDice;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setInitialPrize(double pInitialPrize) {
        mInitialPrize = pInitialPrize;
    }

    @Override
    public void turnOnGame() {
        try {
            final GameHolder gameHolder = mSlotsDataSource.getGameHolder();
            // Taken before the request is built, so the one-second floor covers the whole round
            // trip.
            final long startTime = System.currentTimeMillis();
            final ISlotsDataSource dataSource = gameHolder.getDataSource();
            final SlotRequest request = new BonusSafeRequest(dataSource);
            final BaseJsonHandler<SlotRequest, PirateBonusBarrelGameResponse> handler = new PirateBonusBarrelGameHandler(request);
            handler.addResponseListener(new OnResponseListener<PirateBonusBarrelGameResponse>() {

                @Override
                public void onOk(PirateBonusBarrelGameResponse pData) {
                    mResult = pData;
                    // A response after 300 ms sleeps in 100 ms steps until at least 1000 ms have
                    // passed; one after 1200 ms skips the loop. Interrupts are swallowed and the
                    // wait goes on.
                    while (System.currentTimeMillis() - startTime < MIN_TIME) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    mOnServerResultCallback.onReady();
                }

                @Override
                public void onError(Throwable pThrowable) {
                    mOnServerResultCallback.onFail(pThrowable);
                }
            });
            SlotsServerClient.request(handler);
        } catch (JSONException e) {
            mOnServerResultCallback.onFail(e);
        }
    }

    @Override
    public PirateBonusBarrelGameResponse getResultData() {
        return mResult;
    }

    @Override
    public WinResult getWinResult() {
        // Zero lives left means a loss and any other count a win. mResult stays null until onOk
        // runs.
        return mResult.getLifes() == 0 ? WinResult.Lose : WinResult.Win;
    }

    @Override
    public double getBalance() {
        return mResult.getBalance();
    }

    @Override
    public double getTotalPrize() {
        return mResult.getScores();
    }
}
