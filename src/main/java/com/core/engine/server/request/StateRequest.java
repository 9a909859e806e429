/*
 * Requests the saved state of one game with the action fixed to "state". Both encodings read the
 * session key from SessionData when they run, and only the form parameters add the currency code.
 */
package com.core.engine.server.request;

import com.core.engine.utils.SessionData;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State request.
 *
 */
public class StateRequest extends BaseRequest {
    private static final long serialVersionUID = 8517587833671676538L;
    private final String mGame;

    public StateRequest(String game) {
        // Only the game id is kept on the object; the key and currency are fetched later.
        mGame = game;
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();

        o.put("action", "state");
        o.put("game", mGame);
        // Read when getJSON runs, not when the request is built, so the key in force at send time
        // is used.
        o.put("key", SessionData.getInstance().getSessionKey());

        return o;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("action", "state");
        params.put("game", mGame);
        params.put("key", SessionData.getInstance().getSessionKey());
        // Currency is sent only in the form parameters and is missing from the JSON body.
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }
}
