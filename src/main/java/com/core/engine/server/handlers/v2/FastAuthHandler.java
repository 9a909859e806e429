/*
 * Logs in through a POST to /user/login.json, the same path AuthHandler uses, but with a
 * FastAuthRequest and no required fields set on it; the reply's "data" object becomes an
 * AuthResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.FastAuthRequest;
import com.core.engine.server.response.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FastAuthHandler extends BaseHandlerV2<FastAuthRequest, AuthResponse> {

    public static final String METHOD_URL = "/user/login.json";

    public FastAuthHandler(FastAuthRequest auth) {
        super(auth);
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
    protected AuthResponse onOK(JSONObject object) throws JSONException { return new AuthResponse(object); }
}
