/*
 * Sends a door-opening request by POST to the same URL that spins use, and turns the returned JSON
 * into a BonusDoorResponse.
 */
package com.core.games.shared.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.shared.server.request.BonusDoorRequest;
import com.core.games.shared.server.response.BonusDoorResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Открытие двери<br>
 * Может быть использовано в любой игре.<br>
 */
public class BonusDoorHandler extends BaseHandlerV2<BonusDoorRequest, BonusDoorResponse> {
    public BonusDoorHandler(BonusDoorRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    /**
     * Wraps the JSON in a BonusDoorResponse, whose constructor throws JSONException when scores or
     * balance are missing.
     */
    @Override
    protected BonusDoorResponse onOK(JSONObject jsonObject) throws JSONException {
        return new BonusDoorResponse(jsonObject);
    }
}
