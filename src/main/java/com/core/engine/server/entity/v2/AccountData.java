/*
 * Parses an account snapshot: the mode, three balances, points and a nested currency object.
 * getBalance picks the fun or main balance from the flag the caller passes.
 */
package com.core.engine.server.entity.v2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountData implements Serializable {
	
	private static final String FUN = "fun";
	
	private boolean mIsFun;
	private double mFunBalance;
	private double mMainBalance;
	private double mActualBalance;
	private double mPoints;
	private AccountCurrency mCurrency;

	public AccountData(JSONObject json) throws JSONException {
		// Only the exact lowercase string "fun" sets fun mode, and any other mode value means
		// main. A missing mode throws.
		mIsFun = json.getString("mode").equals(FUN);
		mFunBalance = json.getDouble("balance_fun");
		mMainBalance = json.getDouble("balance_main");
		mActualBalance = json.getDouble("balance_actual");
		// Points are optional and become NaN when absent, while the balances are required.
		mPoints = json.optDouble("balance_points");
		// getJSONObject throws when currency is missing, so the AccountCurrency null branch is not
		// reached from here.
		mCurrency = new AccountCurrency(json.getJSONObject("currency")); 
	}
	
	public boolean isFun() {
		return mIsFun;
	}
	
	/**
	 * The actual balance is not covered here and is read through its own getter.
	 */
	public double getBalance(boolean isFun) {
		return isFun ? mFunBalance : mMainBalance;
	}
	
	public double getActualBalance() {
		return mActualBalance;
	}
	
	public double getPoints() {
		return mPoints;
	}
	
	public AccountCurrency getCurrency() {
		return mCurrency;
	}
	
}
