/*
 * Parses a user's experience level from server JSON. Total experience and points come from the top
 * level. The level number, names, experience bounds, bet cap and bonus come from the nested
 * current_level object.
 */
package com.core.engine.server.entity.v1;

import com.core.engine.server.entity.BaseUserLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLevel extends BaseUserLevel {

	private static final long serialVersionUID = -8238599064075323543L;
	
	public UserLevel(JSONObject json) throws JSONException {
		mExperience = json.getDouble("exp");
		// Only points is optional. optDouble without a fallback gives NaN when the key is absent,
		// while every other key uses a get call and throws JSONException if it is missing.
		mPoints = json.optDouble("points");

		JSONObject current = json.getJSONObject("current_level");
		mLevel = current.getInt("level");
		mSystemName = current.getString("sysname");
		mName = current.getString("name");
		mMinExperience = current.getDouble("min_exp");
		mMaxExperience = current.getDouble("max_exp");
		mMaxBet = current.getDouble("max_bet");
		mBonus = current.getDouble("bonus");
	}

}
