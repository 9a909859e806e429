/*
 * Parses the "account" object of a balance reply into main, fun and actual balances; getMoney
 * returns the fun or the main balance depending on the flag.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceResponse extends BaseResponse {
	private final double mMain;
	private final double mFun;
	private final double mActual;

	public BalanceResponse(JSONObject o) throws JSONException {
		super(o);
		JSONObject account = o.getJSONObject("account");
		mMain = account.getDouble("balance_main");
		mFun = account.getDouble("balance_fun");
		// A missing "balance_actual" key leaves -1 here instead of throwing, unlike the two
		// required balances above.
		mActual = account.optDouble("balance_actual", -1);
	}

	public double getMoney(boolean isFun) {
		return isFun ? mFun : mMain;
	}

	public double getActual() {
		return mActual;
	}
}
