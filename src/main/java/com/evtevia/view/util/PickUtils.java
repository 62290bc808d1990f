package com.evtevia.view.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：拍照（请求码 168）或从相册选图（169），再裁剪成正方形（170）。
 * 拍照的原图路径在 pickPicture，裁剪结果在 tempPicture。
 */
public class PickUtils {

    private static final int REQUEST_CAMERA = 168;
    private static final int REQUEST_GALLERY = 169;
    private static final int REQUEST_CROP = 170;

    private static final int AVATAR_SIZE = 300;

    /** 拍照输出的文件路径 */
    public static String pickPicture;
    /** 裁剪后的头像文件 */
    public static File tempPicture = new File(photoDir(), "avatar_crop.jpg");

    private static File photoDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "oula/photo");
        dir.mkdirs();
        return dir;
    }

    public static void doTakePhoto(Activity activity) {
        File photo = new File(photoDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        pickPicture = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void doPickPhotoFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void doCropPhoto(Activity activity, Uri uri) {
        tempPicture = new File(photoDir(), "avatar_crop.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPicture));
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** 按照片的 EXIF 方向把图片转正后写回原文件（部分相机拍出的照片是横的） */
    public static void rotatePhotoAndSave(String path, Activity activity) {
        if (path == null) {
            return;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return;
            }
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(path)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
