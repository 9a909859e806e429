/*
 * Builds the JSON body that finishes the current round of a game, with the action fixed to
 * "finish". No form parameters are defined.
 */
package com.core.engine.server.request;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishRequest extends BaseRequest {

    private static final long serialVersionUID = -3882274580537663634L;
    private String mGame;
    
    public FinishRequest(String game) {
        mGame = game;
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();

        // The action is fixed, so the game id is the only value the caller chooses.
        o.put("action", "finish");
        o.put("game", mGame);

        return o;
    }
}
