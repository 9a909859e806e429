/*
 * Builds a withdrawal request from a numeric type, a destination number, a sum and an optional
 * month and year. fillParams writes the formatted sum, maps the type to a method code through
 * getMethod, puts the number under requisites[number], adds month and year only as a pair, and
 * appends the session currency.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

/**
 * Класс запроса на вывод средств
 */
public class CashierOutRequest extends BaseRequest {

    /**
     * Тип вывода (эквайринг)
     */
    public static final int TYPE_CC = 0;
    /**
     * These constants and TYPE_CC are the only values getMethod maps to a non-empty code; for
     * example TYPE_QIWI becomes method qiwi.
     */
    public static final int TYPE_QIWI = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_MOB_COMM = 3;

    private final int mType;
    private final String mNumber;
    private final double mSum;
    private final String mMonth;
    private final String mYear;

    /**
     * For types that need no expiry data, month and year stay null, so neither requisites[month]
     * nor requisites[year] is sent.
     */
    public CashierOutRequest(int type, String number, double sum) {
        this(type, number, sum, null, null);
    }

    public CashierOutRequest(int type, String number, double sum, String month, String year) {
        this.mType = type;
        this.mNumber = number;
        this.mSum = sum;
        this.mMonth = month;
        this.mYear = year;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.put("sum", StringUtil.formatBigMoney(this.mSum));
        params.put("method", this.getMethod());
        params.put("requisites[number]", this.mNumber);
        // Both parts are required: if either is null, neither is sent.
        if ((this.mMonth != null) && (this.mYear != null)) {
            params.put("requisites[month]", this.mMonth);
            params.put("requisites[year]", this.mYear);
        }
        params.put("currency", SessionData.getInstance().getCurrencyCode());
    }

    private String getMethod() {
        String result;
        switch (this.mType) {
            case TYPE_CC:
                result = "cc";
                break;
            case TYPE_QIWI:
                result = "qiwi";
                break;
            case TYPE_SMS:
                result = "sms";
                break;
            case TYPE_MOB_COMM:
                result = "mk";
                break;
            // Any type outside 0 to 3 yields an empty method string, which is still sent.
            default:
                result = "";
                break;
        }
        return result;
    }

}
