/*
 * Main-game spin handler that turns a successful JSON reply into a Fruit2SpinResponse.
 */
package com.core.games.fruit2.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.games.fruit2.server.response.Fruit2SpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Fruit2SpinHandler extends SpinHandler {

    public Fruit2SpinHandler(SlotRequest pRequest, GameHolder pGameHolder) {
        super(pRequest, pGameHolder);
    }

    @Override
    protected Fruit2SpinResponse onOK(JSONObject pJson) throws JSONException {
        return new Fruit2SpinResponse(mGameHolder, pJson);
    }
}
