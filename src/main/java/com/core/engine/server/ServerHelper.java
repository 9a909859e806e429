/*
 * Wraps each server call in a static method that builds a request, wraps it in its handler,
 * attaches an OnResponseListener adapter and passes it to SlotsServerClient.request. Results and
 * errors go on to one of the small listener interfaces declared here. A JSONException raised while
 * building or submitting a request is caught, and in most methods it goes to the same listener's
 * onError. loadUserData chains several calls (balance, bonuses or mode switch, profile, saved
 * data), so its results arrive as a sequence of callbacks, and several methods read or write the
 * SessionData singleton. All cashier methods do nothing in the fun version, and getFunBonus does
 * nothing outside it.
 */
package com.core.engine.server;

import com.core.engine.server.entity.BaseUserData;
import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.server.entity.v2.BonusType;
import com.core.engine.server.entity.v2.CashierHistoryItem;
import com.core.engine.server.entity.v2.CashierOutHistoryItem;
import com.core.engine.server.entity.v2.CashierSetting;
import com.core.engine.server.entity.v2.UserInfo;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.handlers.v2.AuthHandler;
import com.core.engine.server.handlers.v2.BalanceHandler;
import com.core.engine.server.handlers.v2.CashierHistoryHandler;
import com.core.engine.server.handlers.v2.CashierOutHandler;
import com.core.engine.server.handlers.v2.CashierOutHistoryHandler;
import com.core.engine.server.handlers.v2.CashierPayCardHandler;
import com.core.engine.server.handlers.v2.CashierPayMobileHandler;
import com.core.engine.server.handlers.v2.CashierSettingHandler;
import com.core.engine.server.handlers.v2.CashierSettingsHandler;
import com.core.engine.server.handlers.v2.CheckBonusHandler;
import com.core.engine.server.handlers.v2.DeleteOutCashierHandler;
import com.core.engine.server.handlers.v2.FastAuthHandler;
import com.core.engine.server.handlers.v2.GetBonusHandler;
import com.core.engine.server.handlers.v2.GetBonusesHandler;
import com.core.engine.server.handlers.v2.GetDataHandler;
import com.core.engine.server.handlers.v2.GetUserInfoHandler;
import com.core.engine.server.handlers.v2.RegistrationHandler;
import com.core.engine.server.handlers.v2.RestorePasswordHandler;
import com.core.engine.server.handlers.v2.SetDataHandler;
import com.core.engine.server.handlers.v2.SetModeHandler;
import com.core.engine.server.handlers.v2.SupportHandler;
import com.core.engine.server.handlers.v2.SupportSettingsHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.request.FastAuthRequest;
import com.core.engine.server.request.v2.AuthRequest;
import com.core.engine.server.request.v2.CashierHistoryRequest;
import com.core.engine.server.request.v2.CashierOutHistoryRequest;
import com.core.engine.server.request.v2.CashierOutRequest;
import com.core.engine.server.request.v2.CashierPayCardRequest;
import com.core.engine.server.request.v2.CashierPayMobileRequest;
import com.core.engine.server.request.v2.CashierSettingRequest;
import com.core.engine.server.request.v2.RegisterRequest;
import com.core.engine.server.request.v2.RestorePasswordRequest;
import com.core.engine.server.request.v2.SetModeRequest;
import com.core.engine.server.request.v2.SupportRequest;
import com.core.engine.server.request.v2.UserDataRequest;
import com.core.engine.server.response.AuthResponse;
import com.core.engine.server.response.BaseResponse;
import com.core.engine.server.response.CheckBonusResponse;
import com.core.engine.server.response.MoneyResponse;
import com.core.engine.server.response.PasswordResponse;
import com.core.engine.server.response.v2.BalanceResponse;
import com.core.engine.server.response.v2.BonusesResponse;
import com.core.engine.server.response.v2.CashierHistoryResponse;
import com.core.engine.server.response.v2.CashierOutHistoryResponse;
import com.core.engine.server.response.v2.CashierResponse;
import com.core.engine.server.response.v2.CashierSettingResponse;
import com.core.engine.server.response.v2.CashierSettingsResponse;
import com.core.engine.server.response.v2.ModeResponse;
import com.core.engine.server.response.v2.SupportSettingsResponse;
import com.core.engine.server.response.v2.UserDataResponse;
import com.core.engine.server.response.v2.UserInfoResponse;
import com.core.engine.utils.BonusDataHelper;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONException;

