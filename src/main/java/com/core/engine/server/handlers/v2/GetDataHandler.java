/*
 * Fetches user data with a GET to /user/data.json and builds a UserDataResponse from the reply's
 * "data" object, which is null when the reply has no such object.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.UserDataResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataHandler extends BaseHandlerV2<BaseRequest, UserDataResponse> {

    public static final String METHOD_URL = "/user/data.json";

    public GetDataHandler(BaseRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected UserDataResponse onOK(JSONObject o) throws JSONException {
        return new UserDataResponse(o);
    }
}
