/*
 * Requests cashier settings, sending only the currency code taken from the session when the
 * parameters are filled.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.SessionData;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса настроек кассы
 */
public class CashierSettingRequest extends BaseRequest {

    @Override
    public void fillParams(RequestParams params) {
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }
}