/**
 * Every member is static, so callers never create an instance, and any per-user state lives in
 * SessionData rather than here.
 */
public class ServerHelper {

	/**
	 * Passed as the history type filter in loadUserData; any cashier history entry of this type
	 * makes onDepositBonus report true.
	 */
	public static final String DEPOSIT_BONUS_NAME = "bonus_welcome";

	/**
	 * One shared generator serves every generatePassword call, so registration passwords come from
	 * a cryptographic source rather than java.util.Random.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Fills 4 random bytes and prints each as two lowercase hex digits, so the result is always 8
	 * characters long.
	 */
	private static String generatePassword() {
		final byte[] bytes = new byte[4];
		RANDOM.nextBytes(bytes);
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns the signed byte into 0..255 before formatting; without it, a
			// byte of -1 would sign-extend and print as a long run of f's instead of "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
	
	/**
	 * Root of every callback interface here, so each operation reports failures the same way,
	 * whether from the network, the parser or request building.
	 */
	public interface IServerListener {

		void onError(Throwable th);
	}

	/**
	 * Receives the staged results of loadUserData; one load can call several of these methods, and
	 * can call onError more than once because some branches run in parallel.
	 */
	public interface ILoadUserDataListener extends IServerListener {
		
		void onBalance(double money, boolean isFun);
		
		void onOk(BaseUserData userData);

		void onFunBonus(int step, int secondsLeft, int sum);
		
		void onDepositBonus(boolean available);
		void onDemoBonus(float progress, boolean canGetBonus);
		
		void onRealBonus(BonusDataHelper bonusDataHelper);
	}

	public interface ISupportSettingsListener extends IServerListener {
		
		void onOk(SupportSettingsResponse response);
	}

	public interface ISimpleServerListener extends IServerListener {
		
		void onOk();
	}

	public interface IBalanceListener extends IServerListener {
		
		void onOk(double sum);
		
		void onActual(double sum);
	}

	public interface ILoginListener extends IServerListener {
		
		void onOk(String login, String key);
	}

	public interface IRegisterListener extends IServerListener {
		
		/**
		 * isRestored is false after registration and true after restorePassword, and text is null
		 * on both paths.
		 */
		void onOk(String login, String password, boolean isRestored, String text);
	}

	public interface ICheckBonusListener extends IServerListener {
		
		void onOk(int step, int secondsLeft, int sum);
	}
	
	public interface IGetBonusesListener extends IServerListener {
		
		void onOk(List<BonusData> bonuses);
	}

	public interface ICashierSettingsListener extends IServerListener {

		void onOk(CashierSettingsResponse response);
	}

	public interface ICashierSettingListener extends IServerListener {

		void onOk(CashierSetting setting);
	}

	public interface ICashierHistoryListener extends IServerListener {

		void onOk(int pages, List<CashierHistoryItem> items);
	}

	public interface ICashierOutHistoryListener extends IServerListener {

		void onOk(int pages, List<CashierOutHistoryItem> items);
	}

	public interface IPayLinkListener extends IServerListener {

		void onOk(String url);
	}

	/**
	 * The password is generated here, not taken from the caller, and is sent with the other fields
	 * in one RegisterRequest.
	 */
	public static void register(String login, String email,
			String device, String referral, String version, String sessionId, String currency, IRegisterListener listener) {
		try {
			// generated password: 8 random hex chars
			final String md5pass = generatePassword();
			final RegisterRequest request = new RegisterRequest(login, md5pass, email,
					device, referral, version, sessionId, currency);
			// The response body is not read; on success the listener gets the locally generated
			// password, because this is the only place it is known.
			SlotsServerClient.request(new RegistrationHandler(request).addResponseListener(new OnResponseListener<BaseResponse>() {
				
				@Override
				public void onError(Throwable th) {

					if(listener != null) {
						listener.onError(th);
					}
				}
				
				@Override
				public void onOk(BaseResponse response) {
					
					if(listener != null) {
						listener.onOk(login, md5pass, false, null);
					}
				}
			}));
		} catch (JSONException e) {
			if(listener != null) {
				listener.onError(e);
			}
			
		}
	}

	/**
	 * Returns true on every path, including when the request could not be built, so the return
	 * value says nothing about success.
	 */
	public static boolean fastLogin(String loginKey, String device, ILoginListener listener) {
		boolean res = true;
		try {
			final OnResponseListener<AuthResponse> responseListener = new OnResponseListener<AuthResponse>() {
				
				@Override
				public void onOk(AuthResponse response) {
					
					if(listener != null) {
						listener.onOk(response.getLogin(), response.getLoginKey());
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						// Comparing exact classes means a subclass of ParseResponseException does
						// not match and falls through to onError.
						Class<?> thClass = th.getClass();
						if(thClass.equals(ParseResponseException.class)) {
							ParseResponseException e = (ParseResponseException) th;
							// An already-logged-in answer counts as success, but with null login
							// and key, so listeners must handle nulls in onOk.
							if("user__already_loggedin".equals(e.getSysName())) {
								listener.onOk(null, null);
								return;
							}
						}
						listener.onError(th);
					}
				}
			};
			SlotsServerClient.request(new FastAuthHandler(new FastAuthRequest(loginKey, device)).addResponseListener(responseListener));
		} catch (JSONException e) {
			if(listener != null) {
				listener.onError(e);
			}
			
		}
		return res;
	}
	
	/**
	 * Uses the same error mapping as fastLogin: the already-logged-in case reaches onOk with nulls
	 * and every other failure goes to onError.
	 */
	public static void login(String email, String password, String device, ILoginListener listener) {
		try {
			SlotsServerClient.request(new AuthHandler(new AuthRequest(email, password, device)).addResponseListener(new OnResponseListener<AuthResponse>() {
				
				@Override
				public void onOk(AuthResponse response) {
					
					if(listener != null) {
						listener.onOk(response.getLogin(), response.getLoginKey());
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						Class<?> thClass = th.getClass();
						if(thClass.equals(ParseResponseException.class)) {
							ParseResponseException e = (ParseResponseException) th;
							if("user__already_loggedin".equals(e.getSysName())) {
								listener.onOk(null, null);
								return;
							}
						}
						
						listener.onError(th);
					}
				}
			}));
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * The server creates the new password and returns it; it goes back through IRegisterListener
	 * with isRestored set to true, so a caller can handle registration and restore with one
	 * listener.
	 */
	public static void restorePassword(final String login, IRegisterListener listener) {
		try {
			SlotsServerClient.request(new RestorePasswordHandler(new RestorePasswordRequest(login)).addResponseListener(new OnResponseListener<PasswordResponse>() {
				
				@Override
				public void onOk(PasswordResponse response) {
					
					if(listener != null) {
						listener.onOk(login, response.getPassword(), true, null);
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			}));
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
		
	}

	/**
	 * Switches the account between fun and real currency on the server and caches the resulting
	 * balance.
	 */
	public static void setMode(boolean isFunCurrency, final ISimpleServerListener listener) {
		try {
			SlotsServerClient.request(new SetModeHandler(new SetModeRequest(isFunCurrency)).addResponseListener(new OnResponseListener<ModeResponse>() {
				
				@Override
				public void onOk(ModeResponse response) {
					// SessionData is updated before the listener is told, so code in onOk already
					// sees the new balance and mode.
					SessionData.getInstance().setMoney(response.getBalance(), response.isFun());
					
					if(listener != null) {
						listener.onOk();
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			}));
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * Starts a chain of requests: balance first, then a fun or real branch, then profile and bonus
	 * data, and finally the stored user data through onOk. If no user is logged in it only logs a
	 * warning, and the listener gets no callback at all.
	 */
	public static void loadUserData(final ILoadUserDataListener listener) {

		final SessionData sessionData = SessionData.getInstance();
		if(!sessionData.isLoggedIn()) {
			LogUtil.w(ServerHelper.class, "Trying to update balance without being logged in...");
		} else {
			try {
				// Read once before the request, so the balance reported, and the mode later sent
				// to setMode, match the mode at call time even if SessionData changes meanwhile.
				final boolean isFun = sessionData.isFunCurrency();
				SlotsServerClient.request(new BalanceHandler(new BaseRequest()).addResponseListener(new OnResponseListener<BalanceResponse>() {
					@Override
					public void onOk(BalanceResponse balance) {
						if(listener != null) {
							listener.onBalance(balance.getMoney(isFun), isFun);
						}
						// Fun version: no bonus list or deposit check; the mode is set again and
						// the chain goes straight to getLevelAndBonus.
						if(sessionData.isFunVersion()) {
							setMode(isFun, new ISimpleServerListener() {
								
								@Override
								public void onOk() {
									getLevelAndBonus(listener);
								}
								
								@Override
								public void onError(Throwable th) {
									if(listener != null) {
										listener.onError(th);
									}
								}
							});
						} else {
							// Real version: the bonus list is fetched first, and the mode switch
							// and the rest of the chain start only after it succeeds, so a bonus
							// failure stops the whole load.
							getBonuses(new IGetBonusesListener() {
								
								@Override
								public void onOk(List<BonusData> bonuses) {
									if(listener != null) {
										BonusDataHelper bonusDataHelper = new BonusDataHelper(bonuses);
										listener.onRealBonus(bonusDataHelper);
										// The progress value and the flag both come from the same
										// helper, built from the bonus list just received.
										listener.onDemoBonus(bonusDataHelper.getBonusProgress(BonusType.VEGA_MOBI_FUN), !bonusDataHelper.isBonusAvailable(BonusType.VEGA_MOBI_FUN));
									}
									setMode(isFun, new ISimpleServerListener() {
										
										@Override
										public void onOk() {
											getLevelAndBonus(listener);
										}
										
										@Override
										public void onError(Throwable th) {
											if(listener != null) {
												listener.onError(th);
											}
										}
									});									
								}
								
								@Override
								public void onError(Throwable th) {
									if(listener != null) {
										listener.onError(th);
									}									
								}
							});
							// Runs alongside the bonus branch without waiting for it; one entry of
							// the deposit bonus type is enough to decide, so the page size is 1.
							// An empty list reports false.
							getCashierHistory(1, 1, DEPOSIT_BONUS_NAME, new ICashierHistoryListener() {
								
								@Override
								public void onOk(int pages, List<CashierHistoryItem> items) {
									if(listener != null) {
										listener.onDepositBonus(!items.isEmpty());
									}
								}
								
								@Override
								public void onError(Throwable th) {
									if(listener != null) {
										listener.onError(th);
									}
								}
							});
						}
					}
					
					@Override
					public void onError(Throwable th) {
						
						if(listener != null) {
							listener.onError(th);
						}
					}
				}));
			} catch (JSONException e) {
				
				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * Fetches the balance for the currency mode that is current at call time, without touching
	 * SessionData.
	 */
	public static void getBalance(final IBalanceListener listener) {
		try {
			final SessionData sessionData = SessionData.getInstance();
			final boolean isFun = sessionData.isFunCurrency();
			SlotsServerClient.request(new BalanceHandler(new BaseRequest()).addResponseListener(new OnResponseListener<BalanceResponse>() {
				
				@Override
				public void onOk(BalanceResponse response) {
					
					if(listener != null) {
						// A negative actual value is not passed on, so onActual runs only for
						// values of zero or more, and always before onOk.
						if(response.getActual() >= 0.0) {
							listener.onActual(response.getActual());
						}
						listener.onOk(response.getMoney(isFun));
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			}));
		} catch (JSONException e) {
			// Unlike the other methods, a request-building failure here only prints a stack trace,
			// so the listener never hears back.
			e.printStackTrace();
		}
	}

	/**
	 * Second stage of loadUserData. In the fun version it reports the fun bonus timer; otherwise
	 * it fetches the profile and caches it in SessionData. Either way it then moves on to
	 * getUserData.
	 */
	private static void getLevelAndBonus(ILoadUserDataListener listener) {
		try {
			if(SessionData.getInstance().isFunVersion()) {
				checkFunBonus(new ICheckBonusListener() {
					
					@Override
					public void onOk(int step, int secondsLeft, int sum) {
						
						if(listener != null) {
							listener.onFunBonus(step, secondsLeft, sum);
						}
						getUserData(listener);
					}
					
					@Override
					public void onError(Throwable th) {
						
						if(listener != null) {
							listener.onError(th);
						}
					}
				});
			} else {
				BaseRequest request = new BaseRequest();
				// Names the profile and account fields the server should return; the onOk below
				// reads the bonus, level, profile and account data from the result.
				request.setRequiredFields(new String[]{"profile", "level", "bonus", "accountMode", "accountMain", "accountFun", "accountActual", "accountCurrency", "accountPoints"});
				SlotsServerClient.request(new GetUserInfoHandler(request).addResponseListener(new OnResponseListener<UserInfoResponse>() {
					
					@Override
					public void onOk(UserInfoResponse response) {
						UserInfo userInfo = response.getUserInfo();
						SessionData sessionData = SessionData.getInstance();
						// These SessionData writes happen even when the listener is null, so the
						// cache is refreshed whether or not anyone is listening.
						sessionData.setBonus(userInfo.getBonusData());
						sessionData.setLevel(userInfo.getUserLevel());
						sessionData.setProfileData(userInfo.getProfileData());
						sessionData.setMoneyActual(userInfo.getAccountData().getActualBalance());
						sessionData.setAccountCurrency(userInfo.getAccountData().getCurrency(), true);
						sessionData.setMoney(userInfo.getAccountData());
						getUserData(listener);
					}
					
					@Override
					public void onError(Throwable th) {
						
						if(listener != null) {
							listener.onError(th);
						}
					}
				}));
			}
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * Last stage of loadUserData; the loaded user data reaches the listener's onOk, which ends a
	 * successful chain.
	 */
	private static void getUserData(final ILoadUserDataListener listener) {
		try {
			final GetDataHandler getDataHandler = new GetDataHandler(new BaseRequest());
			getDataHandler.addResponseListener(new OnResponseListener<UserDataResponse>() {
				
				@Override
				public void onOk(UserDataResponse response) {
					
					if(listener != null) {
						listener.onOk(response.getUserData());
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			});
			// The listener is attached before the request is submitted, so no response can arrive
			// before anyone is listening.
			SlotsServerClient.request(getDataHandler);
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * Passes the server's bonus list on unchanged; loadUserData wraps it in BonusDataHelper.
	 */
	public static void getBonuses(IGetBonusesListener listener) {
		try {
			SlotsServerClient.request(new GetBonusesHandler(new BaseRequest()).addResponseListener(new OnResponseListener<BonusesResponse>() {
				
				@Override
				public void onOk(BonusesResponse response) {
					
					if(listener != null) {
						listener.onOk(response.getBonuses());
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			}));
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * Sends the user data held in SessionData at call time; the listener is optional and receives
	 * the raw BaseResponse.
	 */
	public static void saveUserData(OnResponseListener<BaseResponse> listener) {
		try {
			UserDataRequest request = new UserDataRequest(SessionData.getInstance().getUserData());
		
			BaseJsonHandler<?, BaseResponse> handler;
			handler = new SetDataHandler(request);
			if(listener != null) {
				handler.addResponseListener(listener);
			}
			SlotsServerClient.request(handler);
		} catch (JSONException e) {
			// With no listener the JSON failure is only logged, so a save with a null listener
			// fails silently apart from the log.
			if(listener != null) {
				listener.onError(e);
			} else {
				LogUtil.e(ServerHelper.class, e);
			}
		}
	}

	public static void getSupportSettings(final ISupportSettingsListener listener) {
		try {
			SlotsServerClient.request(new SupportSettingsHandler(new BaseRequest()).addResponseListener(new OnResponseListener<SupportSettingsResponse>() {
				
				@Override
				public void onOk(SupportSettingsResponse response) {
					
					if(listener != null) {
						listener.onOk(response);
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			}));
		} catch (JSONException e) {
			if(listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * The argument order differs from the request constructor: login goes second and theme third.
	 */
	public static void sendSupportRequest(String name, String theme,
			String text, String login, final ISimpleServerListener listener) {
		try {
			final OnResponseListener<BaseResponse> responseListener = new OnResponseListener<BaseResponse>() {
				
				@Override
				public void onOk(BaseResponse response) {
					
					if(listener != null) {
						listener.onOk();
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			};
			SupportRequest request = new SupportRequest(name, login, theme, text);
			SlotsServerClient.request(new SupportHandler(request).addResponseListener(responseListener));
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
		
	}
	
	/**
	 * Claims the fun bonus only in the fun version; in any other case nothing is sent and the
	 * listener is never called. Only onOk is used, never onActual.
	 */
	public static void getFunBonus(final IBalanceListener listener) {
		if(SessionData.getInstance().isFunVersion()) {
			try {
				final OnResponseListener<MoneyResponse> responseListener = new OnResponseListener<MoneyResponse>() {
					
					@Override
					public void onOk(MoneyResponse response) {
						
						if(listener != null) {
							listener.onOk(response.getBalance());
						}
					}
					
					@Override
					public void onError(Throwable th) {
						
						if(listener != null) {
							listener.onError(th);
						}
					}
				};
				
				SlotsServerClient.request(new GetBonusHandler(new BaseRequest()).addResponseListener(responseListener));
			} catch (JSONException e) {
				
				if(listener != null) {
					listener.onError(e);
				}
			}			
		}
	}
	
	/**
	 * Unlike getFunBonus this check is not limited to the fun version; loadUserData calls it only
	 * on the fun path.
	 */
	public static void checkFunBonus(final ICheckBonusListener listener) {
		try {
			final OnResponseListener<CheckBonusResponse> responseListener = new OnResponseListener<CheckBonusResponse>() {
				
				@Override
				public void onOk(CheckBonusResponse response) {
					
					if(listener != null) {
						// The step is shifted down by one, so a server step of 1 arrives as 0, and
						// the sum is cast to int, which drops any fraction toward zero (12.9
						// becomes 12).
						listener.onOk(response.getStep() - 1, response.getLeftSeconds(), (int) response.getSum());
					}
				}
				
				@Override
				public void onError(Throwable th) {
					
					if(listener != null) {
						listener.onError(th);
					}
				}
			};
			SlotsServerClient.request(new CheckBonusHandler(new BaseRequest()).addResponseListener(responseListener));
		} catch (JSONException e) {
			
			if(listener != null) {
				listener.onError(e);
			}
		}
		
	}

	/**
	 * Like every cashier call below, this does nothing in the fun version and never calls the
	 * listener there, so callers should not wait for a reply in that mode.
	 */
	public static void getCashierSettings(final ICashierSettingsListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				final OnResponseListener<CashierSettingsResponse> responseListener = new OnResponseListener<CashierSettingsResponse>() {

					@Override
					public void onOk(CashierSettingsResponse response) {

						if(listener != null) {
							listener.onOk(response);
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierSettingsHandler(new BaseRequest()).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	public static void getCashierSetting(String type, final ICashierSettingListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				final OnResponseListener<CashierSettingResponse> responseListener = new OnResponseListener<CashierSettingResponse>() {

					@Override
					public void onOk(CashierSettingResponse response) {

						if(listener != null) {
							listener.onOk(response.getSetting());
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				// The type is given to the handler rather than the request object, which is
				// created empty.
				SlotsServerClient.request(new CashierSettingHandler(new CashierSettingRequest(), type).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * index and count select the page of history, and type filters it; the listener gets the total
	 * page count along with the items.
	 */
	public static void getCashierHistory(int index, int count, String type, final ICashierHistoryListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				final OnResponseListener<CashierHistoryResponse> responseListener = new OnResponseListener<CashierHistoryResponse>() {

					@Override
					public void onOk(CashierHistoryResponse response) {

						if(listener != null) {
							listener.onOk(response.getPages(), response.getItems());
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierHistoryHandler(new CashierHistoryRequest(index, count, type)).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * Same paging as getCashierHistory, but for payout history and without a type filter.
	 */
	public static void getOutCashierHistory(int index, int count, final ICashierOutHistoryListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				final OnResponseListener<CashierOutHistoryResponse> responseListener = new OnResponseListener<CashierOutHistoryResponse>() {

					@Override
					public void onOk(CashierOutHistoryResponse response) {

						if(listener != null) {
							listener.onOk(response.getPages(), response.getItems());
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierOutHistoryHandler(new CashierOutHistoryRequest(index, count)).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * The id of the payout to delete goes to the handler, and the request body is empty.
	 */
	public static void deleteOutCashier(String id, final ISimpleServerListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				final OnResponseListener<BaseResponse> responseListener = new OnResponseListener<BaseResponse>() {

					@Override
					public void onOk(BaseResponse response) {

						if(listener != null) {
							listener.onOk();
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new DeleteOutCashierHandler(new BaseRequest(), id).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * url is handed to the handler as the endpoint, and isSave is a boxed Boolean, so a null can
	 * reach the request unchanged.
	 */
	public static void payMobile(String url, String phone, double sum, Boolean isSave, final IPayLinkListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				CashierPayMobileRequest payRequest = new CashierPayMobileRequest(phone, sum, isSave);
				final OnResponseListener<CashierResponse> responseListener = new OnResponseListener<CashierResponse>() {

					@Override
					public void onOk(CashierResponse response) {

						if(listener != null) {
							// This endpoint can report failure inside a successful response, so
							// the error is rebuilt as a ParseResponseException from the response's
							// own message and type, and callers see a single onError path.
							if(response.hasError()) {
								listener.onError(new ParseResponseException(response.getErrorMessage(), 200, response.getErrorType()));
							} else {
								// On success the caller receives only the link from the response,
								// which it is expected to open to finish the payment.
								listener.onOk(response.getLink());
							}
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierPayMobileHandler(url, payRequest).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * Works like payMobile, with a card in place of a phone and no save flag; in-body errors are
	 * converted the same way.
	 */
	public static void payCard(String url, String card, double sum, final IPayLinkListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				CashierPayCardRequest payRequest = new CashierPayCardRequest(card, sum);
				final OnResponseListener<CashierResponse> responseListener = new OnResponseListener<CashierResponse>() {

					@Override
					public void onOk(CashierResponse response) {

						if(listener != null) {
							if(response.hasError()) {
								listener.onError(new ParseResponseException(response.getErrorMessage(), 200, response.getErrorType()));
							} else {
								listener.onOk(response.getLink());
							}
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierPayCardHandler(url, payRequest).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * type, phone and sum go to the three-argument CashierOutRequest; the response body is ignored
	 * and success is reported as a bare onOk.
	 */
	public static void cashout(int type, String phone, double sum, final ISimpleServerListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				CashierOutRequest payRequest = new CashierOutRequest(type, phone, sum);
				final OnResponseListener<BaseResponse> responseListener = new OnResponseListener<BaseResponse>() {

					@Override
					public void onOk(BaseResponse response) {

						if(listener != null) {
							listener.onOk();
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierOutHandler(payRequest).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

	/**
	 * Uses the five-argument CashierOutRequest with a fixed type of 0, and the card number, expiry
	 * month and year taken from the caller; it is otherwise the same as cashout.
	 */
	public static void cashoutVisa(String visa, double sum, String month, String year, final ISimpleServerListener listener) {

		if(!SessionData.getInstance().isFunVersion()) {

			try {
				CashierOutRequest payRequest = new CashierOutRequest(0, visa, sum, month, year);
				final OnResponseListener<BaseResponse> responseListener = new OnResponseListener<BaseResponse>() {

					@Override
					public void onOk(BaseResponse response) {

						if(listener != null) {
							listener.onOk();
						}
					}

					@Override
					public void onError(Throwable th) {

						if(listener != null) {
							listener.onError(th);
						}
					}
				};

				SlotsServerClient.request(new CashierOutHandler(payRequest).addResponseListener(responseListener));
			} catch (JSONException e) {

				if(listener != null) {
					listener.onError(e);
				}
			}
		}
	}

}
