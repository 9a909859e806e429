/*
 * Parses a user level into BaseUserLevel fields, where every key is required and a missing one
 * throws JSONException. Note that "points" supplies the minimum experience.
 */
package com.core.engine.server.entity.v2;

import com.core.engine.server.entity.BaseUserLevel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLevel extends BaseUserLevel
{
	public UserLevel(JSONObject jsob) throws JSONException
	{
		mName = jsob.getString("name");
		mSystemName = jsob.getString("sysname");
		mExperience = jsob.getDouble("exp");
		mMinExperience = jsob.getLong("points");
		mMaxExperience = jsob.getLong("max_points");
		mLevel = jsob.getInt("level_number");
		mBonus = jsob.getDouble("bonus");
		mMaxBet = jsob.getDouble("max_bet");
	}
}
