/*
 * Parses the key bonus reply into mutable fields. "lifes", "scores" and "balance" are required,
 * and the setters let other code replace any parsed value afterwards.
 */
package com.core.games.garage.server.entity;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageKeyBonusGameResponse extends BaseResponse {

    private static final long serialVersionUID = -1647233345223879904L;

    private int mLifes;
    private double mScore;
    private double mBalance;
    /**
     * Stays 0 unless the reply has a "coef" entry. The has check avoids the JSONException that
     * getInt would throw for a missing key.
     */
    private int mCoef = 0;

    public GarageKeyBonusGameResponse(JSONObject o) throws JSONException {
        super(o);
        mLifes = o.getInt("lifes");
        mScore = o.getDouble("scores");
        mBalance = o.getDouble("balance");
        if (o.has("coef")) {
            mCoef = o.getInt("coef");
        }
    }

    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public int getCoef() {
        return mCoef;
    }

    public void setCoef(int coef) {
        mCoef = coef;
    }

    public int getLifes() {
        return mLifes;
    }

    public void setLifes(int lifes) {
        mLifes = lifes;
    }
}
