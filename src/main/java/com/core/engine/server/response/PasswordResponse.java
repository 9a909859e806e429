/*
 * Reads the password recovery reply after the base session updates, keeping the password and the
 * login key from fkey.
 */
package com.core.engine.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Восстановление пароля.
 */
public class PasswordResponse extends BaseResponse {

    private static final long serialVersionUID = 1006060208916346818L;

    private final String mPassword;
    private final String mLoginKey;

    public PasswordResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Absent fields become empty strings through optString; only a null JSON object leaves
        // both values null.
        if (jsonObject != null) {
            mPassword = jsonObject.optString("password");
            mLoginKey = jsonObject.optString("fkey");
        } else {
            mPassword = null;
            mLoginKey = null;
        }
    }

    public String getPassword() {
        return mPassword;
    }

    public String getLoginKey() {
        return mLoginKey;
    }
}
