/*
 * Calls /bonus/cumulative/get.json with a GET and builds from the reply's "data" object the same
 * MoneyResponse type that FunMoneyHandler returns.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.MoneyResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBonusHandler extends BaseHandlerV2<BaseRequest, MoneyResponse> {

    public static final String METHOD_URL = "/bonus/cumulative/get.json";

    public GetBonusHandler(BaseRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected MoneyResponse onOK(JSONObject o) throws JSONException {
        return new MoneyResponse(o);
    }
}
