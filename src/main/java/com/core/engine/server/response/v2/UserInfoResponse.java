/*
 * Hands the whole reply object to UserInfo and exposes the result through getUserInfo without
 * further processing.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.entity.v2.UserInfo;
import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends BaseResponse {
	private final UserInfo mUserInfo;
	
	public UserInfoResponse(JSONObject o) throws JSONException {
		super(o);

		mUserInfo = new UserInfo(o);
	}
	
	public UserInfo getUserInfo() {
		return mUserInfo;
	}
}
