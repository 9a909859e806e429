/*
 * Reads one page of cashier history: the page count from "pages" and one CashierHistoryItem per
 * object in the "params" array, kept in server order.
 */
package com.core.engine.server.response.v2;

import com.core.engine.server.entity.v2.CashierHistoryItem;
import com.core.engine.server.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierHistoryResponse extends BaseResponse {

	private final List<CashierHistoryItem> mItems;
	private final int mPages;

	public CashierHistoryResponse(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		mItems = new ArrayList<CashierHistoryItem>();

		// Both keys are required; getInt and getJSONArray throw JSONException when either is
		// missing, so the constructor fails rather than returning a partial response.
		mPages = jsonObject.getInt("pages");
		JSONArray params = jsonObject.getJSONArray("params");
		for (int i = 0; i < params.length(); i++) {

			JSONObject item = params.getJSONObject(i);

			mItems.add(new CashierHistoryItem(item));
		}
	}

	public int getPages() {
		return mPages;
	}

	public List<CashierHistoryItem> getItems() {
		return mItems;
	}

}
