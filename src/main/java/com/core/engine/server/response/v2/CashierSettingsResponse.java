/*
 * Turns every top-level key of the reply into a CashierSetting stored under that key name, so
 * getSetting looks a setting up by the same key.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.entity.v2.CashierSetting;
import com.core.engine.server.response.BaseResponse;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierSettingsResponse extends BaseResponse {

	private final Map<String, CashierSetting> mSettings;

	public CashierSettingsResponse(JSONObject data) throws JSONException {
		super(data);

		mSettings = new HashMap<String, CashierSetting>();

		// Each value must be a JSON object; a single key holding anything else makes getJSONObject
		// throw and the whole constructor fails.
		Iterator<String> itr = data.keys();
		while (itr.hasNext()) {
			String key = itr.next();
			JSONObject value = data.getJSONObject(key);
			CashierSetting setting = new CashierSetting(value);
			mSettings.put(key, setting);
		}
	}

	/**
	 * An unknown key returns null.
	 */
	public CashierSetting getSetting(String api) {
		return mSettings.get(api);
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("CashierSettingsResponse: [{0}]}", mSettings);
	}
}
