/*
 * Builds a bonus record from a first-version server JSON object by filling the base class fields.
 * Every key is read leniently, so a missing key never throws. The sum is rendered through the
 * shared money formatter.
 */
package com.core.engine.server.entity.v1;

import com.core.engine.server.entity.BaseBonusData;
import com.core.engine.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusData extends BaseBonusData {
	
	private static final long serialVersionUID = -934725321218786989L;

	/**
	 * Each opt call supplies its own fallback: a missing sysname or title stays null, and a
	 * missing sum, progress or bonuses_count becomes zero.
	 */
	public BonusData(JSONObject json) throws JSONException {
		mSysName = json.optString("sysname", null);
		mTitle = json.optString("title", null);
		mSum = json.optDouble("sum", 0.0);
		mProgress = (float) json.optDouble("progress", 0.0);
		mCount = json.optInt("bonuses_count", 0);
	}

	@Override
	public String getSum() {
		return StringUtil.formatMoney(mSum, true);
	}

	@Override
	public String getMinDepSum() {
		// This payload carries no deposit limits, so both deposit getters return null.
		return null;
	}

	@Override
	public String getMaxDepSum() {
		return null;
	}

}
