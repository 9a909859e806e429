/*
 * Reads the balance returned after a top-up, once the base session updates are done; new_balance
 * is required, so its absence or a non-numeric value throws JSONException.
 */
package com.core.engine.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Данные о балансе после пополнения.
 */
public class FunMoneyResponse extends BaseResponse {

    private static final long serialVersionUID = -2165766396461196169L;

    private final double mNewBalance;

    public FunMoneyResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mNewBalance = jsonObject.getDouble("new_balance");
    }

    public double getNewBalance() {
        return mNewBalance;
    }

}
