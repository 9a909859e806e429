/*
 * Builds a user summary from four optional JSON sections: profile, account, level and bonus. A
 * missing section leaves its getter returning null.
 */
package com.core.engine.server.entity.v2;

import com.core.engine.server.entity.BaseBonusData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable
{
	private final UserLevel mUserLevel;
	private final AccountData mAccountData;
	private final BonusData mBonusData;
	private final ProfileData mProfileData;

	public UserInfo(JSONObject jsob) throws JSONException
	{
		JSONObject temp = jsob.optJSONObject("profile");
		if (temp != null)
			mProfileData = new ProfileData(temp);
		else
			mProfileData = null;

		temp = jsob.optJSONObject("account");
		if (temp != null)
			mAccountData = new AccountData(temp);
		else
			mAccountData = null;

		// The account must be parsed before the level, because the level's points are overwritten
		// from the account whenever both are present.
		temp = jsob.optJSONObject("level");
		if (temp != null)
		{
			mUserLevel = new UserLevel(temp);
			if (mAccountData != null)
				mUserLevel.setPoints(mAccountData.getPoints());
		}
		else
			mUserLevel = null;

		temp = jsob.optJSONObject("bonus");
		if (temp != null)
		{
			// "count" is required once "bonus" exists. "current_bonus" is optional and may be
			// passed on as null.
			int count = temp.getInt("count");
			temp = temp.optJSONObject("current_bonus");
			mBonusData = new BonusData(count, true, temp);
		}
		else
			mBonusData = null;
	}

	public AccountData getAccountData()
	{
		return mAccountData;
	}

	public UserLevel getUserLevel()
	{
		return mUserLevel;
	}

	public BaseBonusData getBonusData()
	{
		return mBonusData;
	}

	public ProfileData getProfileData()
	{
		return mProfileData;
	}


}
