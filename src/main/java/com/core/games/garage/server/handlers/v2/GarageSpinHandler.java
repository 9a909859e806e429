/*
 * Keeps the generic spin handling of SpinHandler and only swaps in the Garage response type, which
 * is built from the inherited game holder and the reply JSON.
 */
package com.core.games.garage.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.games.garage.server.entity.GarageSpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageSpinHandler extends SpinHandler {

    public GarageSpinHandler(SlotRequest spinRequest, GameHolder gameHolder) {
        super(spinRequest, gameHolder);
    }

    @Override
    protected GarageSpinResponse onOK(JSONObject o) throws JSONException {
        // mGameHolder comes from the constructor argument passed to super, so the response can
        // read the current game's setup while parsing.
        return new GarageSpinResponse(mGameHolder, o);
    }
}
