package com.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.core.engine.utils.LogUtil;

import java.text.MessageFormat;

/**
 * Receives the install referrer ("r_id=..&tr_id=..&.."), stores it in the "SlotEngine" preferences
 * as the "googleReferrer" URI under the names StartActivity reads (refid, tr; others as they come)
 * and ends the referrer wait. StartActivity also calls onReceive directly, so no broadcast result
 * is used.
 */
public class CoreReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        LogUtil.d(this, MessageFormat.format("Install referrer: {0}", referrer));
        SharedPreferences.Editor editor = context.getSharedPreferences("SlotEngine", Context.MODE_PRIVATE).edit();
        if (!TextUtils.isEmpty(referrer)) {
            Uri received = Uri.parse("referrer://install?" + referrer);
            Uri.Builder stored = new Uri.Builder().scheme("referrer").authority("install");
            for (String name : received.getQueryParameterNames()) {
                String value = received.getQueryParameter(name);
                stored.appendQueryParameter("r_id".equals(name) ? "refid" : "tr_id".equals(name) ? "tr" : name, value);
                // the transaction id is sent at registration under the same name
                if ("transaction_id".equals(name)) {
                    editor.putString("realTransactionId", value);
                }
            }
            editor.putString("googleReferrer", stored.build().toString());
        }
        editor.putBoolean("googleReferrerParse", false).apply();
    }
}
