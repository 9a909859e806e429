/*
 * Reads a balance reply and, when the settings carry a non-zero bet4life, stores it in the
 * session; a second constructor wraps a known balance with no JSON and no session updates.
 */
package com.core.engine.server.response;

import com.core.engine.utils.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Данные о балансе.
 */
public class MoneyResponse extends BaseResponse {

    private static final long serialVersionUID = -4634346306109064762L;

    private final double mBalance;

    public MoneyResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        final JSONObject settingsJSON = jsonObject.optJSONObject("settings");
        if (settingsJSON != null) {
            final double bet4Life = settingsJSON.optDouble("bet4life", 0);
            // Zero and absent are treated alike and leave the stored session value untouched.
            if (bet4Life != 0) {
                SessionData.getInstance().setBonusBet4Life(bet4Life);
            }
        }
        // A missing balance becomes NaN.
        mBalance = jsonObject.optDouble("balance");
    }

    public MoneyResponse(double balance) {
        this.mBalance = balance;
    }

    public double getBalance() {
        return mBalance;
    }
}
