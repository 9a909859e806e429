/*
 * Sends a red-black doubling request by POST to the same URL that spins use, and turns the
 * returned JSON into a RedBlackDoubleResponse.
 */
package com.core.games.shared.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.shared.server.request.CardsDoubleRequest;
import com.core.games.shared.server.response.RedBlackDoubleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Двойник<br>
 * Может быть использовано в любой игре.<br>
 */
public class RedBlackDoubleHandler extends BaseHandlerV2<CardsDoubleRequest, RedBlackDoubleResponse> {
    public RedBlackDoubleHandler(CardsDoubleRequest request) {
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
     * The win flag is true only when the reply's win value is above 0, and a missing balance makes
     * parsing throw JSONException.
     */
    @Override
    protected RedBlackDoubleResponse onOK(JSONObject jsonObject) throws JSONException {
        return new RedBlackDoubleResponse(jsonObject);
    }
}
