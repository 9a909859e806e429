/*
 * Reads the session-check reply: the base constructor first applies the shared session updates,
 * then the required key string is read, so a missing key throws JSONException.
 */
package com.core.engine.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Валидация сессии.
 */
public class AuthHelloResponse extends BaseResponse {

    private static final long serialVersionUID = 8382964706194869338L;

    private final String mKey;

    public AuthHelloResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mKey = jsonObject.getString("key");
    }

    public String getKey() {
        return mKey;
    }
}
