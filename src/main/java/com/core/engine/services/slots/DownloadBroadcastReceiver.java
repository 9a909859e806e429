/*
 * Receives DownloadManager broadcasts and logs the action and every extra at warning level. Only a
 * notification click leads anywhere: it opens StartActivity for the clicked download, while a
 * completed download is logged and nothing more.
 */
package com.core.engine.services.slots;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.engine.activities.StartActivity;
import com.core.engine.utils.LogUtil;

import java.text.MessageFormat;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		LogUtil.w(this, MessageFormat.format("Download action: {0}", action));
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				LogUtil.w(this, MessageFormat.format("Extra: {0} => {1}", key, extras.get(key)));
			}
		}
		
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
		} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
			if (ids != null) {
				// Only the first of the clicked download ids is passed on, with null as the second
				// argument.
				StartActivity.show(context, null, ids[0]);
			}
		}
	}
}
