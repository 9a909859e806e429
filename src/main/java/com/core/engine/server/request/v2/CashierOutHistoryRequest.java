/*
 * Builds paged history parameters like the deposit history request but with no system filter: page
 * and perpage as decimal strings plus the session currency code.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.SessionData;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса истории вывода средств
 */
public class CashierOutHistoryRequest extends BaseRequest {

    private final int mPage;
    private final int mPerPage;

    public CashierOutHistoryRequest(int page, int perPage) {
        this.mPage = page;
        this.mPerPage = perPage;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("page", Integer.toString(this.mPage));
        params.put("perpage", Integer.toString(this.mPerPage));
        // The currency is read from the session singleton each time fillParams runs, so it is the
        // currency current at send time.
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }
}
