/*
 * Sends updated user data by handing parameter filling to the non-null BaseUserData passed in,
 * whose own fillParams decides every field sent.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.entity.BaseUserData;
import com.core.engine.server.request.BaseRequest;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса обновления данных о пользователе.
 */
public class UserDataRequest extends BaseRequest {

    private final BaseUserData mUserData;

    public UserDataRequest(BaseUserData userData) {
        mUserData = userData;
    }

    @Override
    public void fillParams(RequestParams params) {
        mUserData.fillParams(params);
    }
}
