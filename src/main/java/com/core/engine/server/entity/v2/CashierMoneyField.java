/*
 * Describes a money-entry cashier field. It holds currencies keyed by id, each with an exchange
 * rate and the field's shared min and max sums, plus optional preset amounts. money_currency is
 * accepted in two shapes. One is an object of currencies with a money_exchange object keyed the
 * same way. The other is a single currency string with one numeric rate.
 */
package com.core.engine.server.entity.v2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierMoneyField extends CashierField {
	
	/**
	 * Holds one currency's name, rate and range. The range is copied from the enclosing field, so
	 * all currencies of one field share the same min and max.
	 */
	public static class Currency {
		
		private final String mName;
		private final double mRate;
		private final double mMinSum;
		private final double mMaxSum;
		
		public Currency(String name, double rate, double minSum, double maxSum) {
			mName = name;
			mRate = rate;
			mMinSum = minSum;
			mMaxSum = maxSum;
		}

		public String getName() {
			return mName;
		}

		public double getRate() {
			return mRate;
		}
		
		public double getMinSum() {
			return mMinSum;
		}
		
		public double getMaxSum() {
			return mMaxSum;
		}
		
		@Override
		public String toString() {
			return MessageFormat.format("Currency [{0}] -> [{1}], range: [{2}-{3}]",
					mName, mRate, mMinSum, mMaxSum);
		}
	}
	
	private final Map<String, Currency> mCurrencies = new HashMap<>();
	private final List<Integer> mAmounts = new ArrayList<>();
	
	public CashierMoneyField(JSONObject json) throws JSONException {
		super(json);
		// A missing min_sum or max_sum becomes 0.
		double minSum = json.optDouble("min_sum", 0.f);
		double maxSum = json.optDouble("max_sum", 0.f);
		// If the object form fails at any step, the catch rereads both keys as a string and a
		// number. A failure can come from money_currency not being an object or a key missing from
		// money_exchange. Entries already put before the failure stay in the map. For example,
		// money_currency "RUB" with money_exchange 1 gives one entry keyed "RUB". If the fallback
		// also fails, the exception leaves the constructor.
		try {
			// Валюты и курсы заданы объектами с общими ключами
			JSONObject currencies = json.getJSONObject("money_currency");
			JSONObject rates = json.getJSONObject("money_exchange");
			Iterator<String> itr = currencies.keys();
			while (itr.hasNext()) {
				final String key = itr.next();
				final String currency = currencies.getString(key);
				final double rate = rates.getDouble(key);
				mCurrencies.put(key, new Currency(currency, rate, minSum, maxSum));
			}
		} catch (JSONException e) {
			// Одна валюта и один курс заданы строкой и числом
			final String currency = json.getString("money_currency");
			final double rate = json.getDouble("money_exchange");
			mCurrencies.put(currency, new Currency(currency, rate, minSum, maxSum));
		}
		
		// amounts is optional, and each element is read with getInt.
		JSONArray amounts = json.optJSONArray("amounts");
		if (amounts != null) {
			for (int index = 0; index < amounts.length(); index++) {
				mAmounts.add(amounts.getInt(index));
			}
		}
	}

	/**
	 * Returns the first entry in HashMap iteration order, which is unspecified when there are
	 * several currencies. Returns null only when the map is empty.
	 */
	public Currency getCurrency() {
		if (!mCurrencies.isEmpty()) {
			Iterator<Map.Entry<String, Currency>> iterator = mCurrencies.entrySet().iterator();
			if (iterator.hasNext()) {
				final Map.Entry<String, Currency> entry = iterator.next();
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * The key is the object key in the multi-currency shape, or the currency string itself in the
	 * single shape.
	 */
	public Currency getCurrency(String key) {
		return mCurrencies.get(key);
	}
	
	/**
	 * Returns the live list, so changes made by callers affect this field.
	 */
	public List<Integer> getAmounts() {
		return mAmounts;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("CashierMoneyField: [{0}], currencies: [{1}], amounts: [{2}]",
				super.toString(), mCurrencies, mAmounts);
	}
	
}
