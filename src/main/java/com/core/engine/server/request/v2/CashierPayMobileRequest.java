/*
 * Builds a deposit-by-phone request from a contact number, a sum and a save flag, sending them as
 * contact, sum (formatted by StringUtil.formatBigMoney) and save, plus the session currency code.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса для ввода через мобильный телефон
 */
public class CashierPayMobileRequest extends BaseRequest {

    private final String mNumber;
    private final double mSum;
    /**
     * Held as a boxed Boolean; it must be non-null, since fillParams calls toString on it and a
     * null would throw NullPointerException.
     */
    private final Boolean mSaveNumber;

    public CashierPayMobileRequest(String number, double sum, Boolean saveNumber) {
        this.mNumber = number;
        this.mSum = sum;
        this.mSaveNumber = saveNumber;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("contact", this.mNumber);
        params.put("sum", StringUtil.formatBigMoney(this.mSum));
        // Sent as the text true or false.
        params.put("save", this.mSaveNumber.toString());
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }

}
