/*
 * Carries a money transfer with a real sum, a fun-money sum and a transaction id. It writes the
 * same three keys in both encodings: NumberUtil.putDouble puts them into the JSON body, and
 * NumberUtil.formatDouble turns them into strings for the form parameters.
 */
package com.core.engine.server.request;

import com.core.engine.utils.NumberUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fun money request.
 *
 */
public class FunMoneyRequest extends BaseRequest {
    
    private static final long serialVersionUID = -2741676374089347451L;

    private final double mSum;
    private final double mSumForFun;
    /**
     * The id is sent unchanged as trans_id in both encodings.
     */
    private final String mTransactionId;

    public FunMoneyRequest(double sum, double sumFun, String transactionId) {
        mSum = sum;
        mSumForFun = sumFun;
        mTransactionId = transactionId;
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();

        NumberUtil.putDouble(o, "sum", mSum);
        o.put("trans_id", mTransactionId);
        NumberUtil.putDouble(o, "sum_for_fun", mSumForFun);

        return o;
    }

    @Override
    public void fillParams(RequestParams params) {
        // Form values must be strings, so the doubles pass through formatDouble here rather than
        // being put as numbers.
        params.put("sum", NumberUtil.formatDouble(mSum));
        params.put("trans_id", mTransactionId);
        params.put("sum_for_fun", NumberUtil.formatDouble(mSumForFun));
    }
}
