/*
 * Reads the mode the server reports and the balance that goes with it; only the exact string "fun"
 * sets fun mode, and any other value counts as not fun.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeResponse extends BaseResponse {

	private static final String FUN = "fun";
	private static final String MAIN = "main";

	private final boolean mIsFun;
	private final double mBalance;

	public ModeResponse(JSONObject o) throws JSONException {
		super(o);
		mIsFun = o.getString("mode").equals(FUN);
		// Without a "balance" key, the money currently held in the session is used.
		mBalance = o.optDouble("balance", SessionData.getInstance().getMoney());
	}

	public boolean isFun() {
		return mIsFun;
	}

	public double getBalance() {
		return mBalance;
	}

}
