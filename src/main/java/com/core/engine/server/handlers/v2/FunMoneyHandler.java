/*
 * Posts a FunMoneyRequest to /add/funs.json and turns the reply's "data" object into a
 * MoneyResponse; error replies are broadcast by BaseHandlerV2 instead and skip onOK.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.FunMoneyRequest;
import com.core.engine.server.response.MoneyResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FunMoneyHandler extends BaseHandlerV2<FunMoneyRequest, MoneyResponse> {

    public static final String METHOD_URL = "/add/funs.json";

    public FunMoneyHandler(FunMoneyRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        return METHOD_URL;
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected MoneyResponse onOK(JSONObject o) throws JSONException {
        return new MoneyResponse(o);
    }
}
