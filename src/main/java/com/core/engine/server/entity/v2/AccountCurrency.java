/*
 * Holds the symbol, format and code of an account's currency, read from a currency JSON object.
 */
package com.core.engine.server.entity.v2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCurrency implements Serializable {
	
	 private String mSymbol;
	 private String mFormat;
	 private String mCode;
	 
	 public AccountCurrency(JSONObject json) throws JSONException {
		 // A null object leaves all three fields null instead of failing. Otherwise code is
		 // required and throws if absent, while symbol and format fall back to an empty string.
		 if (json != null) {
			 mSymbol = json.optString("symbol");
			 mFormat = json.optString("format");
			 mCode = json.getString("code");
		 }
	 }

	public String getSymbol() {
		return mSymbol;
	}

	public String getFormat() {
		return mFormat;
	}

	public String getCode() {
		return mCode;
	}
	 
}
