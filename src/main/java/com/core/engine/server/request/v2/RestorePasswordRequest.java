/*
 * Requests password recovery by email, sending the address as contact with a fixed contact_type of
 * email, the same pair registration uses.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.loopj.android.http.RequestParams;

/**
 * Используется для восстановления пароля.
 */
public class RestorePasswordRequest extends BaseRequest {

    private final String mEmail;

    public RestorePasswordRequest(String email) {
        mEmail = email;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("contact_type", "email");
        params.put("contact", mEmail);
    }
}
