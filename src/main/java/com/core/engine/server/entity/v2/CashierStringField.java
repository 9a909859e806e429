/*
 * Parses a string-type cashier field from JSON. The base class reads the shared field data first,
 * then the nested "length" object supplies minimum and maximum length bounds, which toString
 * reports alongside the base description.
 */
package com.core.engine.server.entity.v2;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierStringField extends CashierField
{
	private final int mMinLength;
	private final int mMaxLength;

	public CashierStringField(JSONObject json) throws JSONException
	{
		super(json);
		// This reassigns the parameter to the nested object. A missing "length" object, or a
		// missing "min" or "max", throws JSONException.
		json = json.getJSONObject("length");
		mMinLength = json.getInt("min");
		mMaxLength = json.getInt("max");
	}

	public int getMinLength()
	{
		return mMinLength;
	}

	public int getMaxLength()
	{
		return mMaxLength;
	}

	@Override
	public String toString()
	{
		return MessageFormat.format("CashierStringField: [{0}], length: [{1}, {2}]", super.toString(), mMinLength, mMaxLength);
	}
}
