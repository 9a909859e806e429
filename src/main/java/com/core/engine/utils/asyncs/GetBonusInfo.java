/*
 * Background task that downloads a properties file of bonus entries, replaces the stored bonus
 * data with them, and prefetches their images. Each key names a bonus and each value is expected
 * to be JSON. The raw value is stored through BonusDataHelper before parsing, so entries that fail
 * to parse are still saved. Parsed entries hand their image URLs to the image loader, which starts
 * loading them with no listener. Network errors are only logged and leave the properties empty,
 * yet the stored bonus data is still cleared.
 */
package com.core.engine.utils.asyncs;

import android.content.Context;
import android.os.AsyncTask;

import com.core.engine.server.entity.v2.BonusInfo;
import com.core.engine.utils.BonusDataHelper;
import com.core.engine.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBonusInfo extends AsyncTask<String, Void, Void>  {
    
    /**
     * Used for storing bonus data and for logging parse errors, and held for the task's lifetime.
     */
    private Context mContext;
    
    public GetBonusInfo(Context context) {
        mContext = context;
    }
    
    
    @Override
    protected Void doInBackground(String... params) {
            String url = "";
            // With no argument the empty URL throws MalformedURLException, which is logged and
            // leaves no entries.
            if (params.length > 0) {
                url = params[0];
            }
            
            Properties bonusInfo = new Properties();
            InputStreamReader in = null;
            BufferedReader input = null;
            try {
                URL realUrl = new URL(url);  
                in = new InputStreamReader(realUrl.openStream(), "UTF-8");
                input = new BufferedReader(in);
                bonusInfo.load(input);
                input.close();
            } catch (MalformedURLException e) {
                LogUtil.e(this, e);
            } catch (IOException e) {
                LogUtil.e(this, e);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    } else if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    LogUtil.e(this, e);
                }
            }
            
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Cleared before the loop runs, so a failed download leaves no bonus info stored at
            // all.
            BonusDataHelper.clearBonusInfo(mContext);
            BonusInfo bonus;
            // Properties keys come back in hash-table order, so bonuses are stored and prefetched
            // in no fixed order.
            Enumeration<Object> keys = bonusInfo.keys();
            while (keys.hasMoreElements()) {
                String currentKey = (String) keys.nextElement();
                String info = bonusInfo.getProperty(currentKey);
                // Reset on each pass so that a JSON failure cannot reuse the bonus parsed for the
                // previous key.
                bonus = null;
                BonusDataHelper.addBonusInfo(mContext, currentKey, info);
                LogUtil.d(this, MessageFormat.format("Bonus info for {0} = {1}", currentKey, bonusInfo.getProperty(currentKey)));
                if (info != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        bonus = new BonusInfo(currentKey, jsonObject);
                    } catch (JSONException e) {
                        LogUtil.d(mContext, MessageFormat.format("Error parse bonus info {0}", e));
                    }
                    // Only entries that parsed into a BonusInfo have their images requested; a
                    // null URL array is skipped.
                    if (bonus != null) {
                        String[] bonusImageUrls = bonus.getImageUrls();
                        if (bonusImageUrls != null) {
                            for (String imageUrl : bonusImageUrls) {
                                imageLoader.loadImage(imageUrl, null);
                            }
                        }
                    }
                }
            }
        return null;
    }

}
