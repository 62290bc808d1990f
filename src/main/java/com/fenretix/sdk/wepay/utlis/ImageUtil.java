package com.fenretix.sdk.wepay.utlis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 图片的压缩与 Base64 编码；压缩后的图片存在临时目录 */
public class ImageUtil {

    /** 压缩时长边的上限（像素） */
    private static final int MAX_SIDE = 1280;

    /** 文件内容的 Base64（不换行），读不到时为 null */
    public static String imageToBase64(String path) {
        if (path == null) return null;
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e("imageToBase64: " + e);
            return null;
        }
    }

    /** 把图片缩到长边不超过 1280 像素，存成 JPEG，返回新文件的路径；解不开时返回原路径 */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;
        String saved = save(bitmap, 90);
        return saved == null ? path : saved;
    }

    /** 降低 JPEG 质量直到不超过 maxKb，存成文件并返回路径 */
    public static String compressByQuality(Bitmap bitmap, int maxKb) {
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return write(out.toByteArray());
    }

    private static String save(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return write(out.toByteArray());
    }

    private static String write(byte[] data) {
        try {
            File file = File.createTempFile("webox_", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("save image: " + e);
            return null;
        }
    }
}
