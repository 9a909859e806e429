/*
 * Checks the cumulative bonus with a GET to /bonus/cumulative/check.json and wraps the reply's
 * "data" object in a CheckBonusResponse; error replies are broadcast by BaseHandlerV2 and never
 * reach onOK.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.CheckBonusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBonusHandler extends BaseHandlerV2<BaseRequest, CheckBonusResponse> {

    public static final String METHOD_URL = "/bonus/cumulative/check.json";

    public CheckBonusHandler(BaseRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected CheckBonusResponse onOK(JSONObject o) throws JSONException {
        return new CheckBonusResponse(o);
    }
}
