/*
 * Handles the login call of the second protocol version: a POST to /user/login.json whose
 * successful "data" object becomes an AuthResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.AuthRequest;
import com.core.engine.server.response.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHandler extends BaseHandlerV2<AuthRequest, AuthResponse> {

    public static final String METHOD_URL = "/user/login.json";

    public AuthHandler(AuthRequest auth) {
        super(auth);
        // Set on the request in the constructor, so it is in place before fillParams can read the
        // request.
        mRequest.setRequiredFields(new String[]{"accountCurrency"});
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
