/*
 * Downloads an APK in the background and reports its state through a Handler. run deletes any
 * earlier oule.apk at a fixed path, enqueues a hidden, WiFi-only DownloadManager request into the
 * app's external Downloads folder, and then polls that download until it finishes. Each poll posts
 * a message whose what is the DownloadManager status code, with the percentage as obj while
 * running. The static downloadPath is filled in when the request is built.
 */
package com.project.oula.util.down;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.project.oula.https.LogUtil;

import java.io.File;

public class DownLoadRunnable implements Runnable {
    /**
     * Empty until CreateRequest runs; after that it holds the expected absolute path of the
     * downloaded APK.
     */
    public  static String downloadPath="";
    private Context mContext;
    private String url;
    private Handler handler;
    /**
     * External storage root when media is mounted, otherwise the fixed /mnt/sdcard path; used only
     * to build downloadPath.
     */
    private static final String SAVE_PIC_PATH =
            android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)
                    ? android.os.Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";

    public DownLoadRunnable(Context mContext, String url, Handler handler) {
        this.mContext = mContext;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The file is deleted only when a regular file is at this path; a missing file or a
        // directory is left alone.
        File file=new File("/storage/emulated/0/Android/data/com.project.oula/files/Download/oule.apk");
        if(file.isFile()){
            if(file.exists()){
                file.delete();//删除文件
            }
        }
        LogUtil.i("删除已下载的");
        // Blocks the calling thread until the polling loop in queryDownloadProgress ends, so run
        // should be started off the main thread.
        startDownload();
    }


    /*下载入口*/
    private long startDownload() {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService( Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(CreateRequest(url));
        queryDownloadProgress(downloadId, downloadManager);
        return downloadId;
    }
        /*查询下载进度*/

    private void queryDownloadProgress(long id, DownloadManager dm) {
        DownloadManager.Query query = new DownloadManager.Query();
        Boolean downloading = true;
        query.setFilterById(id);
        // Queries again after every pass; only SUCCESSFUL, FAILED or an exception end the loop,
        // while PAUSED, PENDING and RUNNING keep it going.
        while (downloading) {
            try {
                Cursor c = dm.query(query);
                // A null or empty cursor sends no message for this pass.
                if (null != c && c.moveToFirst()) {
                    //i就是返回的状态码
                    int i = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (i) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            downloading = false;
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            handler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();

                            break;
                        case DownloadManager.STATUS_RUNNING:
                            int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            int downloadSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Float division keeps the fraction: 512 of 2048 bytes gives 0.25
                            // times 100, so 25 is sent.
                            int progress = (int) ((downloadSize / (float) totalSize) * 100);
                            /**
                             * 进程发送
                             * 辅助子线程中的handler，向主线程中handleMessage发送消息，并且数据由参数携带过去
                             */
                            handler.obtainMessage(DownloadManager.STATUS_RUNNING, progress).sendToTarget();
                            break;
                        case DownloadManager.STATUS_PENDING:
                            handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            //下载失败，下载异常处理
                            handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            downloading = false;
                            break;
                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                // Any exception is printed and stops polling without sending a message.
                e.printStackTrace();
                break;
            }
        }
    }

    private DownloadManager.Request CreateRequest(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));//创建请求
        //不显示通知栏
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        //只允许wifi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //设置下载到手机哪个目录
        request.setDestinationInExternalFilesDir(mContext,Environment.DIRECTORY_DOWNLOADS,"oule.apk");
        // The path is assembled by hand from SAVE_PIC_PATH, the fixed package folder and the file
        // name, not read back from the request.
        downloadPath=SAVE_PIC_PATH+"/Android/data/com.project.oula/files/Download/oule.apk";
        LogUtil.i("下载地址："+downloadPath);
        return request;
    }
}
