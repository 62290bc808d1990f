/*
 * Runs face liveness capture and returns saved face images to the caller as an activity result.
 * onCreate fills the shared static ExampleApplication.livenessList with Eye followed by randomly
 * drawn head or mouth actions, which the parent liveness screen then asks for. When capture
 * finishes OK, getBestImage orders the candidate images by the score in their keys and saveImage
 * writes them as PNG files, returning their paths with type "1". Tapping close or pressing the key
 * handled in onKeyDown returns type "0" instead. On a detection timeout a TimeoutDialog pauses
 * capture and calls back onRecollect or onReturn.
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.project.oula.activity.widget.DefaultDialog;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.activity.widget.TimeoutDialog;
import com.project.oula.https.LogUtil;
import com.project.oula.util.widget.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 活体采集
 */
public class FaceLivenessExpActivity_creditRating extends FaceLivenessActivity implements TimeoutDialog.OnTimeoutDialogClickListener {
    private String TAG="活体检测 评分采集";
    /**
     * Sent back by SetFinish as the "content" string; nothing in this class changes it from empty.
     */
    private String content="";
    /**
     * Filled by saveImage with the path of each PNG written, in descending score order.
     */
    private ArrayList<String> list_picmaibo = new ArrayList<>(); //保存到本地的图片路径
    private DefaultDialog mDefaultDialog;
    private TimeoutDialog mTimeoutDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(this);
        // The list is static and shared, so it is cleared first; otherwise actions from an earlier
        // run would pile up ahead of this run's sequence.
        ExampleApplication.livenessList.clear();
        ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
        List<String> sortList= new ArrayList<String>();
        sortList.add("Mouth");
        sortList.add("HeadUp");
        sortList.add("HeadDown");
        sortList.add("HeadLeft");
        sortList.add("HeadRight");
        sortList.add("HeadLeftOrRight");
        // Draws without replacement: each pick is removed from sortList, so three distinct names
        // come out of the six, for example HeadDown, Mouth, HeadRight.
        for (int i=0;i<3;i++) {
            Random random = new Random();
            String type =sortList.get(random.nextInt(sortList.size()));
            sortList.remove(type);
            addLiven(type);
        }

