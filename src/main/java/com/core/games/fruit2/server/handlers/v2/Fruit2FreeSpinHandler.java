/*
 * Spin handler for free spins whose only change is turning a successful JSON reply into a
 * Fruit2FreeSpinResponse.
 */
package com.core.games.fruit2.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.games.fruit2.server.response.Fruit2FreeSpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Fruit2FreeSpinHandler extends SpinHandler {

    public Fruit2FreeSpinHandler(SlotRequest pRequest, GameHolder pGameHolder) {
        super(pRequest, pGameHolder);
    }

    @Override
    protected Fruit2FreeSpinResponse onOK(JSONObject pJson) throws JSONException {
        return new Fruit2FreeSpinResponse(mGameHolder, pJson);
    }
}
