/*
 * Builds one flat list of bonuses from the reply's "obtained" and "available" arrays, passing true
 * to each obtained entry and false to each available one.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.server.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusesResponse extends BaseResponse {
	private final List<BonusData> mBonuses;

	public BonusesResponse(JSONObject o) throws JSONException {
		super(o);

		// Obtained entries are added first and available ones after, so the list keeps that
		// grouping; both arrays are required, and a missing one throws JSONException.
		mBonuses = new ArrayList<BonusData>();
		JSONArray obtained = o.getJSONArray("obtained");
		for (int i = 0; i < obtained.length(); ++i) {
			JSONObject e = obtained.getJSONObject(i);
			mBonuses.add(new BonusData(1, true, e));
		}

		JSONArray available = o.getJSONArray("available");
		for (int i = 0; i < available.length(); ++i) {
			JSONObject e = available.getJSONObject(i);
			mBonuses.add(new BonusData(1, false, e));
		}
	}

	public List<BonusData> getBonuses() {
		return mBonuses;
	}
}
