/*
 * Runs a five-card doubling round against the server. The selected card index goes out in a
 * CardsDoubleRequest, and the response's balance, card list and win flag are stored for the game
 * to read back. The dealer card starts as the slots data source's initial double card and is
 * replaced by the first card of each winning response. Each plain win advances the step, and the
 * total prize doubles the initial prize once per step. Results are signalled through
 * mOnServerResultCallback, so the getters only hold the new round's values after onReady.
 */
package com.core.games.shared.data;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.utils.CardUtil;
import com.core.engine.utils.LogUtil;
import com.core.games.interfaces.data.IDoubleDataSource;
import com.core.games.interfaces.data.IFiveCardDoubleDataSource;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.handlers.v2.FiveCardsDoubleHandler;
import com.core.games.shared.server.request.CardsDoubleRequest;
import com.core.games.shared.server.response.FiveCardsDoubleResponse;

import org.json.JSONException;

public class FiveCardsDoubleDataSource extends AbstractAdditionalGamesDataSource implements IDoubleDataSource {

    /**
     * Count of won doublings since the last reset; getTotalPrize doubles the initial prize this
     * many times.
     */
    protected int mStep;
    protected double mInitialPrize;
    private WinResult mWinResult;
    /**
     * Latest card list from the server: index 0 is the next dealer card and the field cards follow
     * from index 1.
     */
    private Integer[] mCards;
    private double mBalance;
    private int mDealerCard;
    private int mSelectedIndex;

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Only the step is cleared; cards, dealer card and win result keep their last values.
        mStep = 0;
    }

    @Override
    public void setInitialPrize(double prize) {
        mInitialPrize = prize;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public void turnOnGame() {
        try {
            CardsDoubleRequest request = new CardsDoubleRequest(mSlotsDataSource);

            request.setSelectedCard(mSelectedIndex);

            BaseJsonHandler<CardsDoubleRequest, FiveCardsDoubleResponse> handler = new FiveCardsDoubleHandler(request);
            handler.addResponseListener(new OnResponseListener<FiveCardsDoubleResponse>() {
                @Override
                public void onOk(FiveCardsDoubleResponse response) {
                    // The balance is pushed to the shared slots data source and also kept locally
                    // for getBalance.
                    mSlotsDataSource.setBalance(response.getBalance());
                    mBalance = response.getBalance();
                    mCards = response.getCards();

                    if (response.isWin()) {
                        // The dealer card compared here is still the one from before this
                        // response. A win where it shares its card index with the chosen field
                        // card counts as Forward and does not advance the step. mSelectedIndex - 1
                        // plus getFieldCard's +1 reads mCards[mSelectedIndex], so selected index 2
                        // compares mCards[2].
                        if (CardUtil.getCardIndex(getDealerCard()) == CardUtil.getCardIndex(getFieldCard(mSelectedIndex - 1))) {
                            mWinResult = WinResult.Forward;
                        } else {
                            mWinResult = WinResult.Win;
                            ++mStep;
                        }
                        // Only wins replace the dealer card; after a loss it keeps its previous
                        // value.
                        mDealerCard = mCards[0];
                    } else {
                        mWinResult = WinResult.Lose;
                    }

                    // Fires for wins and losses alike, after every field above has been updated.
                    mOnServerResultCallback.onReady();
                }

                @Override
                public void onError(final Throwable e) {
                    mOnServerResultCallback.onFail(e);
                }
            });

            SlotsServerClient.request(handler);
        } catch (JSONException e) {
            // A request that cannot be built is only logged; neither onReady nor onFail is called.
            LogUtil.e(this, e);
        }
    }

    @Override
    public Integer[] getResultData() {
        return mCards;
    }

    @Override
    public WinResult getWinResult() {
        return mWinResult;
    }

    @Override
    public double getTotalPrize() {
        // Example: initial prize 10 with step 3 gives 10 × 2 × 2 × 2 = 80; step 0 returns the
        // initial prize unchanged.
        double prize = mInitialPrize;

        for (int i = 0; i < mStep; i++) {
            prize *= 2d;
        }

        return prize;
    }

    @Override
    public void initDataSource(ISlotsDataSource dataSource) {
        super.initDataSource(dataSource);

        // Throws ClassCastException if the slots data source does not implement
        // IFiveCardDoubleDataSource.
        setDealerCard(((IFiveCardDoubleDataSource) mSlotsDataSource).getInitialDoubleCard());
    }

    @Override
    public int getDealerCard() {
        return mDealerCard;
    }

    @Override
    public void setDealerCard(int dealerCard) {
        mDealerCard = dealerCard;
    }

    @Override
    public int getStep() {
        return mStep;
    }

    @Override
    public double getBalance() {
        return mBalance;
    }

    @Override
    public int getFieldCard(int index) {
        // Shifted by one because mCards[0] holds the dealer card, so index 0 returns mCards[1];
        // before the first response mCards is null.
        return mCards[index + 1];
    }

    @Override
    public Integer[] getCards() {
        return mCards;
    }
}
