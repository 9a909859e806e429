/*
 * Static helpers that wrap Android calls with fallbacks: intents for URLs, the store and other
 * apps, a validating text dialog, device identity, a separate preferences file, and network,
 * telephony and storage checks. Most take a Context. The persistent-setting and country methods
 * use CoreApplication's context instead, so they need the application to have been created first.
 */
package com.core.engine.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.core.CoreApplication;
import com.core.engine.controls.input.AbstractInput;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Device, package, network, storage and dialog helpers. Persistent settings live in their own
 * preferences file, apart from "SlotEngine".
 */
public class AndroidUtil {

	private static final String PERSISTENT_SETTINGS = "PersistentSettings";

	/**
	 * The value, or the fallback when the key is missing or JSON null.
	 */
	public static String optString(JSONObject o, String key, String fallback) {
		// JSONObject.optString turns a JSON null into the string "null", so isNull is checked
		// first; a missing key also counts as null and gives the fallback.
		return o.isNull(key) ? fallback : o.optString(key, fallback);
	}

	/**
	 * Throws ActivityNotFoundException when nothing handles the URL.
	 */
	public static void openUrl(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws,
		// so only such contexts get the flag.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void openPlayMarket(Context ctx, String packageName) {
		try {
			openUrl(ctx, "market://details?id=" + packageName);
		} catch (ActivityNotFoundException e) {
			// Used when no app handles the market scheme; if nothing handles the web URL either,
			// this second call throws to the caller.
			openUrl(ctx, "http://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	/**
	 * Shows a text input dialog on the UI thread. OK hands the text to l.onSetValue: null closes
	 * the dialog, an error message is shown and keeps it open. Cancel and back call l.onCancel.
	 * isEnter allows several lines.
	 */
	public static void showTextInput(final Activity ctx, final String title, final String message, final String hint,
			final String value, final boolean isPassword, final boolean isEnter, final boolean isNumber,
			final AbstractInput.OnTextInputListener l) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(ctx);
				// Builds the input type: a number password gets the number password variation, a
				// text password gets the text one, and multi-line is added only to plain text.
				// Example: isNumber and isPassword give TYPE_CLASS_NUMBER |
				// TYPE_NUMBER_VARIATION_PASSWORD, and isEnter is ignored.
				int type = isNumber ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
				if (isPassword) {
					type |= isNumber ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
				} else if (isEnter && !isNumber) {
					type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				}
				input.setInputType(type);
				input.setHint(hint);
				input.setText(value);
				// The OK button gets a null listener here and its real one after show, because a
				// listener set through the builder always dismisses the dialog.
				final AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setView(input)
						.setPositiveButton(android.R.string.ok, null)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								l.onCancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								l.onCancel();
							}
						}).create();
				dialog.show();
				// Buttons exist only once the dialog is shown; replacing the listener here lets a
				// non-null error from onSetValue keep the dialog open.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String error = l.onSetValue(input.getText().toString());
						if (error == null) {
							dialog.dismiss();
						} else {
							input.setError(error);
						}
					}
				});
			}
		});
	}

	public static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so this checked exception is turned into
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The first e-mail account of the device, or an address made from the device id.
	 */
	public static String getEmail(Context ctx) {
		for (Account account : AccountManager.get(ctx).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return MessageFormat.format("{0}@{1}", getDeviceId(ctx), ctx.getPackageName());
	}

	/**
	 * ANDROID_ID, or a random id made once and kept in the persistent settings. Never null.
	 */
	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be empty or null. The fallback is created once and read back from the
		// preferences on later calls, so it stays the same until the app data is cleared.
		if (TextUtils.isEmpty(id)) {
			SharedPreferences settings = getPersistentSettings(ctx);
			id = settings.getString("deviceId", null);
			if (id == null) {
				// A random UUID without dashes: 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				settings.edit().putString("deviceId", id).apply();
			}
		}
		return id;
	}

	public static String readPersistentSetting(String key, String def) {
		// Needs CoreApplication.onCreate to have run, since getContext returns null before that.
		return getPersistentSettings(CoreApplication.getContext()).getString(key, def);
	}

	public static void writePersistentSetting(String key, String value) {
		getPersistentSettings(CoreApplication.getContext()).edit().putString(key, value).apply();
	}

	public static void writePersistentSettingBoolean(String key, boolean value) {
		getPersistentSettings(CoreApplication.getContext()).edit().putBoolean(key, value).apply();
	}

	private static SharedPreferences getPersistentSettings(Context ctx) {
		return ctx.getSharedPreferences(PERSISTENT_SETTINGS, Context.MODE_PRIVATE);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no connectivity service and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstalled(Context ctx, String packageName) {
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean launchApp(Context ctx, String packageName) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		// Null when the package is missing or has no launcher activity.
		if (intent == null) {
			return false;
		}
		try {
			// The flag lets this start from any context, not only from an activity.
			ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (ActivityNotFoundException e) {
			LogUtil.w(AndroidUtil.class, MessageFormat.format("Cannot launch {0}", packageName), e);
			return false;
		}
	}

	/**
	 * The country of the mobile network, else of the default locale, as an upper-case code.
	 */
	public static String getUserCountry() {
		TelephonyManager tm = (TelephonyManager) CoreApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm == null ? null : tm.getNetworkCountryIso();
		// The network country is empty without a registered network, so the locale's country is
		// used instead. US casing keeps the result independent of the locale, e.g. "ru" becomes
		// "RU". The result can be empty when the locale has no country.
		return (TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
	}

	/**
	 * Null when the advertising id cannot be had, e.g. without Google Play services. Call it off
	 * the main thread.
	 */
	public static AdvertisingIdClient.Info getAdvertisingInfo(Context ctx) {
		try {
			// This call blocks and throws when it is called on the main thread or when the service
			// is unavailable; every exception is logged and turned into null.
			return AdvertisingIdClient.getAdvertisingIdInfo(ctx);
		} catch (Exception e) {
			LogUtil.w(AndroidUtil.class, "Advertising id is not available", e);
			return null;
		}
	}

	public static boolean isStorageWriteable() {
		// Only MEDIA_MOUNTED counts; a read-only mount or removed storage gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
