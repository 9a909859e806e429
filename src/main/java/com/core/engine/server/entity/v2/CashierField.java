/*
 * Base for cashier form fields. Each subtype first reads a required name and mandatory flag here,
 * throwing if either is missing, then parses its own extra keys after calling super.
 */
package com.core.engine.server.entity.v2;

import java.io.Serializable;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CashierField implements Serializable {
	
	private final String mName;
	private final boolean mIsMandatory;
	
	public CashierField(JSONObject json) throws JSONException {
		mName = json.getString("name");
		mIsMandatory = json.getBoolean("mandatory");
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean isMandatory() {
		return mIsMandatory;
	}
	
	@Override
	public String toString() {
		// MessageFormat reads a doubled single quote as one literal quote, so the output looks
		// like name: 'x'.
		return MessageFormat.format("name: \''{0}\'', mandatory: [{1}]",
				mName, mIsMandatory);
	}
}
