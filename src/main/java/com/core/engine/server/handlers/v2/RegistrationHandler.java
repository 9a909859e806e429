/*
 * Defines the POST that registers a user and marks accountCurrency as the only required field on
 * the request. A successful body is parsed into a plain BaseResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.RegisterRequest;
import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationHandler extends BaseHandlerV2<RegisterRequest, BaseResponse> {
    public static final String METHOD_URL = "/user.json";

    public RegistrationHandler(RegisterRequest registerRequest) {
        super(registerRequest);
        // setRequiredFields clears the list first, so this drops any fields the caller set, and
        // getFields then returns exactly "accountCurrency".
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
    protected BaseResponse onOK(JSONObject object) throws JSONException {
        return new BaseResponse(object);
    }
}
