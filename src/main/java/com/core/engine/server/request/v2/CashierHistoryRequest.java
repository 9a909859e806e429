/*
 * Builds the parameters for a paged history query: page and perpage as decimal strings, an
 * optional sysname filter, and the currency code read from the session when fillParams runs rather
 * than at construction.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.SessionData;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса истории ввода средств
 */
public class CashierHistoryRequest extends BaseRequest {

    private final int mPage;
    private final int mPerPage;
    private final String mSysName;

    public CashierHistoryRequest(int page, int perPage, String sysName) {
        this.mPage = page;
        this.mPerPage = perPage;
        this.mSysName = sysName;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("page", Integer.toString(this.mPage));
        params.put("perpage", Integer.toString(this.mPerPage));
        // A null sysName leaves the parameter out entirely, while an empty string is still sent.
        if (this.mSysName != null) {
            params.put("sysname", mSysName);
        }
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }

}
