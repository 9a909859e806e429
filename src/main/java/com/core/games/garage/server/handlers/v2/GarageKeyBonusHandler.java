/*
 * Sends a key bonus request as a POST to the spin URL and parses a successful JSON reply into a
 * GarageKeyBonusGameResponse. The base handler does the sending, and this class only picks the
 * URL, the method and the parser.
 */
package com.core.games.garage.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.garage.server.entity.GarageBonusRequest;
import com.core.games.garage.server.entity.GarageKeyBonusGameResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageKeyBonusHandler extends BaseHandlerV2<GarageBonusRequest, GarageKeyBonusGameResponse> {
    public GarageKeyBonusHandler(GarageBonusRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        // Shares the spin endpoint with spins and the box bonus, so only the GarageBonusRequest
        // contents tell these requests apart.
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected GarageKeyBonusGameResponse onOK(JSONObject o) throws JSONException {
        return new GarageKeyBonusGameResponse(o);
    }
}
