/*
 * Builds UserData from the reply's "data" object and marks it complete when "flag" equals 1.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.entity.v2.UserData;
import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataResponse extends BaseResponse {

	private final UserData mUserData;

	public UserDataResponse(JSONObject o) throws JSONException {
		super(o);

		UserData userData;

		if (o != null) {
			userData = new UserData(o.getJSONObject("data"));
			// optInt returns 0 for a missing or non-numeric flag, so such replies count as
			// incomplete.
			userData.setComplete(o.optInt("flag") == 1 ? true : false);
		} else {
			userData = new UserData();
		}

		mUserData = userData;
	}
	
	public UserData getUserData() {
		return mUserData;
	}
}
