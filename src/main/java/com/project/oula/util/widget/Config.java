package com.project.oula.util.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 活体检测图片：SDK 给的 Base64 转成图片，存到 SAVE_REAL_PATH 下待上传，上传后删除。
 */
public class Config {

    /** 图片保存目录，调用方设为 getPath() + "/FaceLiveness" */
    public static String SAVE_REAL_PATH = getPath() + "/FaceLiveness";

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 外部存储根目录 */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 没有存储权限时向用户申请 */
    public static void verifyStoragePermissions(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(STORAGE_PERMISSIONS, 1);
        }
    }

    /** 相机或存储卡权限没有时，两个一次申请（分两次申请时第二次会被系统丢掉） */
    public static void verifyCameraAndStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** 存为 SAVE_REAL_PATH/fileName.webp */
    @SuppressWarnings("deprecation")
    public static void saveFile(Bitmap bitmap, Context context, String fileName) throws IOException {
        save(bitmap, fileName + ".webp", Bitmap.CompressFormat.WEBP);
    }

    /** 存为 SAVE_REAL_PATH/fileName.png */
    public static void saveFilePng(Bitmap bitmap, Context context, String fileName) throws IOException {
        save(bitmap, fileName + ".png", Bitmap.CompressFormat.PNG);
    }

    private static void save(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws IOException {
        File dir = new File(SAVE_REAL_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建目录 " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(format, 90, out);
        }
    }

    public static void DeleteImage(Context context, String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
