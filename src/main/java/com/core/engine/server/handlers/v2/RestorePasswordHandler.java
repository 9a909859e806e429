/*
 * Defines the POST that starts a password restore from a RestorePasswordRequest. The successful
 * JSON body is parsed into a PasswordResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.RestorePasswordRequest;
import com.core.engine.server.response.PasswordResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RestorePasswordHandler extends BaseHandlerV2<RestorePasswordRequest, PasswordResponse> {
    /**
     * Public, so other code can match or build this path without creating a handler.
     */
    public static final String METHOD_URL = "/user/password/restore.json";

    public RestorePasswordHandler(RestorePasswordRequest restoreRequest) {
        super(restoreRequest);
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
    protected PasswordResponse onOK(JSONObject o) throws JSONException {
        // Parsing of the body is left wholly to PasswordResponse; a JSONException thrown there
        // passes up to the caller of onOK.
        return new PasswordResponse(o);
    }
}
