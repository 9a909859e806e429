/*
 * Runs the door bonus round against the server. turnOnGame sends a request built from the linked
 * slots data source, stores the reply and tells the listener when the round is ready or has
 * failed. The prize, the win or loss and the balance are all read from the stored reply.
 * initDataSource and setServerResponseListener must therefore be called before turnOnGame, and the
 * getters only after onReady. After reset the reply is null and they throw.
 */
package com.core.games.shared.data;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.utils.NumberUtil;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.handlers.v2.BonusDoorHandler;
import com.core.games.shared.server.request.BonusDoorRequest;
import com.core.games.shared.server.response.BonusDoorResponse;

import org.json.JSONException;

public class DoorBonusDataSource implements IAdditionGamesDataSource {

    /**
     * Minimum milliseconds between sending the request and signalling that the round is ready.
     */
    private static final long MIN_TIME = 1000;

    protected ISlotsDataSource mSlotsDataSource;
    protected BonusDoorResponse mResponse;
    protected OnServerResponseListener mOnServerResultCallback;

    @Override
    public void reset() {
        mResponse = null;
    }

    /**
     * The bonus prize comes entirely from the server reply, so an initial prize is ignored.
     */
    @Override
    public void setInitialPrize(final double prize) {
        // empty
    }

    @Override
    public void setServerResponseListener(final OnServerResponseListener callBack) {
        mOnServerResultCallback = callBack;
    }

    @Override
    public void turnOnGame() {
        try {
            final long timeStart = System.currentTimeMillis();
            final BonusDoorRequest request = new BonusDoorRequest(mSlotsDataSource);
            final BaseJsonHandler<BonusDoorRequest, BonusDoorResponse> handler = new BonusDoorHandler(request);
            handler.addResponseListener(new OnResponseListener<BonusDoorResponse>() {
                @Override
                public void onOk(final BonusDoorResponse response) {
                    // The reply is stored before the wait, so it is already in place when onReady
                    // fires.
                    mResponse = response;
                    // Sleeps on the callback thread in 100 ms steps until MIN_TIME has passed
                    // since the send; a reply after 300 ms waits about 700 ms more. Interrupts are
                    // swallowed and the wait continues.
                    while (System.currentTimeMillis() - timeStart < MIN_TIME) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                            // ignore
                        }
                    }
                    mOnServerResultCallback.onReady();
                }

                @Override
                public void onError(final Throwable e) {
                    mOnServerResultCallback.onFail(e);
                }
            });
            SlotsServerClient.request(handler);
        } catch (final JSONException e) {
            mOnServerResultCallback.onFail(e);
        }
    }

    @Override
    public BonusDoorResponse getResultData() {
        return mResponse;
    }

    @Override
    public WinResult getWinResult() {
        // A zero score, compared through NumberUtil.equals, counts as a loss; any other score
        // counts as a win.
        return NumberUtil.equals(mResponse.getScore(), 0.0d) ? WinResult.Lose : WinResult.Win;
    }

    @Override
    public double getTotalPrize() {
        return mResponse.getScore();
    }

    @Override
    public void initDataSource(final ISlotsDataSource dataSource) {
        mSlotsDataSource = dataSource;
    }

    @Override
    public double getBalance() {
        return getResultData().getBalance();
    }

}
