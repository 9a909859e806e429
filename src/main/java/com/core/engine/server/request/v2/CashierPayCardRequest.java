/*
 * Builds a top-up request for a stored card: the card id when present, the sum formatted by
 * StringUtil.formatBigMoney, and the session currency code.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса для пополнения по ранее сохраненной карте
 */
public class CashierPayCardRequest extends BaseRequest {

    private final String mCard;
    private final double mSum;

    public CashierPayCardRequest(String card, double sum) {
        this.mCard = card;
        this.mSum = sum;
    }

    @Override
    public void fillParams(RequestParams params) {
        // When StringUtil.isEmptyString reports the card id empty, card_id is omitted and only sum
        // and currency are sent.
        if (!StringUtil.isEmptyString(this.mCard)) {
            params.put("card_id", this.mCard);
        }
        params.put("sum", StringUtil.formatBigMoney(this.mSum));
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }
}
