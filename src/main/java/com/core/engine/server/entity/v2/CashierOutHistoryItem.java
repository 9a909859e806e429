/*
 * Parses one withdrawal-history row from JSON and maps its status string to an enum. That enum
 * drives the display text, the color and the bold flag. Dates are Unix seconds formatted through
 * one static formatter shared by all instances.
 */
package com.core.engine.server.entity.v2;

import android.graphics.Color;

import com.core.engine.utils.StringUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierOutHistoryItem implements Serializable {
	
	/**
	 * Withdrawal states. New also serves as the fallback for status strings that are not
	 * recognized.
	 */
	public enum Status {
		New,
		Fin,
		Del,
		Proc,
		Canceled;
	}

	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	private final String mId;
	private final long mDate;
	private final double mSum;
	private final String mRequisites;
	private final String mCurrency;
	private final Status mStatus;
	private final long mProcDate;
	private final boolean mShowBold;
	
	public CashierOutHistoryItem(JSONObject json) throws JSONException {
		mId = json.getString("id");
		mDate = json.getLong("dt");
		mSum = json.getDouble("sum");
		mRequisites = json.getString("requisites");
		mCurrency = json.getString("currency");
		final String status = json.getString("status");
		// Matching is exact and case-sensitive, so "new", "FIN" or any other unlisted value
		// becomes New.
		if ("del".equals(status)) {
			mStatus = Status.Del;
		} else if ("fin".equals(status)) {
			mStatus = Status.Fin;
		} else if ("proc".equals(status)) {
			mStatus = Status.Proc;
		} else if ("canceled".equals(status)) {
			mStatus = Status.Canceled;
		} else {
			mStatus = Status.New;
		}
		// proc_dt is optional and becomes 0 when absent, which getProcDate shows as "---".
		mProcDate = json.optLong("proc_dt");
		// Only rows with the Fin status are bold.
		mShowBold = mStatus.equals(Status.Fin);
	}
	
	public String getId() {
		return mId;
	}
	
	public String getDate() {
		// mDate is a long, so the multiplication by 1000 is done in long arithmetic and does not
		// wrap.
		return sDateFormat.format(new Date(mDate * 1000));
	}
	
	public String getSum() {
		return StringUtil.formatMoney(mSum, true, mCurrency);
	}
	
	public String getRequisites() {
		return mRequisites;
	}
	
	/**
	 * New and Proc show the same in-processing text. The default branch keeps the final local
	 * definitely assigned, as Java requires for a switch statement.
	 */
	public String getStatusString() {
		final String result;
		switch (mStatus) {
		case New:
			result = "В обработке";
			break;
		case Fin:
			result = "Оплачена";
			break;
		case Del:
			result = "Отклонена";
			break;
		case Proc:
			result = "В обработке";
			break;
		case Canceled:
			result = "Отменена";
			break;
		default:
			result = "";
			break;
		}
		return result;
	}
	
	/**
	 * Del maps to red and Fin to green. Every other status maps to white.
	 */
	public int getStatusColor() {
		final int result;
		switch (mStatus) {
		case Del:
			result = Color.RED;
			break;
		case Fin:
			result = Color.GREEN;
			break;
		default:
			result = Color.WHITE;
			break;
		}
		return result;
	}
	
	public Status getStatus() {
		return mStatus;
	}
	
	public String getProcDate() {
		return mProcDate == 0 ? "---" : sDateFormat.format(new Date(mProcDate * 1000));
	}
	
	public boolean isShowBold() {
		return mShowBold;
	}
	
	@Override
	public String toString() {
		// Shows the raw dt seconds but the formatted processing date.
		return MessageFormat.format("ID: [{0}], sum: {1}, date: {2}, requisites: \''{3}\'', status: {4}, proc date: {5}\n",
				mId, mSum, mDate, mRequisites, mStatus, getProcDate());
	}
}
