/*
 * An email-type cashier field: it parses only the shared name and mandatory flag, and adds a
 * labeled toString.
 */
package com.core.engine.server.entity.v2;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierEmailField extends CashierField {
	
	public CashierEmailField(JSONObject json) throws JSONException {
		super(json);
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("CashierEmailField: [{0}]", super.toString());
	}
	
}
