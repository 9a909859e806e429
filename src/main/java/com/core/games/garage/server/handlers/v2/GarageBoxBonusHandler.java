/*
 * Sends a box bonus request as a POST to the spin URL and turns a successful JSON reply into a
 * GarageBoxBonusGameResponse. BaseHandlerV2 is handed the request, and this subclass only chooses
 * the URL, the HTTP method and how the reply is parsed.
 */
package com.core.games.garage.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.garage.server.entity.GarageBonusRequest;
import com.core.games.garage.server.entity.GarageBoxBonusGameResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageBoxBonusHandler extends BaseHandlerV2<GarageBonusRequest, GarageBoxBonusGameResponse> {
    public GarageBoxBonusHandler(GarageBonusRequest freeGameRequest) {
        super(freeGameRequest);
    }

    @Override
    public String getUrl() {
        // The box bonus goes to the same endpoint as a normal spin, so the request body is what
        // tells the server which action is meant.
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected GarageBoxBonusGameResponse onOK(JSONObject object) throws JSONException {
        return new GarageBoxBonusGameResponse(object);
    }
}
