/*
 * Describes a number-entry cashier field that reads a required number_prefix object mapping prefix
 * strings to names.
 */
package com.core.engine.server.entity.v2;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierNumberField extends CashierField {
	
	/**
	 * The map is public and is also returned by getPrefixes, so callers can modify it.
	 */
	public final Map<String, String> mPrefixes = new HashMap<>();
	
	public CashierNumberField(JSONObject json) throws JSONException {
		super(json);
		
		JSONObject prefixes = json.getJSONObject("number_prefix");
		Iterator<String> itr = prefixes.keys();
		while (itr.hasNext()) {
			final String prefix = itr.next();
			final String name = prefixes.getString(prefix);
			// Plus signs are stripped from each key, so "+7" is stored as "7". Two keys that
			// differ only by "+" collapse into one entry, and the later one wins.
			mPrefixes.put(prefix.replaceAll("\\+", ""), name);
		}
	}
	
	public Map<String, String> getPrefixes() {
		return mPrefixes;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("CashierNumberField: [{0}], prefixes: [{1}]",
				super.toString(), mPrefixes);
	}
}
