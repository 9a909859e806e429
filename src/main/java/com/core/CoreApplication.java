package com.core;

import android.app.Application;
import android.content.Context;

import com.core.engine.server.PushServerClient;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.utils.AndroidUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: starts the server clients and the image loader, and keeps the process-wide
 * context for code that has none.
 */
public class CoreApplication extends Application {
    private static CoreApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SlotsServerClient.init(this);
        PushServerClient.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return sInstance;
    }

    /**
     * The app's own version code, 0 before the application is created.
     */
    public static int getVersionCode() {
        return sInstance == null ? 0 : AndroidUtil.getPackageInfo(sInstance).versionCode;
    }
}
