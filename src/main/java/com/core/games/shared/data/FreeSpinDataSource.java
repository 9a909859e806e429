/*
 * Drives a free-spin round on top of the inherited spin machinery. Line count and bet per line are
 * copied from the game holder's main data source, and createRequest and createHandler supply a
 * FreeGameRequest and a FreeSpinSpinHandler. turnOnGame calls the inherited getResult, and the
 * stored response is read back as a FreeSpinSpinResponse. isLast and getFreeScores go through
 * getResultData, so they throw until a spin has stored a response of that type.
 */
package com.core.games.shared.data;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.engine.utils.LogUtil;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.enums.WinResult;
import com.core.games.shared.server.handlers.v2.FreeSpinSpinHandler;
import com.core.games.shared.server.request.FreeGameRequest;
import com.core.games.shared.server.response.FreeSpinSpinResponse;

import java.text.MessageFormat;

import org.json.JSONException;

/**
 * Data source for the free spin game.
 */
public class FreeSpinDataSource extends AbstractBaseDataSource implements IAdditionGamesDataSource {

    @Override
    public void reset(GameHolder gameHolder, Integer[][] initialData) {
        // Order matters: the no-argument reset runs after the initial data is set, dropping any
        // earlier spin response and copying the line settings from the main game.
        clear();
        init(gameHolder);

        setInitialData(initialData);
        reset();
    }

    @Override
    public void reset() {
        // With the response cleared, getResultData throws IllegalStateException until the next
        // spin arrives.
        mSpinResponse = null;
        setLinesNumber(mGameHolder.getDataSource().getLinesNumber());
        setBetPerLine(mGameHolder.getDataSource().getBetPerLine());
    }

    /**
     * Free spins take no initial prize, so the value is ignored.
     */
    @Override
    public void setInitialPrize(double prize) {
        // do nothing
    }

    @Override
    public void setServerResponseListener(OnServerResponseListener responseListener) {
        mServerResponseListener = responseListener;
    }

    @Override
    public void turnOnGame() {
        try {
            getResult();
        } catch (JSONException e) {
            // A request that cannot be built is only logged.
            LogUtil.e(this, e);
        }
    }

    @Override
    public FreeSpinSpinResponse getResultData() {
        SpinResponse response = getSpinResponse();
        // instanceof is false for null, so before any spin the exception message reports the type
        // as null.
        if (response instanceof FreeSpinSpinResponse) {
            return (FreeSpinSpinResponse) response;
        } else {
            throw new IllegalStateException(MessageFormat.format("Spin response has illegal type [{0}]", response == null ? null : response.getClass()));
        }

    }

    @Override
    public WinResult getWinResult() {
        // Only Win or Lose are produced here, taken from the inherited isWin.
        return isWin() ? WinResult.Win : WinResult.Lose;
    }

    @Override
    protected SlotRequest createRequest() {
        return new FreeGameRequest(this);
    }

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest request) {
        return new FreeSpinSpinHandler(request, mGameHolder);
    }

    @Override
    public void initDataSource(ISlotsDataSource dataSource) {
        // Only the data grid is taken from the slots data source; lines and bet come from the game
        // holder in reset.
        mData = dataSource.getData();
    }

    @Override
    protected void customOnSpin(SpinResponse spinResponse) {
        // do nothing
    }

    /**
     * @return is this spin last
     */
    public boolean isLast() {
        // True only when the response's last field equals 1; any other value means more free spins
        // follow.
        return getResultData().getLast() == 1;
    }

    /**
     * Returns prize scores
     *
     * @return prize scores
     */
    public double getFreeScores() {
        return getResultData().getFreeScores();
    }
}
