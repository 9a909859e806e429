/*
 * Runs a red/black doubling round. The player's color choice stays local; the server reports only
 * a win flag and the balance. The dealer card shown is derived from the choice and the result. A
 * six-entry history of suit values is generated at random on construction, and shiftCards pushes
 * the latest dealer card to its front. Every answered round, win or lose, increments the step, and
 * the total prize doubles the initial prize once per step.
 */
package com.core.games.shared.data;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.utils.CardUtil;
import com.core.engine.utils.LogUtil;
import com.core.games.interfaces.data.IDoubleDataSource;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.handlers.v2.RedBlackDoubleHandler;
import com.core.games.shared.server.request.CardsDoubleRequest;
import com.core.games.shared.server.response.RedBlackDoubleResponse;

import org.andengine.util.math.MathUtils;
import org.json.JSONException;

public class RedBlackDoubleDataSource extends AbstractAdditionalGamesDataSource implements IDoubleDataSource {

    private static final int HISTORY_LENGTH = 6;
    protected int mStep;
    protected double mInitialPrize;
    private WinResult mWinResult;
    /**
     * Suit values 0..3, newest at index 0; filled once by generateCards and shifted by shiftCards.
     */
    private int[] mPreviouses;
    private double mBalance;
    private int mDealerCard;
    /**
     * True when selected index 0 was chosen; any other index counts as red.
     */
    private boolean mIsMyCardBlack;

    public RedBlackDoubleDataSource() {
        generateCards();
    }

    @Override
    public void reset() {
        mStep = 0;
    }

    @Override
    public void setInitialPrize(double prize) {
        mInitialPrize = prize;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        mIsMyCardBlack = selectedIndex == 0;
    }

    @Override
    public void turnOnGame() {
        try {
            // setSelectedCard is not called here, so the color choice is used only locally to
            // build the dealer card.
            CardsDoubleRequest request = new CardsDoubleRequest(mSlotsDataSource);
            BaseJsonHandler<CardsDoubleRequest, RedBlackDoubleResponse> handler = new RedBlackDoubleHandler(request);
            handler.addResponseListener(new OnResponseListener<RedBlackDoubleResponse>() {
                @Override
                public void onOk(RedBlackDoubleResponse response) {
                    mSlotsDataSource.setBalance(response.getBalance());
                    mBalance = response.getBalance();
                    mWinResult = response.isWin() ? WinResult.Win : WinResult.Lose;

                    if (response.isWin()) {
                        // Values 0 and 1 act as the black pair and 2 and 3 as the red pair. A win
                        // puts the dealer card in the chosen pair and a loss in the other.
                        // Example: black chosen and lost gives base 2.
                        mDealerCard = mIsMyCardBlack ? 0 : 2;
                    } else {
                        mDealerCard = !mIsMyCardBlack ? 0 : 2;
                    }
                    // Adds 0 or 1 to pick one of the two suits in the pair, so the black-and-lost
                    // example ends as 2 or 3.
                    mDealerCard += MathUtils.random(0, 1);
                    // The step grows on every response, including a Lose.
                    ++mStep;

                    mOnServerResultCallback.onReady();
                }

                @Override
                public void onError(final Throwable e) {
                    mOnServerResultCallback.onFail(e);
                }
            });

            SlotsServerClient.request(handler);
        } catch (JSONException e) {
            LogUtil.e(this, e);
        }
    }

    @Override
    public Integer[] getResultData() {
        // A single-element array holding the derived dealer suit.
        return new Integer[]{mDealerCard};
    }

    @Override
    public WinResult getWinResult() {
        return mWinResult;
    }

    @Override
    public double getTotalPrize() {
        // Example: initial prize 5 with step 2 gives 5 × 2 × 2 = 20.
        double prize = mInitialPrize;

        for (int i = 0; i < mStep; i++) {
            prize *= 2d;
        }

        return prize;
    }

    @Override
    public int getDealerCard() {
        return mDealerCard;
    }

    /**
     * Ignored: the dealer card is only derived from server responses.
     */
    @Override
    public void setDealerCard(int dealerCard) {
        // do nothing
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
        // Index 0 is the newest entry; valid indexes are 0 to 5.
        return mPreviouses[index];
    }

    private void generateCards() {
        // Generation runs only while the history is empty, so the constructor fills it once.
        if (mPreviouses == null || mPreviouses.length == 0) {
            mPreviouses = new int[HISTORY_LENGTH];
            for (int count = 0; count < HISTORY_LENGTH; count++) {
                int rand = CardUtil.getRandomCardIndex();
                LogUtil.d(this, "generating card " + rand);
                // For a non-negative card index, rand % 4 keeps the value in 0..3, which is logged
                // as the suit.
                mPreviouses[count] = rand % 4;
                LogUtil.d(this, "generated suit " + mPreviouses[count]);
            }
        }
    }

    public void shiftCards() {
        // arraycopy copes with overlapping ranges, so each entry moves one place right and the
        // entry at index 5 drops off. Call it after a response so mDealerCard already holds the
        // new card.
        System.arraycopy(mPreviouses, 0, mPreviouses, 1, HISTORY_LENGTH - 1);
        mPreviouses[0] = mDealerCard;
    }

    @Override
    public Integer[] getCards() {
        // This mode keeps no card list, so an empty array is returned.
        return new Integer[0];
    }
}
