/*
 * Wraps a single cashier setting, built only when the reply explicitly carries "disabled" set to
 * false.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.entity.v2.CashierSetting;
import com.core.engine.server.response.BaseResponse;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierSettingResponse extends BaseResponse {

	private final CashierSetting mSetting;

	public CashierSettingResponse(JSONObject data) throws JSONException {
		super(data);

		// optBoolean falls back to true, so a missing or non-boolean "disabled" also leaves the
		// setting null, and callers must null-check getSetting.
		if (!data.optBoolean("disabled", true))
			mSetting = new CashierSetting(data);
		else
			mSetting = null;
	}
	
	public CashierSetting getSetting() {
		return mSetting;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("CashierSettingResponse: [{0}]}", mSetting);
	}
}
