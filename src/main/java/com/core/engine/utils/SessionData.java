/*
 * Holds process-wide state for the signed-in player as one lazily created instance reached through
 * getInstance. That state covers the current activity, a random session key, the fun and real
 * balances, level, status, bonus, currency and profile phone numbers. The setters for money, level
 * and status store the new value and then notify the matching listener set, so UI code registers
 * listeners and reacts to server updates. Several methods go through the activity's preferences,
 * so initActivity or onLogin must run before setLoggedIn, setBonus or getCurrentUserLogin are
 * used. The currency stored here also steers StringUtil's money formatting.
 */
package com.core.engine.utils;

import com.core.engine.activities.BaseActivity;
import com.core.engine.activities.CashierActivity;
import com.core.engine.activities.StartActivity;
import com.core.engine.loader.GameManager;
import com.core.engine.server.entity.BaseBonusData;
import com.core.engine.server.entity.BaseUserData;
import com.core.engine.server.entity.BaseUserLevel;
import com.core.engine.server.entity.v2.AccountCurrency;
import com.core.engine.server.entity.v2.AccountData;
import com.core.engine.server.entity.v2.ProfileData;
import com.core.engine.server.entity.v2.StatusData;
import com.core.games.interfaces.data.ISlotsDataSource;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class SessionData {
	/**
	 * Page selectors passed as pageType to showCashier and on to CashierActivity.show.
	 */
	public static final int CASHIER_PAGE_NONE = 0;
	public static final int CASHIER_PAGE_IN = 1;
	public static final int CASHIER_PAGE_OUT = 2;

	public interface MoneyChangeListener{
		/**
		 * Receives the new and previous balance of the mode just written, plus the
		 * isCurrencyChange flag computed in setMoney(double, boolean).
		 */
		void onChange(double value, double prevValue, boolean isCurrencyChange);
	}

	public interface LevelChangeListener{
		void onChange(BaseUserLevel prevLevel, BaseUserLevel level);
	}

	public interface StatusChangeListener{
		void onChange();
	}

	/**
	 * Created on the first getInstance call and then reused; the private constructor leaves
	 * getInstance as the only way to obtain it.
	 */
	private static SessionData sInstance = null;
	private BaseActivity mActivity;
	private String mSessionKey;
	private double mMoneyActual;
	/**
	 * Listener sets are HashSets, so adding the same listener twice registers it once, and
	 * notification order is unspecified.
	 */
	private final Set<MoneyChangeListener> mMoneyListeners = new HashSet<MoneyChangeListener>();
	private final Set<LevelChangeListener> mLevelListeners = new HashSet<LevelChangeListener>();
	private final Set<StatusChangeListener> mStatusListeners = new HashSet<StatusChangeListener>();
	private ISlotsDataSource mDataSource = null;
	private double mMoneyReal = 0;
	private double mMoneyFun = 0;
	private BaseUserData mUserData;
	private boolean mIsCashierEnabled = false;
	/**
	 * While mIsFunVersion is true, isFunCurrency reports true whatever mIsFunCurrency holds;
	 * getMoney() and the one-argument setMoney read mIsFunCurrency directly instead.
	 */
	private boolean mIsFunVersion = true;
	private boolean mIsFunCurrency = true;
	/**
	 * mLevelChanged stays true until resetLevelChanged; mStatusChanged is only ever set, never
	 * cleared, anywhere in this class.
	 */
	private boolean mLevelChanged = false;
	private boolean mStatusChanged = false;
	private SceneType mCurrentScene = SceneType.Gamehall;
	private boolean mIsShowRedownloadPopup;
	private String mRedownloadPackage;
	
	private BaseBonusData mBonus;
	private String mReceivedBonus;
	private double mReceivedBonusReward;
	private BaseUserLevel mUserLevel;
	private BaseUserLevel mPrevUserLevel;
	
	private StatusData mStatus;
	private String mCurrentUserLogin;
	private ProfileData mProfileData;
	private AccountCurrency mAccountCurrency;
	private double mBonusBet4Life = 0;
	private final BonusPopupData mBonusPopupData = new BonusPopupData();

	private SessionData(){
	}
	
	public static SessionData getInstance(){
		if (sInstance == null){
			sInstance = new SessionData();
		}
		return sInstance;
	}
	
	public static void showCashier(BaseActivity activity, int pageType) {
		// Records, before the cashier is launched, whether it is opened from StartActivity; the
		// preference cashierHideBackBtn is true only in that case.
		activity.getPreferences().edit().putBoolean("cashierHideBackBtn", activity instanceof StartActivity).apply();
		CashierActivity.show(activity, pageType);
	}

	public static void showCashier(BaseActivity activity, int pageType, String currency, int amount) {
		activity.getPreferences().edit().putBoolean("cashierHideBackBtn", activity instanceof StartActivity).apply();
		CashierActivity.show(activity, pageType, currency, amount);
	}
	
	public void initActivity(BaseActivity activity){
		mActivity = activity;
	}
	
	public BaseActivity getActivity(){
		return mActivity;
	}

	/**
	 * Stores the login as given; getCurrentUserLogin falls back to the saved preference only while
	 * this value is null or empty.
	 */
	public void onLogin(BaseActivity activity, String currentUserLogin) {
		mCurrentUserLogin = currentUserLogin;
		mActivity = activity;
	}
	
	public void startSession(){
		// Draws 16 bytes from SecureRandom and hex-encodes them, giving a 32-character lowercase
		// key; each call replaces the previous key.
		SecureRandom r = new SecureRandom();
		byte[] key = new byte[16];
		r.nextBytes(key);
		mSessionKey = StringUtil.bytesToString(key);
	}

	public boolean isLoggedIn() {
		// Without an activity there are no preferences to read, so this reports false.
		return (mActivity != null) ? mActivity.getPreferences().getBoolean("successLogin", false) : false;
	}

	public void setLoggedIn(boolean success) {
		// Requires initActivity or onLogin to have run first, since it writes through mActivity.
		mActivity.getPreferences().edit().putBoolean("successLogin", success).apply();
	}

	public String getSessionKey() {
		return mSessionKey;
	}
	
	public double getMoney(boolean fun){
		// true selects the fun balance and false the real one; the two are stored independently.
		return (fun) ? mMoneyFun : mMoneyReal;
	}
	
	public double getMoney(){
		return getMoney(mIsFunCurrency);
	}
	
	public ISlotsDataSource getDataSource() {
		return mDataSource;
	}

	public void setDataSource(ISlotsDataSource s) {
		mDataSource = s;
	}
	
	public void setMoney(double value, boolean fun){
		// isCurrencyChange starts true and is lowered only when fun differs from isFunCurrency()
		// and still differs after setFunCurrency(fun). That happens when fun is false while
		// mIsFunVersion is true, because isFunCurrency then stays true. Example: with
		// mIsFunVersion false and fun mode active, setMoney(10, false) switches to real and
		// reports true; with mIsFunVersion true, the same call stores mIsFunCurrency=false but
		// reports false.
		boolean isCurrencyChange = true;
		if (fun != isFunCurrency()) {
			setFunCurrency(fun);
			isCurrencyChange = fun == isFunCurrency();
		}
		// Read after any mode switch but before the store, so prevValue is the old balance of the
		// mode being written, not of the previously active mode.
		double prevValue = getMoney(fun);
		if (fun)
			mMoneyFun = value;
		else
			mMoneyReal = value;
		
		// Listeners run on the calling thread after the field is written, so a listener calling
		// getMoney(fun) sees the new value.
		if (!mMoneyListeners.isEmpty()) {
			for (MoneyChangeListener listener : mMoneyListeners) {
				listener.onChange(value, prevValue, isCurrencyChange);
			}
		}
	}
	
	/**
	 * The inactive mode's balance is stored first, without notifying; the following call stores the
	 * active mode's balance and does the notification.
	 */
	public void setMoney(AccountData accountData){
		if (mIsFunCurrency)
			mMoneyReal = accountData.getBalance(false);
		else
			mMoneyFun = accountData.getBalance(true);
		
		setMoney(accountData.getBalance(mIsFunCurrency));
	}
	
	public void setMoney(double value){
		setMoney(value, mIsFunCurrency);
	}
	
	public void addMoneyChangeListener(MoneyChangeListener listener){
		if (listener != null)
			mMoneyListeners.add(listener);
	}
	
	public void removeMoneyChangeListener(MoneyChangeListener listener){
		if (listener != null)
			mMoneyListeners.remove(listener);
	}
	
	public void addLevelChangeListener(LevelChangeListener listener){
		if (listener != null)
			mLevelListeners.add(listener);
	}
	
	public void removeLevelChangeListener(LevelChangeListener listener){
		if (listener != null)
			mLevelListeners.remove(listener);
	}

	public void addStatusChangeListener(StatusChangeListener listener){
		if (listener != null)
			mStatusListeners.add(listener);
	}

	public void removeStatusChangeListener(StatusChangeListener listener){
		if (listener != null)
			mStatusListeners.remove(listener);
	}
	
	public BaseUserData getUserData() {
		return mUserData;
	}

	public void setUserData(BaseUserData userData) {
		mUserData = userData;
	}
	
	public String getCurrentUserLogin() {
		// When no login is cached, it is loaded from the saved login preference, which needs
		// mActivity; if the saved value is empty too, this re-reads it on every call.
		if (mCurrentUserLogin == null || mCurrentUserLogin.isEmpty()) 
			mCurrentUserLogin = mActivity.getPreferences().getString("login", "");
		return mCurrentUserLogin;
	}

	public void setCurrentScene(SceneType sceneType) {
		mCurrentScene = sceneType;
	}

	public boolean isFunVersion() {
		return mIsFunVersion;
	}

	public void setFunVersion(boolean val) {
		mIsFunVersion = val;
	}

	public boolean isFunCurrency() {
		return mIsFunVersion || mIsFunCurrency;
	}

	public void setFunCurrency(boolean val) {
		mIsFunCurrency = val;
	}
	
	public boolean isCashierEnabled(){
		return mIsCashierEnabled;
	}
	
	public void setCashierEnabled(boolean val){
		mIsCashierEnabled = val;
	}
	
	public void setRedownloadParam(boolean isVisible, String clientVersion) {
		mIsShowRedownloadPopup = isVisible;
		mRedownloadPackage = clientVersion;
	}

	public boolean isShowRedownloadPopup() {
		return mIsShowRedownloadPopup;
	}

	public String getRedownloadPackage() {
		return mRedownloadPackage;
	}

	public void setBonus(BaseBonusData bonus) {
		mBonus = bonus;

		boolean bonusReceived = mActivity.getPreferences().getBoolean("bonusReceived", false);
		// Replaces the server bonus with a local demo bonus only when all of these hold: this is
		// the real-money version, the bonusReceived preference is false, the server bonus count is
		// 0 and the real balance equals 0. Both mActivity and a non-null bonus are required.
		if (!mIsFunVersion && !bonusReceived && mBonus.getCount() == 0 && NumberUtil.equals(mMoneyReal, 0)) {
			insertDemoBonusData();
		}
	}

	public void insertDemoBonusData() {
		// Saved progress defaults to 0; FakeDemoBonusData caps reads at 100, so a stored 130 shows
		// as 100.
		double progress = mActivity.getPreferences().getFloat("bonusProgress", 0);
		mBonus = new FakeDemoBonusData((float) progress);
	}

	public BaseBonusData getBonus() {
		return mBonus;
	}
	
	public void setReceivedBonus(String bonusId, double bonusSum) {
		mReceivedBonus = bonusId;
		mReceivedBonusReward = bonusSum;
	}

	public String getReceivedBonus() {
		return mReceivedBonus;
	}

	public double getReceivedBonusReward() {
		return mReceivedBonusReward;
	}
	
	public BaseUserLevel getUserLevel() {
		return mUserLevel;
	}

	public BaseUserLevel getPrevUserLevel() {
		return mPrevUserLevel;
	}
	
	public int getLevel() {
		// Returns 0 when no level has been set yet.
		return mUserLevel == null ? 0 : mUserLevel.getLevel();
	}
	
	public void resetLevelChanged(){
		mLevelChanged = false;
	}
	
	public boolean didLevelChange(){
		return mLevelChanged;
	}
	
	public void setLevel(BaseUserLevel userLevel) {
		// The old level is kept before overwriting so that checkLevel, the change flag and the
		// listeners can compare the two.
		mPrevUserLevel = mUserLevel;
		mUserLevel = userLevel;
		
		// checkLevel runs for the first level ever set (no previous one) or when didChange reports
		// a change against the previous level.
		if (mPrevUserLevel == null || mUserLevel.didChange(mPrevUserLevel))
			GameManager.getInstance().checkLevel(mUserLevel.getLevel());
		
		// Once true, mLevelChanged is not lowered by later unchanged levels; only
		// resetLevelChanged clears it.
		if (!mLevelChanged && mUserLevel.didChange(mPrevUserLevel))
			mLevelChanged = true;

		// Listeners are notified on every call, even when the level did not change.
		if (!mLevelListeners.isEmpty()){
			for (LevelChangeListener listener : mLevelListeners) {
				listener.onChange(mPrevUserLevel, mUserLevel);
			}
		}
	}
	
	public double getMaxBet() {
		// Without a level, the max bet defaults to 1.0.
		return mUserLevel != null ? mUserLevel.getMaxBet() : 1.0;
	}

	public StatusData getStatus() {
		return mStatus;
	}

	public void setStatus(StatusData status) {
		StatusData oldStatus = mStatus;
		mStatus = status;

		// Listeners fire only for the first changing status; after mStatusChanged is set, later
		// changes update mStatus silently.
		if (!mStatusChanged && mStatus.isChanging(oldStatus)) {
			mStatusChanged = true;
			if (!mStatusListeners.isEmpty()){
				for (StatusChangeListener listener : mStatusListeners) {
					listener.onChange();
				}
			}
		}
	}

	public void setProfileData(ProfileData profileData) {
		this.mProfileData = profileData;
	}

	public String[] getMobiles(){
		// Requires setProfileData first; returns a new array sized to the list, so writing into it
		// leaves the list untouched.
		return mProfileData.getMobileList().toArray(new String[mProfileData.getMobileList().size()]);
	}

	public Boolean hasMobile(String mobile) {
		return mProfileData.getMobileList().contains(mobile);
	}

	public void addMobile(String mobile) {
		// Adds a number only if the list does not already contain it, so duplicates are skipped.
		if(!mProfileData.getMobileList().contains(mobile)) mProfileData.getMobileList().add(mobile);
	}
	
	public void setMoneyActual(double actualMoney){
		mMoneyActual = actualMoney;
	}
	
	public double getMoneyActual(){
		return mMoneyActual;
	}

	public AccountCurrency getAccountCurrency() {
		return mAccountCurrency;
	}

	public void setAccountCurrency(AccountCurrency currency, boolean isServer) {
		// A server value always replaces the stored currency; any other value only fills an empty
		// slot. Example: with a server USD currency stored, setAccountCurrency(rub, false) keeps
		// USD.
		if (mAccountCurrency == null || isServer)
			mAccountCurrency = currency;
	}

	public boolean isUSD() {
		// With no currency set, this reports USD.
		return mAccountCurrency == null || mAccountCurrency.getCode().equalsIgnoreCase("usd");
	}
	
	public String getCurrencyCode() {
		// Falls back to "RUB" when no currency is set.
		return mAccountCurrency != null ? mAccountCurrency.getCode() : "RUB";
	}

	public String getCurrencySymbol(boolean dotted) {
		String symbol = "$";
		// Only a rub code moves away from "$"; dotted picks the longer of the two ruble
		// abbreviations.
		if (mAccountCurrency != null && mAccountCurrency.getCode().equalsIgnoreCase("rub"))
			symbol = dotted ? "руб." : "р.";

		return symbol;
	}

	public double getBonusBet4Life() {
		// A stored 0 means unset, giving 0.5 for USD and 50 otherwise, so setBonusBet4Life(0)
		// brings back the default.
		double defaultBet4Life = (isUSD())? 0.5 : 50;
		return mBonusBet4Life != 0 ? mBonusBet4Life : defaultBet4Life;
	}

	public void setBonusBet4Life(double bonusBet4Life) {
		this.mBonusBet4Life = bonusBet4Life;
	}

	public BonusPopupData getBonusPopupData(){
		return mBonusPopupData;
	}

	/**
	 * Bonus built locally by insertDemoBonusData rather than received in setBonus. It is never
	 * empty, reports a count of 1, and takes its sum text from the session currency on each call.
	 */
	private static class FakeDemoBonusData extends BaseBonusData{
		private final float mBonusProgress;

		public FakeDemoBonusData(float progress){
			mBonusProgress = progress;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public String getSysName() {
			return "vega_mobi_fun";
		}

		@Override
		public String getTitle() {
			return "Бонус «Мобильный»";
		}

		@Override
		public String getSum() {
			return SessionData.getInstance().isUSD() ? "$5" : "500p.";
		}

		@Override
		public String getMinDepSum() {
			return null;
		}

		@Override
		public String getMaxDepSum() {
			return null;
		}

		@Override
		public float getProgress() {
			// Clamps progress to at most 100; values below 0 pass through unchanged.
			return mBonusProgress > 100 ? 100 : mBonusProgress;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}
}
