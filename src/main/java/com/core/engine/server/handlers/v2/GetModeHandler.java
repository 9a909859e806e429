/*
 * Reads the account mode with a GET to /user/account/mode.json and wraps the reply's "data" object
 * in a ModeResponse once BaseHandlerV2 has found no error.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.ModeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetModeHandler extends BaseHandlerV2<BaseRequest, ModeResponse> {

    public static final String METHOD_URL = "/user/account/mode.json";

    public GetModeHandler(BaseRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected ModeResponse onOK(JSONObject o) throws JSONException {
        return new ModeResponse(o);
    }
}
