/*
 * Background task that downloads a properties file from the URL given as its first argument and
 * copies its flags into the shared session data. Download or parse errors are only logged. In that
 * case the properties stay empty and every flag takes its default, so session settings are still
 * written. When loadGeoPosition is true, it also starts a country lookup on the same worker
 * thread.
 */
package com.core.engine.utils.asyncs;

import android.os.AsyncTask;

import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.SessionData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class ApplicationSetting extends AsyncTask<String, Void, Void>  {

    
    @Override
    protected Void doInBackground(String... params) {
            String url = "";
            // With no argument the URL stays empty, the URL constructor throws
            // MalformedURLException, and only defaults are applied.
            if (params.length > 0) {
                url = params[0];
            }
            
            SessionData sessionData = SessionData.getInstance();
            Properties geoInfo = new Properties();
            InputStreamReader in = null;
            BufferedReader input = null;
            try {
                URL realUrl = new URL(url);  
                in = new InputStreamReader(realUrl.openStream(), "UTF-8");
                input = new BufferedReader(in);
                geoInfo.load(input);
                // If the stream is already closed, calling close again has no effect under the
                // Closeable contract, so the second close in finally does no harm.
                input.close();
            } catch (MalformedURLException e) {
                LogUtil.e(this, e);
            } catch (IOException e) {
                LogUtil.e(this, e);
            } finally {
                try {
                    // Closing the buffered reader also closes the reader it wraps. The bare reader
                    // is closed directly only when wrapping never happened.
                    if (input != null) {
                        input.close();
                    } else if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    LogUtil.e(this, e);
                }
            }
            
            // Boolean.valueOf returns true only for "true", ignoring case. Any other value, or a
            // missing key, gives false.
            Boolean useCashier = Boolean.valueOf(geoInfo.getProperty("enableCashier", "false"));
            Boolean loadGeoPosition = Boolean.valueOf(geoInfo.getProperty("loadGeoPosition", "false"));
            Boolean redownloadShowPopup = Boolean.valueOf(geoInfo.getProperty("showRedownloadPopup", "false"));
            // A missing package name is passed on as null together with the popup flag.
            String redownloadAppPackage = geoInfo.getProperty("redownloadAppPackage", null);
            sessionData.setCashierEnabled(useCashier);
            sessionData.setRedownloadParam(redownloadShowPopup, redownloadAppPackage);
            if (loadGeoPosition) {
                AndroidUtil.getUserCountry();
            }
        return null;
    }

}
