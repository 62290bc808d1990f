/*
 * Runs an interactive face-liveness check through CDPDataApi and passes the captured face image on
 * to FaceLivenessSJBActivity2. initLayout reads the transaction values from the shared FaceBean
 * map and the CodeType and FaceType intent extras. It turns FaceType into a space-separated list
 * of action names and starts the library's detection screen. onActivityResult saves the returned
 * bitmap as a webp file and forwards its path. Any non-OK result instead goes through SetFinish,
 * which returns RESULT_CANCELED with the transaction values. FaceBean must hold its map before
 * this activity starts, since both initLayout and onResume read it.
 */
package com.project.oula.activity.selfcenter.smrz.exp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.widget.ExampleApplication;
import com.project.oula.https.LogUtil;
import com.project.oula.util.FaceBean;
import com.project.oula.util.Utils;
import com.project.oula.util.widget.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

public class FaceLivenessSJBActivity extends BaseActivity {
    private String TAG = "活体检测 ";
    /**
     * Created in initLayout; because it is static, each new instance replaces the queue held for
     * the whole class.
     */
    private static RequestQueue mSingleQueue;
    private String picmaibo = "";
    private Dialog progressDialog;//进度条
    private String CodeType = "", transAmt = "", content = "",FaceType = "";
    private String cardId = "";
    /**
     * Raw list of localized action names built from FaceType; it is filled, copied into
     * mStringBuffer and cleared, all within initLayout.
     */
    private List list;
    private StringBuffer mStringBuffer = new StringBuffer();
    private String isTran = "";
    private String MinTran = "";
    private String isShowTranType = "";
    /**
     * 用map来存放参数：CodeType、transAmt、content、cardId、isTran、MinTran、isShowTranType
     */
    private Map<String, String> map;

    @Override
    public void initView() {

    }

    @Override
    public void initLayout() {
        Config.verifyCameraAndStoragePermissions(this);
        Config.verifyStoragePermissions(this);
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        // The loading dialog is created only once per instance, even if initLayout runs again.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog(this);
        }

