/*
 * Parses the reply to a door opening into a score, a balance and an optional coefficient. It fails
 * with JSONException when scores or balance is absent.
 */
package com.core.games.shared.server.response;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Открытие двери<br>
 * Может быть использовано в любой игре.<br>
 */
public class BonusDoorResponse extends BaseResponse {

    private static final long serialVersionUID = 5261841851948167883L;

    private final double mScore;
    private final double mBalance;
    /**
     * Not final because it is set only when coef is present. When coef is absent it keeps 0.
     */
    private int mCoef;

    public BonusDoorResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mScore = jsonObject.getDouble("scores");
        mBalance = jsonObject.getDouble("balance");

        if(jsonObject.has("coef")){
            mCoef = jsonObject.getInt("coef");
        }

    }

    public double getScore() {
        return mScore;
    }

    public double getBalance() {
        return mBalance;
    }

    public int getCoef() {
        return mCoef;
    }
}
