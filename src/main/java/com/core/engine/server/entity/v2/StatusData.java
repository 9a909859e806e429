/*
 * Parses a user's loyalty status from JSON: current points, the current status (number, name,
 * money price) and an optional next status. The helpers compare statuses by number and map a
 * number to a score from the StatusType table.
 */
package com.core.engine.server.entity.v2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusData implements Serializable
{
	enum StatusType
	{
		/**
		 * Constants are ordered by ascending score. getPreviewStatusPoints selects one by
		 * position, not by name.
		 */
		BRONZE(0), SILVER(1000), GOLD(25000), RUBY(100000), EMERALD(500000), DIAMOND(1500000);

		private int score;

		StatusType(int score) {
			this.score = score;
		}

		public int getScore() {
			return score;
		}
	}

	private final int mNumber;
	private final String mName;
	private final double mMoneyPrice;
	private final double mPoints;
	private final int mNextStatusNumber;
	private final String mNextStatusName;
	private final double mNextStatusPoints;

	public StatusData(JSONObject jsob) throws JSONException
	{
		// With org.json, optDouble yields NaN and optInt yields 0 when a key is missing, so absent
		// values become NaN or 0.
		mPoints = jsob.optDouble("points");
		JSONObject currentStatus = jsob.optJSONObject("current_status");
		mNumber = currentStatus.optInt("number");
		mName = currentStatus.optString("name");
		mMoneyPrice = currentStatus.optDouble("money_price");

		jsob = jsob.optJSONObject("next_status");
		if (jsob != null)
		{
			mNextStatusNumber = jsob.optInt("number");
			mNextStatusName = jsob.optString("name");
			mNextStatusPoints = jsob.optDouble("points");
		}
		else
		{
			// With no "next_status", the number is 0, the name null and the points 0.0.
			mNextStatusNumber = 0;
			mNextStatusName = null;
			mNextStatusPoints = 0d;
		}
	}

	public int getNumber()
	{
		return mNumber;
	}

	public String getName()
	{
		return mName;
	}

	public double getPoints()
	{
		return mPoints;
	}

	public double getMoneyPrice()
	{
		return mMoneyPrice;
	}

	public int getNextStatusNumber()
	{
		return mNextStatusNumber;
	}

	public String getNextStatusName()
	{
		return mNextStatusName;
	}

	public int getPreviewStatusPoints() {
		// Numbers below 3 give 0. Otherwise the constant at index number-1 is used: number 3 gives
		// GOLD (25000), and number 4 gives RUBY (100000). Numbers above 6 fall outside the six
		// constants.
		return mNumber < 3 ? 0 : StatusType.values()[mNumber-1].getScore();
	}

	public double getNextStatusPoints()
	{
		return mNextStatusPoints;
	}

	public boolean isChanging(StatusData preView)
	{
		// A null previous status never counts as a change.
		return preView != null && preView.getNumber() != getNumber();
	}

	public boolean isHighest()
	{
		return mNumber == 6;
	}
}
