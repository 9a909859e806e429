/*
 * Parses one row of payment history from JSON, with every key required. The display name is built
 * once in the constructor: rows whose sysname is "+" are flagged bold and get a method label
 * appended. The sum and date are formatted on each getter call.
 */
package com.core.engine.server.entity.v2;

import android.text.TextUtils;

import com.core.engine.utils.StringUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierHistoryItem implements Serializable {

	private final String mId;
	private final String mSysName;
	private final double mSum;
	private final String mCurrency;
	private final String mBonus;
	private final long mDate;
	private final String mMethodName;
	private final String mMethodSysName;
	private final boolean mShowBold;
	private final String mName;

	public CashierHistoryItem(JSONObject json) throws JSONException {
		mId = json.getString("id");
		mSysName = json.getString("sysname");
		mSum = json.getDouble("sum");
		mCurrency = json.getString("currency");
		mBonus = json.getString("bonus");
		mDate = json.getLong("dt");
		mMethodName = json.getString("method_name");
		mMethodSysName = json.getString("method_sysname");

		// Only a sysname of exactly "+" turns on bold and the label. Any other value keeps the
		// server name unchanged.
		mShowBold = mSysName.equals("+");
		if (mShowBold) {
			String type = "";
			// Three method sysnames map to bracketed labels. An empty or unlisted method leaves
			// type empty, so "{0} {1}" yields the name followed by a trailing space.
			if (!TextUtils.isEmpty(mMethodSysName)) {
				if (mMethodSysName.equals("cc")) {
					type = "(Карта)";
				} else if (mMethodSysName.equals("qiwi")) {
					type = "(Qiwi)";
				} else if (mMethodSysName.equals("mk")) {
					type = "(Мобильный)";
				}
			}
			mName = MessageFormat.format("{0} {1}", json.getString("name"), type);
		} else {
			mName = json.getString("name");
		}
	}

	public String getId() {
		return mId;
	}

	public String getSysName() {
		return mSysName;
	}

	public String getName() {
		return mName;
	}

	public String getSum() {
		// The sum is formatted with the row's own currency string.
		return StringUtil.formatMoney(mSum, true, mCurrency);
	}

	public String getBonus() {
		return mBonus;
	}

	public String getDate() {
		// dt holds Unix seconds. A new formatter is created on each call and uses the default time
		// zone, so 86400 formats as 02.01.1970 in UTC.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		return dateFormat.format(new Date(mDate * 1000L));
	}

	public String getMethodName() {
		return mMethodName;
	}

	public String getMethodSysName() {
		return mMethodSysName;
	}

	public boolean isShowBold() {
		return mShowBold;
	}

	@Override
	public String toString() {
		// Unlike the getters, this shows the raw dt seconds and the unformatted sum.
		return MessageFormat.format("ID: [{0}], name: \''{1}\'' ({2}), sum: {3}, bonus: {4}, date: {5}, method: \''{6}\'' ({7})\n",
				mId, mName, mSysName, mSum, mBonus, mDate, mMethodName, mMethodSysName);
	}

}
