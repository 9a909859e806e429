/*
 * Collects the strings of the reply's "subject" array, in order, as the list of topics.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportSettingsResponse extends BaseResponse {
	private final List<String> mTopics;

	public SupportSettingsResponse(JSONObject o) throws JSONException {
		// This constructor does not pass the object to super, so the base class's no-argument
		// constructor runs.
		mTopics = new ArrayList<String>();
		
		JSONArray items = o.getJSONArray("subject");
		for (int i = 0; i < items.length(); ++i) {
			mTopics.add(items.getString(i));
		}
		
	}

	public List<String> getTopics() {
		return mTopics;
	}

}
