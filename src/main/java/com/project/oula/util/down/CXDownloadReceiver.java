/*
 * Handles DownloadManager broadcasts. A finished download triggers installation only when its ID
 * matches the one CXVersionCheckUtils stored when it enqueued the update. A click on the download
 * notification opens the system downloads list.
 */
package com.project.oula.util.down;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.project.oula.https.LogUtil;

/**
 * 描述：版本更新的广播接收器，属于标准化代码（设置的广播的匹配字段参照自DownloadManager的广播标识字段）<br>
 */
public class CXDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // 只安装 CXVersionCheckUtils 开始的那个下载
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != CXVersionCheckUtils.downloadId) return;
            LogUtil.i("这里是广播 " +
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            CXVersionCheckUtils.installApk(context);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent intentDetail = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // The receiver's context is not an Activity, so starting an activity from it needs a
            // new task.
            intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentDetail);
        }
    }
}
