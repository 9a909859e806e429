/*
 * Data source for the free-spin bonus. It borrows the free-game card from the main
 * BookOfRaDataSource through initDataSource and takes bet per line and line count from the main
 * game's data source on every reset. It fetches its spin result as soon as the game is turned on,
 * parsing it with the same spin handler as the main game.
 */
package com.core.games.bookofra.data;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.engine.utils.LogUtil;
import com.core.games.bookofra.server.handlers.v2.BookOfRaSpinHandler;
import com.core.games.bookofra.server.response.BookOfRaSpinResponse;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.data.FreeSpinDataSource;
import com.core.games.shared.enums.WinResult;

import java.text.MessageFormat;

import org.json.JSONException;

public class BookOfRaBonusDataSource extends FreeSpinDataSource {
    private int mFreegameCard;

    @Override
    public double getTotalPrize() {
        // Special winnings are left out of the sum, and the free-game score is added unless it
        // holds -1: winnings of 5 and 3, a special one of 20 and a score of 12 give 20.
        double total = 0;
        for (ISlotsDataSource.WinningData winning : mWinningData) {
            if (!winning.isSpecial()) {
                total += winning.getPrize();
            }
        }
        if (mFreegameScore != -1) {
            total += mFreegameScore;
        }
        return total;
    }

    /**
     * The order matters: state is cleared, the holder is bound, the initial symbols are set, and
     * only then does reset() read bet and lines from the holder's data source.
     */
    @Override
    public void reset(GameHolder holder, Integer[][] initialData) {
        clear();
        init(holder);
        setInitialData(initialData);
        reset();
    }

    @Override
    public void reset() {
        mSpinResponse = null;
        setBetPerLine(mGameHolder.getDataSource().getBetPerLine());
        setLinesNumber(mGameHolder.getDataSource().getLinesNumber());
    }

    @Override
    public void setInitialPrize(double initialPrize) {
        // do nothing
    }

    @Override
    public void setServerResponseListener(OnServerResponseListener listener) {
        mServerResponseListener = listener;
    }

    @Override
    public void turnOnGame() {
        // JSON errors are logged and not rethrown here.
        try {
            getResult();
        } catch (JSONException e) {
            LogUtil.e(this, e);
        }
    }

    @Override
    protected void customOnSpin(SpinResponse spinResult) {
    }

    @Override
    public BookOfRaSpinResponse getResultData() {
        SpinResponse spinResponse = getSpinResponse();
        if (spinResponse instanceof BookOfRaSpinResponse) {
            return (BookOfRaSpinResponse) spinResponse;
        } else {
            throw new IllegalStateException(MessageFormat.format("Spin response has illegal type [{0}]", spinResponse.getClass()));
        }
    }

    @Override
    public WinResult getWinResult() {
        return (isWin()) ? WinResult.Win : WinResult.Lose;
    }

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest request) {
        return new BookOfRaSpinHandler(request, mGameHolder);
    }

    public int getFreegameCard() {
        return mFreegameCard;
    }

    /**
     * Only a BookOfRaDataSource is accepted and any other type throws; until this runs
     * getFreegameCard returns 0.
     */
    @Override
    public void initDataSource(ISlotsDataSource data) {
        if (data instanceof BookOfRaDataSource) {
            BookOfRaDataSource bookOfRaDataSource = (BookOfRaDataSource) data;
            mFreegameCard = bookOfRaDataSource.getFreegameCard();
        } else {
            throw new IllegalStateException(MessageFormat.format("Data source has illegal type [{0}]", data.getClass()));
        }
    }
}