        //从 FaceBean.getMap() 取出参数
        map = FaceBean.getMap();
        // CodeType and FaceType come from the intent rather than the map, and both must be
        // non-null because equals and contains are called on them below.
        CodeType = getIntent().getStringExtra("CodeType");
        //金额
        transAmt = map.get("transAmt");
        //内容
        content = map.get("content");
        cardId = map.get("cardId");
        isTran = map.get("isTran");
        MinTran = map.get("MinTran");
        isShowTranType = map.get("isShowTranType");
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, "onCreate: " +
                "CodeType=" + CodeType +
                " transAmt=" + transAmt +
                " content=" + content +
                " cardId=" + cardId +
                " content=" + content +
                " isTran=" + isTran +
                " MinTran=" + MinTran +
                " isShowTranType=" + isShowTranType+
                " FaceType=" + FaceType);
        // When CodeType is "100" the activity is registered with addYlActivity; any other value
        // registers it with addActivity.
        if (CodeType.equals("100")) {
            BaseApplication.getInstance().addYlActivity(this);
        } else {
            BaseApplication.getInstance().addActivity(this);
        }
        //设置声音开关,请在前台进行设置
        CDPDataApi.getInstance().setVoiceOpen(true);
        //设置检测难度
        CDPDataApi.getInstance().setDifficulty(getResources().getString(R.string.hell));
        ExampleApplication.livenessList.clear();//避免多次开启重复添加
        list = new ArrayList();
        //FaceType 可以是单个动作，也可以是用 & 连接的多个动作
        if(FaceType.contains("&")){
            // Example: FaceType "YAW&BLINK" splits into YAW and BLINK, which adds the yaw and
            // blink strings in that order; a token that matches no case is skipped without error.
            String str_FaceType[] = FaceType.split("&");
            for (int i = 0; i < str_FaceType.length; i++) {
                LogUtil.i("str_FaceType[i]是多少***:",str_FaceType[i]);
                switch (str_FaceType[i]) {
                    case "YAW":
                        list.add(getResources().getString(R.string.yaw));
                        break;
                    case "MOUTH":
                        list.add(getResources().getString(R.string.mouth));
                        break;
                    case "BLINK":
                        list.add(getResources().getString(R.string.blink));
                        break;
                    case "NOD":
                        list.add(getResources().getString(R.string.nod));
                        break;
                }
            }
        }else{
            // A FaceType with no '&' is matched as one whole token, so an unknown value leaves
            // list empty.
            switch (FaceType) {
                case "YAW":
                    list.add(getResources().getString(R.string.yaw));
                    break;
                case "MOUTH":
                    list.add(getResources().getString(R.string.mouth));

                    break;
                case "BLINK":
                    list.add(getResources().getString(R.string.blink));

                    break;
                case "NOD":
                    list.add(getResources().getString(R.string.nod));

                    break;
            }
        }

        LogUtil.i("initLayout:数据库当前指定的动作为： " + list.toString());
        // Each name is followed by one space, so two actions give "<yaw> <blink> " with a trailing
        // space, and the library receives that whole string as its detect list.
        for (int i = 0; i < list.size(); i++) {
            mStringBuffer.append(list.get(i).toString());
            mStringBuffer.append(' ');
        }
        CDPDataApi.getInstance().setDetectList(mStringBuffer.toString());
        // The outcome of the detection screen is handled in onActivityResult, which only tells
        // RESULT_OK apart from every other code.
        CDPDataApi.getInstance().startInteractiveActivity(getActivity(), getApplicationContext());
        list.clear();
        mStringBuffer.reverse();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("数据宝，resultCode== " + resultCode);
        // Only RESULT_OK leads to saving the image; any other result code, a user cancel included,
        // goes to SetFinish.
        if (resultCode == RESULT_OK) {
            LogUtil.i("数据宝，这里是获得到的回调");
            //拿到图片后的操作
            Bitmap face = IntentUtils.getBimmapFromPath();
            //图片处理成webP保存到本地
            try {
                // Config.SAVE_REAL_PATH is a shared static that is set to the FaceLiveness folder
                // here, and picmaibo is built from it below.
                Config.SAVE_REAL_PATH = Config.getPath() + "/FaceLiveness";
                // The millisecond timestamp gives each capture its own name, for example Face_
                // followed by the current millisecond count.
                String imageName = "Face_" + System.currentTimeMillis();
                Config.saveFile(face, getActivity(), imageName);
                // The path is rebuilt by hand with a .webp suffix, so it must match the name and
                // format that Config.saveFile writes.
                picmaibo = (Config.SAVE_REAL_PATH + "/" + imageName + ".webp");
                LogUtil.i(TAG, "活体检测:图片路径 picmaibo：" + picmaibo);
                Intent intent = new Intent(getActivity(), FaceLivenessSJBActivity2.class);
                intent.putExtra("picmaibo", picmaibo);
                startActivity(intent);
                // The activity finishes right after starting the next screen, so only
                // FaceLivenessSJBActivity2 receives the image path; on IOException nothing is
                // started and this activity stays open.
                finish();
            } catch (IOException e) {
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
            // The request is made only on API 23 or later and only when the permission is not yet
            // granted; any exception is printed and swallowed.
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
        // hasAllGranted becomes true as soon as any single entry is granted, so the camera is
        // asked for again only when every entry was denied.
        boolean hasAllGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                hasAllGranted = true;
            }
        }

        // Asking again also needs a non-empty result and a true rationale check for CAMERA, so the
        // loop stops once that check returns false.
        if (!hasAllGranted && permissions.length > 0 && Build.VERSION.SDK_INT >= 23
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

            requestPermissions(99, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume: ");
        LogUtil.i(TAG, "onResume:CodeType " + map.get("CodeType"));
        LogUtil.i(TAG, "onResume:cardId " + map.get("cardId"));
        LogUtil.i(TAG, "onResume:transAmt " + map.get("transAmt"));
        LogUtil.i(TAG, "onResume:content " + map.get("content"));
        // Unlike initLayout, onResume takes CodeType from the map instead of the intent, and it
        // refreshes only CodeType, transAmt, content, cardId, MinTran and FaceType.
        CodeType = map.get("CodeType");
        transAmt = map.get("transAmt");
        content = map.get("content");
        cardId = map.get("cardId");
        MinTran = map.get("MinTran");
        FaceType = getIntent().getStringExtra("FaceType");
        LogUtil.i(TAG, "onResume: " +
                "CodeType=" + CodeType +
                " transAmt=" + transAmt +
                " content=" + content +
                " cardId=" + cardId +
                " MinTran=" + MinTran +
                " FaceType=" + FaceType);
    }

    /**
     * Sets RESULT_CANCELED with CodeType, transAmt, content and cardId in the extras, so the
     * caller gets these four values back, then finishes.
     */
    private void SetFinish() {
        LogUtil.i(TAG, "SetFinish: 点击了返回或返回到上个界面");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CodeType", CodeType);
        bundle.putString("transAmt", transAmt);
        bundle.putString("content", content);
        bundle.putString("cardId", cardId);
        intent.putExtras(bundle);
        this.setResult(RESULT_CANCELED, intent);
        finish();
    }
}
