/*
 * Sends a safe-opening request by POST to the same URL that spins use, and turns the returned JSON
 * into a BonusSafeResponse.
 */
package com.core.games.shared.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.shared.server.request.BonusSafeRequest;
import com.core.games.shared.server.response.BonusSafeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Открытие сейфа<br>
 * Может быть использовано в любой игре.<br>
 */
public class BonusSafeHandler extends BaseHandlerV2<BonusSafeRequest, BonusSafeResponse> {
    public BonusSafeHandler(BonusSafeRequest request) {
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
     * Wraps the JSON in a BonusSafeResponse, whose constructor throws JSONException when scores,
     * lifes or balance are missing.
     */
    @Override
    protected BonusSafeResponse onOK(JSONObject jsonObject) throws JSONException {
        return new BonusSafeResponse(jsonObject);
    }
}
