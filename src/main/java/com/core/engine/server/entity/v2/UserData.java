/*
 * Maps personal user details between a JSON response and BaseUserData fields, and writes them back
 * out as form request parameters. Missing keys default to empty strings. Birthday and mobile are
 * normalized on the way in and formatted on the way out, and JSON output is not supported.
 */
package com.core.engine.server.entity.v2;

import com.core.engine.server.entity.BaseUserData;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.text.MessageFormat;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData extends BaseUserData
{
	public UserData()
	{

	}

	public UserData(JSONObject jsob) throws JSONException
	{
		mLastName = AndroidUtil.optString(jsob, "last_name", "");
		mFirstName = AndroidUtil.optString(jsob, "first_name", "");
		mMidName = AndroidUtil.optString(jsob, "middle_name", "");
		// "0" stands for male, "1" for female
		mIsMale = AndroidUtil.optString(jsob, "sex", "0").equals(Integer.toString(0));
		String date = AndroidUtil.optString(jsob, "b_dt", "");
		try
		{
			if (!StringUtil.isEmptyString(date))
			{
				// sFormat is the same formatter fillParams uses for "b_dt", so a parsed date goes
				// back out in the same form.
				mBirthdayDate = sFormat.parse(date);
			}
		}
		catch (ParseException e)
		{
			// On a bad date, the date is only logged and mBirthdayDate keeps its prior value.
			LogUtil.w(this, MessageFormat.format("Error parsing birth date {0}", date), e);
		}
		mCountry = AndroidUtil.optString(jsob, "country", "");
		mCity = AndroidUtil.optString(jsob, "city", "");
		mAddress = AndroidUtil.optString(jsob, "address", "");
		mZipCode = AndroidUtil.optString(jsob, "zip_code", "");

		String mobile = AndroidUtil.optString(jsob, "mobile", "");
		if (!StringUtil.isEmptyString(mobile))
		{
			// The formatMobile result is stored only when it is non-empty. Otherwise mMobile keeps
			// its prior value.
			final String phone = StringUtil.formatMobile(mobile);
			if (!StringUtil.isEmptyString(phone))
				mMobile = phone;
		}

		mGoodTime = AndroidUtil.optString(jsob, "goodtime", "");
	}

	@Override
	public JSONObject getJSON() throws JSONException
	{
		// Always throws; callers must use fillParams instead.
		throw new UnsupportedOperationException("Version 2 API does not use json!");
	}

	@Override
	public void fillParams(RequestParams params)
	{
		params.put("last_name", getLastName());
		params.put("first_name", getFirstName());
		params.put("middle_name", getMidName());
		// This mirrors parsing: male is sent as "0" and female as "1".
		params.put("sex", Integer.toString(isMale() ? 0 : 1));
		if (getBirthdayDate() != null)
			params.put("b_dt", sFormat.format(getBirthdayDate()));
		else
			params.put("b_dt", "");
		params.put("country", getCountry());
		params.put("city", getCity());
		params.put("address", getAddress());
		params.put("zip_code", getZipCode());
		if (!StringUtil.isEmptyString(getMobile())) {
			// Output formatting uses formatPhone, while parsing uses formatMobile. An empty mobile
			// is sent as an empty string.
			params.put("mobile", StringUtil.formatPhone(getMobile()));
		} else {
			params.put("mobile", "");
		}
		params.put("goodtime", getGoodTime());
	}
}
