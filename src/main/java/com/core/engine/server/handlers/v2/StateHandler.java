/*
 * Defines the POST that fetches the saved game state, sent to the same inherited spin URL as
 * SpinHandler. The reply is parsed into a MoneyResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.StateRequest;
import com.core.engine.server.response.MoneyResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class StateHandler extends BaseHandlerV2<StateRequest, MoneyResponse>{

    public StateHandler(StateRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        // The request's action field ("state") is what tells this call apart from a spin on the
        // shared URL.
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected MoneyResponse onOK(JSONObject object) throws JSONException {
        return new MoneyResponse(object);
    }
}
