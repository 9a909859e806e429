/*
 * Sets up the free-game server call. The FreeGameRequest body is sent as a POST to the spin URL
 * supplied by the base handler. Each successful JSON reply becomes a FruitFreeGameResponse, whose
 * constructor throws JSONException when a required field is absent or mistyped.
 */
package com.core.games.fruit.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.fruit.server.response.FruitFreeGameResponse;
import com.core.games.shared.server.request.FreeGameRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FruitFreeGameHandler extends BaseHandlerV2<FreeGameRequest, FruitFreeGameResponse> {

    public FruitFreeGameHandler(final FreeGameRequest body) {
        super(body);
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
    protected FruitFreeGameResponse onOK(final JSONObject jsonObject) throws JSONException {
        return new FruitFreeGameResponse(jsonObject);
    }

}
