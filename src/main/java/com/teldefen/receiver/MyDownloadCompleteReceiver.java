/*
 * Checks that a download-complete broadcast belongs to the package download whose id is stored in
 * the "version_upgrade_infos" preferences. It then stops listening and passes the stored version's
 * file to the installer.
 */
package com.teldefen.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bellatro.client.android.keyboard.ActivityHelper;

/**
 * Registered by ActivityHelper when it enqueues the new version's package: when that download
 * completes, the installer is opened for it.
 */
public class MyDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("version_upgrade_infos", Context.MODE_PRIVATE);
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // An intent without the id extra gives -1 and is dropped. The stored default of -2 keeps a
        // missing preference from matching any id, so completions of other downloads are ignored.
        if (downloadId == -1L || downloadId != prefs.getLong("downloadId", -2L)) {
            return;
        }
        context.unregisterReceiver(this);
        Uri apk = ActivityHelper.getDownloadedApkUri(context, prefs.getString("version", "0"));
        if (apk != null) {
            ActivityHelper.installApk(context, apk);
        }
    }
}
