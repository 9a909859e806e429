/*
 * Fills a bonus description from one entry of a keyed JSON object. The entry's key becomes the
 * system name. The value supplies the interval, title, messages, optional image URLs, sum, pay
 * type and an optional map of sums.
 */
package com.core.engine.server.entity.v2;

import com.core.engine.server.entity.BaseBonusInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusInfo extends BaseBonusInfo {

	public BonusInfo(String key, JSONObject jsonObject) throws JSONException {

		mSysName = key;

		mInterval = jsonObject.getLong("interval");
		mTitle = jsonObject.getString("title");

		// messages is required, and the array is sized to match it and filled in order.
		JSONArray messagesArray = jsonObject.getJSONArray("messages");
		mMessages = new String[messagesArray.length()];
		int i;
		for (i = 0; i < messagesArray.length(); i++) {
			mMessages[i] = messagesArray.getString(i);
		}
		
		// Without imageUrls, mImageUrls is not assigned here and keeps its base-class value.
		JSONArray imageUrlsArray = jsonObject.optJSONArray("imageUrls");
		if (imageUrlsArray != null) {
			mImageUrls = new String[imageUrlsArray.length()];
			for (i = 0; i < imageUrlsArray.length(); i++) {
				mImageUrls[i] = imageUrlsArray.getString(i);
			}
		}

		mSum = jsonObject.getInt("sum");
		mPayType = jsonObject.getString("payType");

		// mSums is filled but never created here, so it comes from the base class. Each key of
		// sums is stored with its integer value.
		JSONObject sums = jsonObject.optJSONObject("sums");
		if (sums != null) {
			Iterator<String> itr = sums.keys();
			while (itr.hasNext()) {
				String imageKey = itr.next();
				Integer sum = sums.getInt(imageKey);
				mSums.put(imageKey, sum);
			}
		}

	}

}
