/*
 * Immutable parse of the box bonus reply. "lifes", "scores" and "balance" must be present, or
 * getInt and getDouble throw JSONException. "item" and "coef" fall back to 0 when absent.
 */
package com.core.games.garage.server.entity;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageBoxBonusGameResponse extends BaseResponse {

    private static final long serialVersionUID = 4949378190788729863L;

    private final int mLifes;
    private final double mScore;
    private final double mBalance;
    private final int mItem;
    private final int mCoef;

    public GarageBoxBonusGameResponse(JSONObject o) throws JSONException {
        super(o);
        mLifes = o.getInt("lifes");
        mScore = o.getDouble("scores");
        mBalance = o.getDouble("balance");
        // A missing item reads as 0, which the box data source treats as a loss.
        mItem = o.optInt("item", 0);
        mCoef = o.optInt("coef", 0);
    }

    public int getItem() {
        return mItem;
    }

    public int getCoef() {
        return mCoef;
    }

    public double getScore() {
        return mScore;
    }

    public int getLifes() {
        return mLifes;
    }

    public double getBalance() {
        return mBalance;
    }
}
