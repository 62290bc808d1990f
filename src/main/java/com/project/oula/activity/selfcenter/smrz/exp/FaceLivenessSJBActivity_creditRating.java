/*
 * Runs the interactive face-liveness check and returns the captured face image path to the screen
 * that started it. initLayout builds the action list with yaw first, then draws the mouth, blink
 * and nod strings in random order and keeps each one that matches a case label. It starts the
 * CDPDataApi detection screen with the space-joined list. onActivityResult saves the returned
 * bitmap as a webp file and replies with result code 100, type "1" and the file path in content. A
 * failed detection or the back key replies through SetFinish with result code 100 and type "0".
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.activity.widget.DefaultDialog;
import com.project.oula.https.LogUtil;
import com.project.oula.util.widget.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

/**
 * 活体检测，动作捕获 ，
 */
public class FaceLivenessSJBActivity_creditRating extends BaseActivity {
    private String TAG = "活体检测 评分采集";
    private String picmaibo = "";
    private String FaceType = "";
    private String content = "";
    private List list;
    private StringBuffer mStringBuffer = new StringBuffer();
    private DefaultDialog mDefaultDialog;

    @Override
    public void initView() {
    }
    @Override
    public void initLayout() {
        //动态获取6.0权限
        Config.verifyCameraAndStoragePermissions(this);
        //动态获取sd卡 读写权限
        Config.verifyStoragePermissions(this);

        FaceType = getIntent().getStringExtra("FaceType");
        //设置声音开关,请在前台进行设置
        CDPDataApi.getInstance().setVoiceOpen(true);
        //设置检测难度
        CDPDataApi.getInstance().setDifficulty(getResources().getString(R.string.hell));
        list = new ArrayList();
        // Yaw is always the first action, whatever FaceType holds.
        list.add(getResources().getString(R.string.yaw));
        List actions = new ArrayList();
        actions.add(getResources().getString(R.string.mouth)); //张嘴
        actions.add(getResources().getString(R.string.blink));//眨眼
        actions.add(getResources().getString(R.string.nod));//点头
        //随机顺序取出剩余的动作
        for (int j = 0; j < 3; j++) {
            // Each pass makes a fresh Random, picks an index and removes the drawn entry, so the
            // pool shrinks 3, 2, 1 and each entry is drawn exactly once; for example indices 1, 0,
            // 0 yield blink, mouth, nod.
            String ret = (String) actions.get(new Random().nextInt(actions.size()));
            actions.remove(ret);
            // Each drawn string is compared with the case labels, and list gets a new entry only
            // on a match.
            switch (ret) {
                case "mouth":
                    list.add(getResources().getString(R.string.mouth)); //张嘴
                    break;
                case "BLINK":
                    list.add(getResources().getString(R.string.blink));  //眨眼
                    break;
                case "NOD":
                    list.add(getResources().getString(R.string.nod)); //点头
                    break;
            }
        }
        Random random2 = new Random(1);
        for (int j = 0; j < 3; j++) {
            int choose = random2.nextInt(2);
        }
        LogUtil.i("initLayout:数据库当前指定的动作为： " + list.toString());
        // Each name is followed by a space, the same format FaceLivenessSJBActivity uses for the
        // detect list.
        for (int i = 0; i < list.size(); i++) {
            mStringBuffer.append(list.get(i).toString());
            mStringBuffer.append(' ');
        }
        CDPDataApi.getInstance().setDetectList(mStringBuffer.toString());
        // The outcome comes back through onActivityResult, where RESULT_OK saves the image and any
        // other code replies with type "0".
        CDPDataApi.getInstance().startInteractiveActivity(getActivity(), getApplicationContext());
        list.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("数据宝，resultCode== " + resultCode);
        if (resultCode == RESULT_OK) {
            LogUtil.i("数据宝，这里是获得到的回调");
            //拿到图片后的操作
            Bitmap face = IntentUtils.getBimmapFromPath();
            //图片处理成webP保存到本地
            try {
                // Same save path as FaceLivenessSJBActivity: Config.SAVE_REAL_PATH is set to the
                // FaceLiveness folder, and the webp path is built from it.
                Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
                String imageName = "Face_" + System.currentTimeMillis();
                Config.saveFile(face, getActivity(), imageName);
                picmaibo = (Config.SAVE_REAL_PATH + "/" + imageName + ".webp");
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("type","1");
                bundle.putString("content", picmaibo);
                intent.putExtras(bundle);
                // Result code 100 is used for success and failure alike, so the caller must read
                // the type extra, which is "1" here with the image path in content.
                setResult(100,intent);
                finish();
            } catch (IOException e) {
                // On IOException no result is set and the activity stays open.
                e.printStackTrace();
            }
        } else {
            showToast("请求失败,请重试！");
            SetFinish();
        }
    }

    /**
     * 向系统请求权限
     *
     * @param requestCode
     * @param permission
     */
    public void requestPermissions(int requestCode, String permission) {
        // A null or empty permission is ignored.
        if (permission == null || permission.length() <= 0) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(permission);
                requestPermissions(new String[]{permission}, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // hasAllGranted is true if any one entry is granted; CAMERA is asked for again only when
        // all entries were denied and the rationale check returns true.
        boolean hasAllGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = true;
            }
        }

        if (!hasAllGranted && permissions.length > 0 && Build.VERSION.SDK_INT >= 23
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }
    /**
     * Failure reply: result code 100 with type "0" and the content field, then finish.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type","0");
        bundle.putString("content", content);
        intent.putExtras(bundle);
        setResult(100,intent);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果按下回退键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // SetFinish has already set the reply and called finish, and the key event is still
            // passed on to super afterwards.
            SetFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
