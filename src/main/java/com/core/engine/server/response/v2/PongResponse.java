/*
 * Holds the required boolean "pong" flag of a ping reply; a missing or non-boolean value throws
 * JSONException.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PongResponse extends BaseResponse {

	private final boolean mPong;
	
	public PongResponse(JSONObject o) throws JSONException {
		super(o);
		mPong = o.getBoolean("pong");
	}
	
	public boolean getPong() {
		return mPong;
	}
}
