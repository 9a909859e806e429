/*
 * Sets up one static tracker instance, gives it device identifiers for attribution, and lets
 * activities report sessions through it. Both start and initMAT lead to init, which creates the
 * tracker and then fills in identifiers on a background thread. logMatSession does nothing until
 * that static field is set, so initMAT must run first. The static field is shared by the init
 * path, the worker thread and session logging.
 */
package com.core.engine.utils.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.core.engine.utils.AndroidUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;

public class EventTracker {
    /**
     * Set once by initMAT and null until then, which logMatSession checks.
     */
    private static MobileAppTracker sMobileAppTracker;
    
    public static void start(Context context) 
    {
        initMAT(context);
    }
    
    public static void initMAT(Context context) 
    {
        MobileAppTracker.init(context, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        sMobileAppTracker = MobileAppTracker.getInstance();
        fillMatAttribution(context);
    }

    private static void fillMatAttribution(final Context context) {
        // The advertising ID lookup runs on a separate thread, so identifiers reach the tracker
        // some time after initMAT returns. A session measured right away may go out without them.
        Thread fillMatAttributionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info advertisingInfo = AndroidUtil.getAdvertisingInfo(context);
                // Without advertising info, it falls back to the Android ID, the telephony device
                // ID and the Wi-Fi MAC address.
                if (advertisingInfo != null) {
                    sMobileAppTracker.setGoogleAdvertisingId(advertisingInfo.getId(),
                        advertisingInfo.isLimitAdTrackingEnabled());
                } else {
                    sMobileAppTracker.setAndroidId(Settings.Secure.getString(
                            context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = manager.getDeviceId();
                    sMobileAppTracker.setDeviceId(deviceId);
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    sMobileAppTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
                }
            }
        });
        fillMatAttributionThread.start();
    }
    
    public static void logMatSession(Activity activity) {
        // Returns silently when init has not run or no activity is given.
        if (activity != null && sMobileAppTracker != null) {
            sMobileAppTracker.measureSession();
            sMobileAppTracker.setReferralSources(activity);
        }
    }
}
