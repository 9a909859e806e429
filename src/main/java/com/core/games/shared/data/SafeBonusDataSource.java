/*
 * Runs the safe bonus round. Each turnOnGame sends a BonusSafeRequest and keeps the whole
 * BonusSafeResponse, from which lives, score and balance are read. reset seeds a blank response
 * with two lives so the getters work before the first answer. onOk waits until at least MIN_TIME
 * has passed since the request began before signalling ready.
 */
package com.core.games.shared.data;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.utils.NumberUtil;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.handlers.v2.BonusSafeHandler;
import com.core.games.shared.server.request.BonusSafeRequest;
import com.core.games.shared.server.response.BonusSafeResponse;

import org.json.JSONException;

/**
 * Data source for the safe bonus game.
 */
public class SafeBonusDataSource extends AbstractAdditionalGamesDataSource {

    /**
     * Minimum milliseconds between sending the request and calling onReady.
     */
    private static final long MIN_TIME = 1000;
    protected BonusSafeResponse mResponse;

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        mResponse = new BonusSafeResponse();
        // Starting with two lives keeps getWinResult at Win until a response reports zero lives.
        mResponse.setLives(2);
    }

    @Override
    public void setInitialPrize(double prize) {
        // do nothing
    }

    @Override
    public void turnOnGame() {
        try {
            // Taken before the request is built, so the wait also covers network time.
            final long startTime = System.currentTimeMillis();
            BonusSafeRequest request = new BonusSafeRequest(mSlotsDataSource);
            BaseJsonHandler<BonusSafeRequest, BonusSafeResponse> handler = new BonusSafeHandler(request);
            handler.addResponseListener(new OnResponseListener<BonusSafeResponse>() {
                @Override
                public void onOk(BonusSafeResponse response) {
                    mResponse = response;

                    // Polls in 100 ms sleeps, blocking the thread that delivers onOk. A reply
                    // after 300 ms waits about 700 ms more; one after 1000 ms does not wait.
                    // Interrupts are swallowed and the loop goes on.
                    while (System.currentTimeMillis() - startTime < MIN_TIME) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // do nothing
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
            // Unlike the doubling sources, a request that cannot be built is reported through
            // onFail.
            mOnServerResultCallback.onFail(e);
        }
    }

    @Override
    public BonusSafeResponse getResultData() {
        return mResponse;
    }

    @Override
    public WinResult getWinResult() {
        // Lose only when NumberUtil.equals finds zero lives; any other count is Win.
        return NumberUtil.equals(mResponse.getLives(), 0.0) ? WinResult.Lose : WinResult.Win;
    }

    public WinResult getScoreWinResult() {
        // Judged on score rather than lives: a zero score is Lose.
        return NumberUtil.equals(mResponse.getScore(), 0.0) ? WinResult.Lose : WinResult.Win;
    }

    @Override
    public double getTotalPrize() {
        // The score from the latest response is the whole prize, with no doubling.
        return mResponse.getScore();
    }

    @Override
    public double getBalance() {
        // After reset this is whatever balance a freshly constructed BonusSafeResponse holds.
        return getResultData().getBalance();
    }
}
