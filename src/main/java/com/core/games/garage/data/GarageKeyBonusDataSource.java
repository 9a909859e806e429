/*
 * Runs the key-selection bonus round. turnOnGame posts a "selectkey" request carrying the
 * super-key flag, stores the reply, holds it until at least MIN_TIME has passed since the request
 * started, and then signals onReady. Server errors and request-building failures both end in
 * onFail. Win, balance and prize are read from the stored reply, so they apply only after onReady.
 */
package com.core.games.garage.data;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.utils.NumberUtil;
import com.core.games.garage.server.entity.GarageBonusRequest;
import com.core.games.garage.server.entity.GarageKeyBonusGameResponse;
import com.core.games.garage.server.handlers.v2.GarageKeyBonusHandler;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.data.AbstractAdditionalGamesDataSource;
import com.core.games.shared.enums.WinResult;

import org.json.JSONException;

public class GarageKeyBonusDataSource extends AbstractAdditionalGamesDataSource {

    /**
     * Minimum milliseconds between starting the request and onReady. A reply after 250 ms waits
     * through eight 100 ms sleeps, reaching about 1050 ms.
     */
    private static final long MIN_TIME = 1000;

    private GarageKeyBonusGameResponse mResult;
    protected double mInitialPrize;
    /**
     * Read when turnOnGame builds its request, so setSuperKey must be called before turnOnGame to
     * change what the server is asked for.
     */
    private boolean mSuperKey = false;

    @Override
    public void reset() {
    }

    @Override
    public void setInitialPrize(double prize) {
        mInitialPrize = prize;
    }

    @Override
    public void turnOnGame() {
        try {
            GameHolder gameHolder = mSlotsDataSource.getGameHolder();
            final long startTime = System.currentTimeMillis();
            ISlotsDataSource dataSource = gameHolder.getDataSource();
            GarageBonusRequest request = new GarageBonusRequest(dataSource, "selectkey", mSuperKey);

            BaseJsonHandler<GarageBonusRequest, GarageKeyBonusGameResponse> handler = new GarageKeyBonusHandler(request);
            handler.addResponseListener(new OnResponseListener<GarageKeyBonusGameResponse>() {
                @Override
                public void onOk(GarageKeyBonusGameResponse response) {
                    mResult = response;
                    long curTime = System.currentTimeMillis();
                    // curTime is refreshed after every sleep. An interrupt just ends that sleep
                    // early, and the wait continues.
                    while ((curTime - startTime) < MIN_TIME) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            /*IGNORE*/
                        }
                        curTime = System.currentTimeMillis();
                    }
                    mOnServerResultCallback.onReady();
                }

                @Override
                public void onError(Throwable throwable) {
                    mOnServerResultCallback.onFail(throwable);
                }
            });

            SlotsServerClient.request(handler);
        } catch (JSONException e) {
            mOnServerResultCallback.onFail(e);
        }
    }

    @Override
    public GarageKeyBonusGameResponse getResultData() {
        return mResult;
    }

    @Override
    public WinResult getWinResult() {
        // Any score that NumberUtil.equals does not match to 0.0 counts as a win.
        return NumberUtil.equals(mResult.getScore(), 0.0) ? WinResult.Lose : WinResult.Win;
    }

    @Override
    public double getBalance() {
        return mResult.getBalance();
    }

    @Override
    public double getTotalPrize() {
        return mResult.getScore();
    }

    /**
     * Affects only requests built by later turnOnGame calls, not one already sent.
     */
    public void setSuperKey(boolean superKey) {
        mSuperKey = superKey;
    }

    public boolean isSuperKey() {
        return mSuperKey;
    }
}
