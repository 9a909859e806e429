/*
 * Carries the login, password and device IMEI given at construction and writes them unchanged as
 * the login, password and imei parameters when the request is filled.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.loopj.android.http.RequestParams;

/**
 * Используется для получения данных о пользователе.
 */
public class AuthRequest extends BaseRequest {

    private final String mLogin;
    private final String mPassword;
    private final String mIMEI;

    public AuthRequest(String login, String password, String imei) {
        this.mLogin = login;
        this.mPassword = password;
        this.mIMEI = imei;
    }

    @Override
    public void fillParams(RequestParams params) {
        // Each value is put as given, with no trimming or checks.
        params.put("login", this.mLogin);
        params.put("password", this.mPassword);
        params.put("imei", this.mIMEI);
    }

}
