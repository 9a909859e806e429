/*
 * Holds one barrel bonus round read from the reply JSON: dice, an optional symbol, scores, lives
 * and balance. Only the balance can be changed after construction.
 */
package com.core.games.pirate.server.response;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PirateBonusBarrelGameResponse extends BaseResponse {
    private Integer mDice;
    private Integer mSymbol;
    private double mScores;
    private Integer mLifes;
    private double mBalance;
    public PirateBonusBarrelGameResponse(JSONObject json) throws JSONException {
        super(json);
        mDice = json.getInt("dice");
        // When symbol is missing or JSON null, mSymbol stays null and getSymbol returns null, so
        // callers must check before unboxing it.
        if (!json.isNull("symbol")) {
            mSymbol = json.getInt("symbol");
        }
        mScores = json.getDouble("scores");
        mLifes = json.getInt("lifes");
        mBalance = json.getDouble("balance");
    }

    public Integer getDice() {
        return mDice;
    }

    public Integer getSymbol() {
        return mSymbol;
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

    public void setBalance(double balance) {
        mBalance = balance;
    }
}
