/*
 * Fetches one free-game round from the server and hands its result to the shared bonus flow.
 * turnOnGame builds a FreeGameRequest from the slots data source and posts it through
 * FruitFreeGameHandler. On success it stores the parsed response and then signals onReady;
 * request-building and network failures both go to onFail. The result getters read that stored
 * response, so they belong between onReady and reset. Only getLives checks for a missing response.
 */
package com.core.games.fruit.data;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.games.fruit.server.handlers.v2.FruitFreeGameHandler;
import com.core.games.fruit.server.response.FruitFreeGameResponse;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.data.AbstractAdditionalGamesDataSource;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.request.FreeGameRequest;

import org.json.JSONException;

public class FruitBonusDataSource extends AbstractAdditionalGamesDataSource {

    protected double mInitialPrize;
    private FruitFreeGameResponse mResponse;
    protected int mMultiplier;

    @Override
    public void reset() {
        // With the response dropped, getLives falls back to counting the bonus winning line until
        // the next answer is stored.
        mResponse = null;
    }

    @Override
    public void setInitialPrize(final double initialPrize) {
        mInitialPrize = initialPrize;
    }

    @Override
    public void turnOnGame() {
        try {
            FreeGameRequest request = new FreeGameRequest(mSlotsDataSource);
            BaseJsonHandler<FreeGameRequest, FruitFreeGameResponse> spinHandler = new FruitFreeGameHandler(request);
            spinHandler.addResponseListener(new OnResponseListener<FruitFreeGameResponse>() {
                @Override
                public void onOk(final FruitFreeGameResponse response) {
                    // Stored before onReady so that code reacting to onReady can already read
                    // getResultData.
                    mResponse = response;

                    mOnServerResultCallback.onReady();
                }

                @Override
                public void onError(final Throwable e) {
                    mOnServerResultCallback.onFail(e);
                }
            });
            SlotsServerClient.request(spinHandler);
        } catch (final JSONException e) {
            // A JSON failure while building the request reaches callers through the same onFail
            // path as a server error.
            mOnServerResultCallback.onFail(e);
        }
    }

    @Override
    public FruitFreeGameResponse getResultData() {
        return mResponse;
    }

    @Override
    public WinResult getWinResult() {
        // Any remaining life counts as a win; zero or fewer lives is a loss.
        if (mResponse.getLives() > 0) {
            return WinResult.Win;
        } else {
            return WinResult.Lose;

        }
    }

    @Override
    public double getTotalPrize() {
        return mResponse.getScores();
    }

    @Override
    public double getBalance() {
        return getResultData().getBalance();
    }

    public int getLives() {
        if (getResultData() == null) {
            // Before the server answers, lives come from the bonus winning line
            for (final ISlotsDataSource.WinningData wd : mSlotsDataSource.getWinningData()) {
                if (wd.isBonus()) {
                    // Lives are the bonus line's position count minus two, e.g. a line over five
                    // positions gives 3 lives.
                    return wd.getPositions().size() - 2;
                }
            }
            // No bonus line among the winning data gives a single life.
            return 1;
        } else {
            return getResultData().getLives();
        }

    }

}
