/*
 * Runs the box-selection bonus round against the server and exposes its outcome. turnOnGame sends
 * a "selectbox" request without the super-key flag. The reply is stored, held until at least
 * MIN_TIME has passed since the request began, then reported through onReady. Server errors and
 * request-building failures go to onFail. The getters read the stored reply, so they are
 * meaningful only after onReady.
 */
package com.core.games.garage.data;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.games.garage.server.entity.GarageBonusRequest;
import com.core.games.garage.server.entity.GarageBoxBonusGameResponse;
import com.core.games.garage.server.handlers.v2.GarageBoxBonusHandler;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.data.AbstractAdditionalGamesDataSource;
import com.core.games.shared.enums.WinResult;

import org.json.JSONException;

public class GarageBoxBonusDataSource extends AbstractAdditionalGamesDataSource {

    /**
     * Minimum milliseconds from starting the request to onReady; a reply arriving after 300 ms is
     * held roughly 700 ms more, in 100 ms sleeps.
     */
    private static final long MIN_TIME = 1000;

    private GarageBoxBonusGameResponse mResult;
    protected double mInitialPrize;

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
            GarageBonusRequest request = new GarageBonusRequest(dataSource, "selectbox", false);

            BaseJsonHandler<GarageBonusRequest, GarageBoxBonusGameResponse> handler = new GarageBoxBonusHandler(request);
            handler.addResponseListener(new OnResponseListener<GarageBoxBonusGameResponse>() {
                @Override
                public void onOk(GarageBoxBonusGameResponse response) {
                    mResult = response;
                    // The clock is re-read on each check. An interrupt only cuts a sleep short,
                    // and the loop keeps waiting until the minimum has elapsed.
                    while ((System.currentTimeMillis() - startTime) < MIN_TIME) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            /*IGNORE*/
                        }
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
    public GarageBoxBonusGameResponse getResultData() {
        return mResult;
    }

    @Override
    public WinResult getWinResult() {
        // Item 0, which is also the value when the server omits "item", counts as a loss; any
        // other item is a win.
        return mResult.getItem() == 0 ? WinResult.Lose : WinResult.Win;
    }

    @Override
    public double getBalance() {
        return getResultData().getBalance();
    }

    @Override
    public double getTotalPrize() {
        return mResult.getScore();
    }
}
