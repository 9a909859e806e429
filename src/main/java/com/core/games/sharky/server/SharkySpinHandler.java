/*
 * Spin handler that builds a SharkySpinResponse from the JSON reply on success, so the free-game
 * scores are parsed along with the base spin data.
 */
package com.core.games.sharky.server;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SharkySpinHandler extends SpinHandler {

    public SharkySpinHandler(SlotRequest request, GameHolder gameHolder) {
        super(request, gameHolder);
    }

    @Override
    protected SharkySpinResponse onOK(JSONObject o) throws JSONException {
        return new SharkySpinResponse(mGameHolder, o);
    }
}
