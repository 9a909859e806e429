/*
 * Holds a user's profile parsed from JSON. Login, fake name, avatar, site and site group are
 * required top-level strings. Contact details come from an optional nested "contact" object, whose
 * "all_mobiles" array is normalized into a phone list.
 */
package com.core.engine.server.entity.v2;

import com.core.engine.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileData implements Serializable
{
	private final String mLogin;
	private final String mFakeName;
	private final String mAvatar;
	private final String mSite;
	private final String mSiteGroup;
	private final String mMobile;
	private final String mEmail;
	private final String mDefaultContact;
	/**
	 * Initialized empty, so this is never null. It stays empty when "contact" or "all_mobiles" is
	 * absent.
	 */
	private final List<String> mMobileList = new ArrayList<>();

	public ProfileData(JSONObject jsob) throws JSONException
	{
		mLogin = jsob.getString("login");
		mFakeName = jsob.getString("fakename");
		mAvatar = jsob.getString("avatar");
		mSite = jsob.getString("site");
		mSiteGroup = jsob.getString("sitegroup");

		// This reuses the parameter for the nested object. Without it, all three contact fields
		// become null, since both branches must assign the final fields.
		jsob = jsob.optJSONObject("contact");
		if (jsob != null)
		{
			mMobile = jsob.getString("mobile");
			mEmail = jsob.getString("email");
			mDefaultContact = jsob.getString("default_contact_type");
			JSONArray jsonArray = jsob.optJSONArray("all_mobiles");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each entry passes through StringUtil.formatPhone before storing, and array
					// order is kept.
					String phone = StringUtil.formatPhone(jsonArray.getString(i));
					mMobileList.add(phone);
				}
			}
		}
		else
		{
			mEmail = mMobile = mDefaultContact = null;
		}
	}

	public String getLogin()
	{
		return mLogin;
	}

	public String getFakeName()
	{
		return mFakeName;
	}

	public String getAvatar()
	{
		return mAvatar;
	}

	public List<String> getMobileList() {
		// Returns the internal list itself, so changes made by callers show up in this object.
		return mMobileList;
	}
}
