/*
 * Downloads an update APK through the system DownloadManager to a fixed external-storage file, and
 * later installs it. start cancels any earlier task and records the new ID in the static
 * downloadId, which CXDownloadReceiver checks on completion before it calls installApk. installApk
 * clears that ID and checks that the file exists and has the same package name and signatures as
 * the running app. It then launches the installer with a content URI on Android 7.0 and later, or
 * with a file URI before that. A constructor must run before installApk, because it sets the
 * static saveFile.
 */
package com.project.oula.util.down;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.project.oula.https.LogUtil;

import java.io.File;
import java.util.Arrays;

public class CXVersionCheckUtils {
    /**
     * 0 means no download is tracked; start sets this, installApk resets it, and the receiver
     * reads it from the same package.
     */
    static long downloadId = 0;
    private Activity activity;
    private static Activity activity2;
    private static File saveFile;

    public CXVersionCheckUtils(Activity activity) {
        this.activity = activity;
        activity2 = activity;
        initFile();
    }

    private void initFile() {
        // Created once per process, so every later instance reuses the same path.
        if (saveFile == null) {
            saveFile = new File(Environment.getExternalStorageDirectory(), "oule.apk");
        }
    }

    public void start(String downloadUrl, String title, String description) {
        // Removes the previous task so that only one update download is tracked; calling start
        // twice keeps only the second ID.
        if (downloadId != 0) {
            clearCurrentTask(downloadId);
        }
        downloadId = download(downloadUrl, title, description);
    }

    /**
     * 通过downloadmanager下载
     */
    public long download(String apkUrl, String title, String description) {
        LogUtil.i("这里将要下载");
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //只允许wifi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //下载中和下载完成后都显示在通知栏中
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //在APP的DOWNLOAD文件夹下载
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, title);
        // Removes a leftover APK from an earlier download before the new one is written to the
        // same path.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        // This call comes after the external-files destination, so the download goes to saveFile,
        // the path installApk reads.
        request.setDestinationUri(Uri.fromFile(saveFile));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        //获取该下载任务的下载ID
        return downloadManager.enqueue(request);
    }

    /**
     * 同一时间只能下载一个apk，此处将之前的任务先删除
     *
     * @param downloadId
     */
    public void clearCurrentTask(long downloadId) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装应用
     */
    public static void installApk(Context context) {
        // Reset before any check, so a later start does not try to remove this task even if
        // installation is rejected below.
        downloadId = 0;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // chmod 644 grants read access to group and others; the process is started but not
            // awaited, and failures are only logged.
            String[] str = new String[]{"chmod", "644", saveFile.getAbsolutePath()};
            ProcessBuilder builder = new ProcessBuilder(str);
            builder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i("这里将要安装");
        LogUtil.i("这是安装的地址：saveFile:" + saveFile);
        if (!saveFile.exists()) {
            Toast.makeText(context, "下载的安装包不存在", Toast.LENGTH_SHORT).show();
            LogUtil.i("这是下载的安装包不存在");
            return;
        } else {
            LogUtil.i("这是下载的安装包存在");
        }

        if (!isSignedLikeInstalledApp(context, saveFile)) {
            Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
            LogUtil.i("安装包签名与当前应用不一致");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.i("这>7.0");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            Uri contentUri = FileProvider.getUriForFile(context, "com.project.oula.fileprovider", saveFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {

            LogUtil.i("这<7.0");

            intent.setDataAndType(Uri.fromFile(saveFile),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static void showToasts(String message) {
    }

    private static boolean isSignedLikeInstalledApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element in order, so the same
            // certificates in another order would not match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            // Any failure, such as the installed package not being found, makes the check fail.
            e.printStackTrace();
            return false;
        }
    }
}
