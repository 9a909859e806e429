/*
 * Pirate spin handler that swaps in its own response type, so each successful spin reply is parsed
 * into a response that also counts chest symbols.
 */
package com.core.games.pirate.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.games.pirate.server.entity.PirateSpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PirateSpinHandler extends SpinHandler {

    public PirateSpinHandler(SlotRequest spinRequest, GameHolder gameHolder) {
        super(spinRequest, gameHolder);
    }

    @Override
    protected PirateSpinResponse onOK(JSONObject json) throws JSONException {
        // Passes the base handler's game holder, because the response needs the roll layout to
        // count chests.
        return new PirateSpinResponse(mGameHolder, json);
    }
}
