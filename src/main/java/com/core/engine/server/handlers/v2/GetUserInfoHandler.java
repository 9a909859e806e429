/*
 * Defines the GET call that reads the user record and parses a successful JSON body into a
 * UserInfoResponse. The class supplies only the path, the HTTP method and the body parser to
 * BaseHandlerV2.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.UserInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoHandler extends BaseHandlerV2<BaseRequest, UserInfoResponse> {
    
    /**
     * RegistrationHandler uses the same path with POST, so the request type alone separates
     * reading the user from registering one.
     */
    private static final String METHOD_URL = "/user.json";

    public GetUserInfoHandler(BaseRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        return METHOD_URL;
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Get;
    }

    @Override
    protected UserInfoResponse onOK(JSONObject o) throws JSONException {
        return new UserInfoResponse(o);
    }
}
