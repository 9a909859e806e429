/*
 * Defines the POST that stores user data taken from a UserDataRequest. On success it returns only
 * a generic BaseResponse, so callers get no data-specific fields back.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.UserDataRequest;
import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDataHandler extends BaseHandlerV2<UserDataRequest, BaseResponse> {
    public static final String METHOD_URL = "/user/data.json";

    public SetDataHandler(UserDataRequest userDataRequest) {
        super(userDataRequest);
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
        // A JSONException from BaseResponse is not caught here and reaches whatever invoked onOK.
        return new BaseResponse(object);
    }
}
