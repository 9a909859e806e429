/*
 * Parses a cashier call's reply: the required "status" decides hasError, an optional "error"
 * object supplies message and type, and an optional "goto" string supplies the link.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierResponse extends BaseResponse {
	private String mErrorMessage;
	private String mErrorType;
	private final String mLink;
	private final String mStatus;

	public CashierResponse(JSONObject o) throws JSONException {
		super(o);

		mErrorMessage = null;
		mErrorType = null;
		mStatus = o.getString("status");
		// A malformed "error" value is only logged, so the link is still read and the message and
		// type stay null.
		try {
			if (o.has("error") && !o.isNull("error")) {
				JSONObject error = o.getJSONObject("error");
				if (error != null) {
					mErrorMessage = error.optString("msg");
					mErrorType = error.optString("type");
				}
			}
		} catch (JSONException e) {
			LogUtil.w(this, e);
		}

		mLink = AndroidUtil.optString(o, "goto", null);
	}

	/**
	 * Any status other than exactly "ok", including a different letter case, counts as an error.
	 */
	public boolean hasError() {
		return !mStatus.equals("ok");
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public String getLink() {
		return mLink;
	}
}
