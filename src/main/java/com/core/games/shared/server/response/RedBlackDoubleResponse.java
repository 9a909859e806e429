/*
 * Parses the reply to a red-black doubling into the new balance and whether the guess won.
 */
package com.core.games.shared.server.response;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Красное-черное<br>
 */
public class RedBlackDoubleResponse extends BaseResponse {

    private static final long serialVersionUID = -1097607927164339299L;
    private final double mBalance;
    private final boolean mIsWin;

    public RedBlackDoubleResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mBalance = jsonObject.getDouble("balance");
        // optInt returns 0 when win is missing, so 0, a negative value or no field all mean a
        // loss. Only win 1 or more counts as a win.
        mIsWin = jsonObject.optInt("win") > 0;
    }

    public boolean isWin() {
        return mIsWin;
    }

    public double getBalance() {
        return mBalance;
    }

}
