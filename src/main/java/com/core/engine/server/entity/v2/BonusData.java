/*
 * Models a second-version bonus that can be built in two ways. The first builds a placeholder from
 * just a system name and the remaining seconds. The second reads JSON and also accepts a null
 * object for a bonus not yet received from the server. Every path assigns each final field, using
 * empty strings and zeros as placeholders. The deposit limit getters turn commas into dots.
 */
package com.core.engine.server.entity.v2;

import com.core.engine.server.entity.BaseBonusData;
import com.core.engine.utils.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusData extends BaseBonusData {

	private static final long serialVersionUID = -4587106004862211989L;

	private final boolean mIsObtained;

	private final String mId;
	private final String mLink;
	private final String mMinDepSum;
	private final String mMaxDepSum;
	private final Date mDate;

	
	/**
	 * Holds -1 when the server sent left_seconds as null or omitted it. Holds 0 in the null-JSON
	 * placeholder.
	 */
	private final int mLeftSeconds;

	/** Создание бонуса в случае отсутствия информации с сервера */
	public BonusData(String sysName, int leftSeconds) {
		// mCount is not assigned in this constructor, so it keeps whatever value the base class
		// gives it.
		mSysName = sysName;

		mIsObtained = false;
		mId = "";
		mTitle = "";
		mLink = "";
		mSum = 0.f;
		mMinDepSum = "";
		mMaxDepSum = "";
		mDate = null;
		mProgress = 0.f;
		mLeftSeconds = leftSeconds;
	}

	/** @param json == null в случае если бонус еще не пришел с сервера */
	public BonusData(int count, boolean isObtained, JSONObject json) throws JSONException {
		mIsObtained = isObtained;
		mCount = count;
		if (json != null) {
			mId = json.optString("id");
			mSysName = json.getString("sysname");
			mTitle = json.getString("name");
			// A missing link defaults to /stock, whereas the null-JSON branch sets an empty link.
			mLink = json.optString("link", "/stock");
			mSum = json.getDouble("sum");
			// isNull is true for an absent key as well as a JSON null, so either case stores null
			// here. The placeholder branches use empty strings instead, and the getters pass null
			// through unchanged.
			mMinDepSum = !json.isNull("min_dep_sum") ? json.getString("min_dep_sum") : null;
			mMaxDepSum = !json.isNull("max_dep_sum") ? json.getString("max_dep_sum") : null;
			// dt is in Unix seconds and is scaled to milliseconds for Date. For example,
			// 1500000000 becomes 1500000000000.
			if (!json.isNull("dt"))
				mDate = new Date(json.getLong("dt") * 1000L);
			else
				mDate = null;
			// optDouble has no fallback here, so a missing progress becomes NaN after the float
			// cast.
			mProgress = (float) json.optDouble("progress");
			if (!json.isNull("left_seconds")) {
				mLeftSeconds = json.optInt("left_seconds");
			} else {
				mLeftSeconds = -1;
			}
		} else {
			mId = "";
			mSysName = null;
			mTitle = "";
			mLink = "";
			mSum = 0.f;
			mMinDepSum = "";
			mMaxDepSum = "";
			mDate = null;
			mProgress = 0.f;
			mLeftSeconds = 0;
		}
	}

	@Override
	public String getSum() {
		return StringUtil.formatMoney(mSum, true);
	}

	@Override
	public String getMinDepSum() {
		// A value such as "1,5" is returned as "1.5".
		return mMinDepSum != null ? mMinDepSum.replace(",", ".") : null;
	}

	@Override
	public String getMaxDepSum() {
		return mMaxDepSum != null ? mMaxDepSum.replace(",", ".") : null;
	}

	public String getId() {
		return mId;
	}

	public String getLink() {
		return mLink;
	}

	public Date getDate() {
		return mDate;
	}

	public boolean isObtained() {
		return mIsObtained;
	}

	/** @return секунды до исчезновения бонуса */
	public int getLeftSeconds() {
		return mLeftSeconds;
	}

}
