/*
 * Holds the result of a safe opening: score, remaining lives, start door, balance and coefficient.
 * It is filled either from JSON or field by field through the setters. When built from JSON,
 * scores, lifes and balance are required, while startDoor and coef are optional.
 */
package com.core.games.shared.server.response;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Открытие сейфа<br>
 * Может быть использовано в любой игре.<br>
 */
public class BonusSafeResponse extends BaseResponse {

    private static final long serialVersionUID = 229353714105214081L;
    private double mScore;
    private int mLives;
    private int mStartDoor;
    private double mBalance;
    private int mCoef;

    /**
     * getDouble and getInt throw JSONException when scores, lifes or balance is missing. optInt
     * returns 0 for a missing startDoor or coef.
     */
    public BonusSafeResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mScore = jsonObject.getDouble("scores");
        mLives = jsonObject.getInt("lifes");
        mStartDoor = jsonObject.optInt("startDoor");
        mBalance = jsonObject.getDouble("balance");
        mCoef = jsonObject.optInt("coef");
    }

    /**
     * Leaves every field at 0, so a caller can build a response locally through the setters
     * instead of from JSON.
     */
    public BonusSafeResponse() {

    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public void setStartDoor(int startDoor) {
        mStartDoor = startDoor;
    }

    public void setLives(int lives) {
        mLives = lives;
    }

    public void setCoef(int coef) {
        mCoef = coef;
    }

    public void setScore(double score) {
        this.mScore = score;
    }

    public double getScore() {
        return mScore;
    }

    public int getLives() {
        return mLives;
    }

    public int getStartDoor() {
        return mStartDoor;
    }

    public double getBalance() {
        return mBalance;
    }

    public int getCoef() {
        return mCoef;
    }
}
