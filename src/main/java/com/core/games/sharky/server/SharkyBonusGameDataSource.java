/*
 * Free-spin data source that creates a SharkySpinHandler for requests and keeps the free-game
 * scores from spin responses. customOnSpin stores the score array, which getFgScores returns and
 * getFgScoresSum totals. Both getResultData and customOnSpin throw IllegalStateException when a
 * response is not a SharkySpinResponse.
 */
package com.core.games.sharky.server;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;

public class SharkyBonusGameDataSource extends FreeSpinDataSource {

    /**
     * Null until customOnSpin handles a response; each call replaces it.
     */
    private int[] fgScores;

    @Override
    public SharkySpinResponse getResultData() {
        SpinResponse spinResponse = getSpinResponse();

        if (spinResponse instanceof SharkySpinResponse) {
            return (SharkySpinResponse) spinResponse;
        }

        throw new IllegalStateException(MessageFormat.format("Spin response has illegal type [{0}]", spinResponse
                .getClass()));
    }

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest request) {
        return new SharkySpinHandler(request, mGameHolder);
    }

    @Override
    protected void customOnSpin(SpinResponse response) {
        if (response instanceof SharkySpinResponse) {
            fgScores = ((SharkySpinResponse) response).getFgScores();
        } else {
            throw new IllegalStateException(MessageFormat.format("Spin response has illegal type [{0}]", response
                    .getClass()));
        }
    }

    /**
     * Returns the stored array itself, so callers share it with this object.
     */
    public int[] getFgScores() {
        return fgScores;
    }

    /**
     * Returns 0 when no scores are stored; for example, {10, 0, 25} sums to 35.
     */
    public int getFgScoresSum() {
        int result = 0;

        if (fgScores != null) {
            for (int fgScore : fgScores) {
                result += fgScore;
            }
        }

        return result;
    }
}
