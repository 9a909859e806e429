/*
 * Handles the barrel bonus request. It posts the slot request to the spin URL and, on a successful
 * reply, turns the JSON into a barrel bonus response.
 */
package com.core.games.pirate.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.engine.server.request.SlotRequest;
import com.core.games.pirate.server.response.PirateBonusBarrelGameResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PirateBonusBarrelGameHandler extends BaseHandlerV2<SlotRequest, PirateBonusBarrelGameResponse>{

    public PirateBonusBarrelGameHandler(SlotRequest spinRequest) {
        super(spinRequest);
    }

    @Override
    public String getUrl() {
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected PirateBonusBarrelGameResponse onOK(JSONObject json) throws JSONException {
        // A missing required field makes the response constructor throw JSONException, which
        // leaves onOK without a result.
        return new PirateBonusBarrelGameResponse(json);
    }
}
