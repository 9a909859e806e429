/*
 * Reads the login reply after the base constructor applies its session updates, keeping the
 * account login and the login key found under fkey.
 */
package com.core.engine.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Авторизация.
 */
public class AuthResponse extends BaseResponse {

    private static final long serialVersionUID = 8633211508177625394L;

    private final String mLogin;
    private final String mLoginKey;

    public AuthResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject != null) {
            // Логин берётся из поля email, если оно есть, иначе из login.
            mLogin = jsonObject.has("email") ? jsonObject.getString("email")
                    : jsonObject.optString("login");
            // optString yields an empty string rather than null when a field is absent; only a
            // null JSON object leaves both values null.
            mLoginKey = jsonObject.optString("fkey");
        } else {
            mLogin = null;
            mLoginKey = null;
        }
    }

    public String getLogin() {
        return mLogin;
    }

    public String getLoginKey() {
        return mLoginKey;
    }
}
