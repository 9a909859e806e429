package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the MobileAppTracker (MAT) attribution SDK, which no package registry serves. It
 * keeps one instance and, like a tracker that is switched off, records nothing and sends nothing.
 */
public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new MobileAppTracker();
        }
    }

    /**
     * Null until init has run.
     */
    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
    }

    public void setAndroidId(String androidId) {
    }

    public void setDeviceId(String deviceId) {
    }

    public void setMacAddress(String macAddress) {
    }

    public void measureSession() {
    }

    public void setReferralSources(Activity activity) {
    }
}
