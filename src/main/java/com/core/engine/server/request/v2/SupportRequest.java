/*
 * Carries a support message and writes the sender name, email, subject and text as same-named
 * parameters when filled, with no validation or trimming.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.loopj.android.http.RequestParams;

/**
 * Используется для отправки сообщений в техподдержку.
 */
public class SupportRequest extends BaseRequest {

    private final String mName;
    private final String mEmail;
    private final String mSubject;
    private final String mText;

    public SupportRequest(String name, String email, String subject, String text) {
        mName = name;
        mEmail = email;
        mSubject = subject;
        mText = text;
    }

    @Override
    public void fillParams(RequestParams params) {
        // Values go out as given; unlike the cashier requests, no session currency is added.
        params.put("name", mName);
        params.put("email", mEmail);
        params.put("subject", mSubject);
        params.put("text", mText);
    }
}
