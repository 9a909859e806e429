/*
 * Describes one cashier payment method parsed from JSON. It holds identity and routing values, an
 * optional cash-out range, optional rebill numbers and a map of form fields. Each field entry's
 * "value" string chooses which CashierField subtype parses it, so a new field type needs a new
 * branch here. The getters return the list and map themselves rather than copies.
 */
package com.core.engine.server.entity.v2;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierSetting implements Serializable {
	
	private final List<String> mRebillNumbers = new ArrayList<>();
	private final Map<String, CashierField> mFields = new HashMap<>();
	
	private final double mCashOutMin;
	private final double mCashOutMax;
	private final String mCashOutCurrency;

	private final String mSysName;
	private final String mName;
	private final String mAction;
	private final int mCashierId;
	private final boolean mIsInner;
	private final int mBillingId;
	private final String mBilling;
	private final boolean mActive;
	
	public CashierSetting(JSONObject json) throws JSONException {
		// Without cashout_range, min and max are 0 and the currency is null. When the range is
		// present, all three keys are required.
		JSONObject cashOutRange = json.optJSONObject("cashout_range");
		if (cashOutRange != null) {
			mCashOutMin = cashOutRange.getDouble("min");
			mCashOutMax = cashOutRange.getDouble("max");
			mCashOutCurrency = cashOutRange.getString("currency");
		} else {
			mCashOutMin = 0.f;
			mCashOutMax = 0.f;
			mCashOutCurrency = null;
		}

		mSysName = json.getString("sysname");
		mName = json.getString("name");
		mAction = json.getString("action");
		// isNull treats an absent key the same as a JSON null. A missing cashier_id or billing_id
		// therefore gives 0, and a missing billing gives "".
		mCashierId = json.isNull("cashier_id") ? 0 : json.getInt("cashier_id");
		// The method counts as inner unless cashier is present and differs from "inner" ignoring
		// case. For example, a missing value or "INNER" gives true, while "outer" gives false.
		mIsInner = json.isNull("cashier") || json.getString("cashier").equalsIgnoreCase("inner");
		mBillingId = json.isNull("billing_id") ? 0 : json.getInt("billing_id");
		mBilling = json.isNull("billing") ? "" : json.getString("billing");
		// The method is active unless disabled is present and true.
		mActive = json.isNull("disabled") || !json.getBoolean("disabled");
		
		// Rebill numbers are optional and are kept in array order.
		if (!json.isNull("rebill_numbers")) {
			JSONArray numbers = json.getJSONArray("rebill_numbers");
			for (int index = 0; index < numbers.length(); index++) {
				mRebillNumbers.add(numbers.getString(index));
			}
		}
		
		if (!json.isNull("fields")) {
			JSONObject fields = json.getJSONObject("fields");
			Iterator<String> itr = fields.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				JSONObject value = fields.getJSONObject(key);
				// The subtype is chosen by the entry's "value" key, not by its map key. An
				// unlisted type throws JSONException, which aborts parsing of the whole setting.
				String type = value.getString("value");
				final CashierField field;
				if ("money".equals(type)) {
					field = new CashierMoneyField(value);
				} else if ("number".equals(type)) {
					field = new CashierNumberField(value);
				} else if ("email".equals(type)) {
					field = new CashierEmailField(value);
				} else if ("string".equals(type)) {
					field = new CashierStringField(value);
				} else {
					throw new JSONException("Unknown field type: " + type);
				}
				// Field objects are stored under their key in the fields object, so getField must
				// be called with that same key.
				mFields.put(key, field);
			}
		}
	}
	
	public String getSysName() {
		return mSysName;
	}
	
	public String getAction() {
		return mAction;
	}
	
	public boolean isInner() {
		return mIsInner;
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	public double getCachOutMin() {
		return mCashOutMin;
	}
	
	public double getCachOutMax() {
		return mCashOutMax;
	}
	
	public String getCashOutCurrency() {
		return mCashOutCurrency;
	}
	
	public CashierField getField(String key) {
		return mFields.get(key);
	}
	
	public List<String> getRebillNumbers() {
		return mRebillNumbers;
	}
	
	@Override
	public String toString() {
		// MessageFormat prints each doubled quote as one literal quote. The fields map prints each
		// CashierField through its own toString.
		return MessageFormat.format("CashierSetting: name: \''{0}\'' (\''{1}\''), action: [{2}], cashier ID: [{3}], inner: [{4}], billing ID: [{5}], billing: \''{6}\'',\n\tfields: [{7}]\n\trebill numbers:[{8}], active: [{9}], cashOutMin: [{10}], cashOutMax: [{11}], cashOutCurrency: [{12}]",
				mSysName, mName, mAction, mCashierId, mIsInner,
				mBillingId, mBilling, mFields, mRebillNumbers, mActive, mCashOutMin, mCashOutMax, mCashOutCurrency);
	}
}
