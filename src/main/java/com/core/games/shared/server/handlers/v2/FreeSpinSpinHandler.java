/*
 * Keeps all of SpinHandler's behaviour except parsing, which yields a FreeSpinSpinResponse that
 * also reads the last and free_scores fields.
 */
package com.core.games.shared.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.games.shared.server.response.FreeSpinSpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeSpinSpinHandler extends SpinHandler {
    public FreeSpinSpinHandler(SlotRequest spinRequest, GameHolder gameHolder) {
        super(spinRequest, gameHolder);
    }

    @Override
    protected FreeSpinSpinResponse onOK(JSONObject jsonObject) throws JSONException {
        return new FreeSpinSpinResponse(mGameHolder, jsonObject);
    }
}
