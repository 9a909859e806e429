/*
 * Shared base for slot actions such as spin. The constructor copies game id, bet per line, total
 * bet and line count from the data source, so later changes in the source do not affect this
 * request. The session key, and for form data the currency, are read from SessionData each time
 * the request is encoded, so they reflect the session at send time. Subclasses only supply the
 * action name.
 */
package com.core.engine.server.request;

import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.SessionData;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SlotRequest extends BaseRequest {
    private static final long serialVersionUID = 4972313986497285037L;

    protected final double mBet;
    protected final double mBetLine;
    protected final String mAction;
    protected final String mGame;
    /**
     * Always "1"; the constructor sets no other value.
     */
    protected final String mMin;
    protected final int mLines;

    public SlotRequest(ISlotsDataSource dataSource, String action) {
        mAction = action;
        // The game id is read through getGameHolder(), so the data source must already hold a game
        // when the request is built.
        mGame = dataSource.getGameHolder().getId();
        mBetLine = dataSource.getBetPerLine();
        // Total bet and bet per line are stored separately, so no product of line count and bet
        // per line is computed here.
        mBet = dataSource.getTotalBet();
        mLines = dataSource.getLinesNumber();
        mMin = "1";
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();

        // The key is read when getJSON runs, so a request built before login and sent after it
        // carries the newer key.
        o.put("key", SessionData.getInstance().getSessionKey());
        o.put("game", mGame);
        o.put("action", mAction);
        // Lines go in as a JSON number here, while fillParams sends them as a string, for example
        // 20 becomes "20".
        o.put("lines", mLines);
        NumberUtil.putDouble(o, "betline", mBetLine);
        NumberUtil.putDouble(o, "bet", mBet);
        o.put("min", mMin);

        return o;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("key", SessionData.getInstance().getSessionKey());
        params.put("game", mGame);
        params.put("action", mAction);
        params.put("lines", Integer.toString(mLines));
        params.put("betline", NumberUtil.formatDouble(mBetLine));
        params.put("bet", NumberUtil.formatDouble(mBet));
        params.put("min", mMin);
        // Currency appears only in the form parameters; the JSON body has no currency key.
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }
}
