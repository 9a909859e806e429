/*
 * Holds one chest bonus round read from the reply JSON: scores, an optional coefficient, lives and
 * balance. Only the balance can be replaced after construction.
 */
package com.core.games.pirate.server.response;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PirateBonusChestGameResponse extends BaseResponse {

    private static final long serialVersionUID = -5864348479091341667L;

    private double mScores;
    private Integer mCoef;
    private Integer mLifes;
    private double mBalance;

    public PirateBonusChestGameResponse(JSONObject json) throws JSONException {
        super(json);

        mScores = json.getDouble("scores");
        // When coef is missing or null, mCoef stays null and getCoef returns null rather than
        // zero.
        if (!json.isNull("coef")) {
            mCoef = json.getInt("coef");
        }
        mLifes = json.getInt("lifes");
        mBalance = json.getDouble("balance");
    }

    public double getScores() {
        return mScores;
    }

    public Integer getLifes() {
        return mLifes;
    }

    public double getBalance() {
        return mBalance;
    }

    public Integer getCoef() {
        return mCoef;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }
}
