/*
 * Reads the bonus timer reply after the base session updates: step and left_seconds are required
 * integers, so either one missing throws JSONException, while sum is optional.
 */
package com.core.engine.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Данные о шаге бонуса, сумме и оставшемся времени.
 */
public class CheckBonusResponse extends BaseResponse {

    private static final long serialVersionUID = 56548373344822277L;

    private final int mStep;
    private final double mSum;
    private final int mLeftSeconds;

    public CheckBonusResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mStep = jsonObject.getInt("step");
        // With no sum field, optDouble returns NaN rather than zero.
        mSum = jsonObject.optDouble("sum");
        mLeftSeconds = jsonObject.getInt("left_seconds");
    }

    public int getStep() {
        return mStep;
    }

    public double getSum() {
        return mSum;
    }

    public int getLeftSeconds() {
        return mLeftSeconds;
    }
}