        LogUtil.i("onCreate:当前指定的动作为： "+ExampleApplication.livenessList.toString());
    }
    /**
     * Maps a drawn name to its LivenessTypeEnum value and appends it after Eye; a name with no
     * matching case appends nothing.
     */
    private void addLiven(String type){
        switch (type) {
            case "Mouth":
                ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
                break;
            case "HeadUp":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
                break;
            case "HeadDown":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadDown);
                break;
            case "HeadLeft":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
                break;
            case "HeadRight":
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: " );
        // Re-registered on every resume, including the manual onResume from onRecollect, so close
        // always goes through SetFinish and reports type "0".
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFinish();
            }
        });
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageMap,
                                     HashMap<String, ImageInfo> base64ImageMastImage, int currentLiveness) {
        super.onLivenessCompletion(status, message, base64ImageMap, base64ImageMastImage, currentLiveness);
        // Images are handled only when the status is OK and the parent has flagged completion;
        // other statuses except the timeout are left to the superclass.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageMap, base64ImageMastImage);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
        }
    }

    /**
     * 超时弹出框
     */
    private void showMessageDialog() {
        mTimeoutDialog = new TimeoutDialog(this);
        mTimeoutDialog.setDialogListener(this);
        mTimeoutDialog.setCanceledOnTouchOutside(false);
        mTimeoutDialog.setCancelable(false);
        mTimeoutDialog.show();
        // Calls onPause directly so the parent stops detecting while the dialog is open;
        // onRecollect undoes this with onResume.
        onPause();
    }
    /**
     * 点击重新采集
     */
    public void onRecollect() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        if (mViewBg != null) {
            mViewBg.setVisibility(View.GONE);
        }
        // Resumes capture through the lifecycle method rather than restarting the activity, so the
        // current action list is kept.
        onResume();
    }
    /**
     * 点击返回
     */
    public void onReturn() {
        if (mTimeoutDialog != null) {
            mTimeoutDialog.dismiss();
        }
        finish();
    }
    private void getBestImage(HashMap<String, ImageInfo> base64ImageMap,
            HashMap<String, ImageInfo> base64ImageMastImage) {
        // With no candidate images nothing is saved and no result is set, so the screen stays
        // open.
        if (base64ImageMastImage == null || base64ImageMastImage.size() <= 0) {
            return;
        }
       //new ArrayList<>(m.entrySet())进行降序排序
        List<Map.Entry<String, ImageInfo>> imageMap = new ArrayList<>(base64ImageMastImage.entrySet());

        Collections.sort(imageMap,  new Comparator<Map.Entry<String, ImageInfo>>() {

            @Override
            public int compare(Map.Entry<String, ImageInfo> x,Map.Entry<String, ImageInfo> y)
            {
                // The score is the third underscore-separated field of the key; a key with fewer
                // fields or a non-numeric third field throws here.
                String score1=x.getKey().split("_")[2];  // 对图像质量评分进行排序
                // Comparing y against x sorts descending, so keys scored 0.5 and 0.9 end up with
                // 0.9 first.
                return  Float.valueOf(y.getKey().split("_")[2]).compareTo(Float.valueOf(score1));// 降序排列
            }

        });
        saveImage(imageMap);
    }

    private void saveImage(List<Map.Entry<String, ImageInfo>> arrayList) {
        LogUtil.i(TAG, "活体检测 saveImage: " );
        // Overwrites the shared Config path on each save; the paths recorded below are built from
        // it, not returned by saveFilePng.
        Config.SAVE_REAL_PATH= Config.getPath()+"/FaceLiveness";
        mImageLayout.removeAllViews();
        list_picmaibo.clear();
          LogUtil.i(TAG, "imageMap "+(arrayList.size()));
        int i=0;
        for (Map.Entry<String, ImageInfo> imageInfoEntry : arrayList) {
            i++;
            String imGname = "detect";
            // The counter starts at 1 and follows the sorted order, so detect_<millis>_1 is always
            // the best-scored image of the batch.
            imGname = imGname + "_" + System.currentTimeMillis() + "_" + i;
            Bitmap bimg= Config.base64ToBitmap(imageInfoEntry.getValue().getBase64());
            try {
                Config.saveFilePng(bimg, getActivity(), imGname);
                String picmaibo =  Config.SAVE_REAL_PATH + "/" + imGname + ".png";
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" +  picmaibo);
                list_picmaibo.add(picmaibo);
            } catch (IOException e) {
                // A failed write is skipped and its path is not listed, so the result can hold
                // fewer paths than images.
                e.printStackTrace();
            }
        }
        // If every write failed no result is set and the activity does not finish.
        if (list_picmaibo.size()>0){
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putString("type","1");
            data.putStringArrayList("content",list_picmaibo);
            intent.putExtras(data);
            // Type "1" tells the caller that "content" is a list of image paths, in contrast to
            // the type "0" string sent by SetFinish.
            setResult(100, intent);
            finish();

        }

    }
    /*
     * 基于6.0以上系统需要申请权限
     *
     * @param code       请求权限对应关键字
     * @param permission 需要申请的权限
     */
    public void requestPermissions(int code, String permission) {
        try {
            if (permission != null && permission.length() > 0) {
                // Runtime checks are only made from API 23 upward; on older versions nothing is
                // requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        boolean isShowRationale = shouldShowRequestPermissionRationale(permission);
                        requestPermissions(new String[]{permission}, code);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * 请求权限处理结果回调，没有任何权限被授予时重新申请相机权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isExistGranted = false;
        // Sets the flag if any single permission in the batch was granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isExistGranted = true;
            }
        }
        // Asks again for the camera with request code 99 only when nothing was granted and the
        // system still allows showing a rationale.
        if (!isExistGranted && permissions.length > 0
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    private Activity getActivity(){
        return this;
    }
    private void SetFinish(){
            LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面" );
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putString("type","0");
            data.putString("content",content);
            intent.putExtras(data);
            setResult(100, intent);
            finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the key code equals 4, the type "0" result is set before the superclass handles the
        // key, which may then close the screen.
        if (4 == keyCode) {
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
