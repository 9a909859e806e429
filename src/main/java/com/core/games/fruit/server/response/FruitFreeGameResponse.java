/*
 * Parses one free-game server reply into final fields. Every key is required, so a missing or
 * mistyped value throws JSONException from the constructor and no partly filled response is built.
 */
package com.core.games.fruit.server.response;

import com.core.engine.server.response.BaseResponse;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FruitFreeGameResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 2498005311167821802L;

    private final double mBalance;
    private final Integer mLives;
    private final Integer[] mMidSymbols;
    private final double mScores;
    private final int mNewPosition;

    public FruitFreeGameResponse(final JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        mBalance = jsonObject.getDouble("balance");
        // The lives count is read from the key spelled "lifes".
        mLives = jsonObject.getInt("lifes");

        JSONArray midSymbols = jsonObject.getJSONArray("midSymbols");
        mMidSymbols = new Integer[midSymbols.length()];
        for (int i = 0; i < midSymbols.length(); i++) {
            // Each symbol is stored one lower than the server value, e.g. 3 is kept as 2.
            mMidSymbols[i] = midSymbols.getInt(i) - 1;
        }

        mScores = jsonObject.getDouble("scores");

        // The "shift" value is what getNewPosition returns.
        mNewPosition = jsonObject.getInt("shift");
    }

    /**
     * The stored array itself is returned, so writes by a caller change this response.
     */
    public Integer[] getMidSymbols() {
        return mMidSymbols;
    }

    public int getNewPosition() {
        return mNewPosition;
    }

    public double getScores() {
        return mScores;
    }

    public double getBalance() {
        return mBalance;
    }

    public Integer getLives() {
        return mLives;
    }

}
