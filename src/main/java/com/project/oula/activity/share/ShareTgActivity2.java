/*
 * Shows the user's promotion card, a QR code for the server's tgCodeNo link plus a referral code,
 * with buttons to save the card as an image or share it. Each resume re-posts the merchant id,
 * fills urls and tv_code from the reply, and starts a thread that encodes urls through
 * Utils.createQRImage. Worker threads hand their bitmaps to handler, whose what code picks the
 * action: 0 shows the QR, 1 saves the captured card, 2 shares it. onDestroy drops pending messages
 * so none arrive after the activity is gone.
 */
package com.project.oula.activity.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseActivity;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.UmengShareUtils;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTgActivity2 extends BaseActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.sharetg2);
    }

    private ImageView iv_ewm;
    private TextView tv_code, tv_title, tv_save, tv_share;
    private RelativeLayout relview;
    /**
     * Filled from the server reply; urls is both the QR payload and the shared link, and stays
     * null until the first successful reply.
     */
    private String urls,name, code;

    private UmengShareUtils umengShareUtils;

    private ImageButton leftButton;

    /**
     * A Handler built without a looper binds to the constructing thread's looper, here the main
     * thread, so handlerCon runs where views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerCon(msg);
        }
    };

    private void handlerCon(Message msg) {
        switch (msg.what) {
            case 0:
                Bitmap bitmap = (Bitmap) msg.obj;
                iv_ewm.setImageBitmap(bitmap);
                break;
            case 1:
                Bitmap bitmaps = (Bitmap) msg.obj;
                // An IOException from saveFile is treated as missing storage permission, so the
                // user sees the permission dialog instead of the success toast.
                try {
                    saveFile(bitmaps);
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "handleMessage: " + e);
                    AuthUtils.showPermissionsDialog(getActivity(), 0, "请开启本地存储权限");
                }
                break;
            case 2:
                Bitmap bitmaps2 = (Bitmap) msg.obj;
                // The app name serves as both content and title, urls as the link, and the
                // captured card as the image.
                umengShareUtils = new UmengShareUtils(ShareTgActivity2.this, getString(R.string.app_name), urls, getString(R.string.app_name), bitmaps2, 2);
                umengShareUtils.share();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the QR code and referral code are refreshed each time the
            // screen returns.
            sendAgentRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_save = (TextView) findViewById(R.id.tv_save);
        relview = (RelativeLayout) findViewById(R.id.relview);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is captured on a worker thread and posted with what=1; the file write
                // then runs in handlerCon on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = convertViewToBitmap(relview);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = convertViewToBitmap(relview);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        iv_ewm = (ImageView) findViewById(R.id.iv_ewm);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Encodes urls as it stands at this moment; the reply handler in sendAgentRequest repeats
        // the same encoding once urls is set from the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Utils.createQRImage(ShareTgActivity2.this.urls);
                Message message = new Message();
                message.what = 0;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }).start();

    }


    public void saveFile(Bitmap bm) throws IOException {
        // Writes to getPath()/payTwoCode/erweimashare.png, creating the directory when absent;
        // every save overwrites the same file.
        String path = getPath() + "/payTwoCode";

        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(path, "erweimashare" + ".png");
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // Compressed as JPEG at quality 80.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        // The media-scan broadcast lets gallery apps list the saved image without waiting for a
        // rescan.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    public Bitmap convertViewToBitmap(View view) {
        // Sized from the view's current width and height, so the view must already be laid out;
        // createBitmap throws IllegalArgumentException when either is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    //分享二维码
    public void sendAgentRequest() throws JSONException {
        progressDialog.show();
        String url = UrlConstants.searchRebateMerInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        jsonObject.put("appType", "android");
        new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Map map = parseJsonMap(response);
                LogUtil.i("数据请求", "onResponse: " + map.toString());
                // Only respCode "000" with a non-null tgCodeNo updates the screen; other replies
                // just close the dialog.
                if (map.get("respCode") != null && map.get("respCode").toString().equals("000")) {//成功
                    if (map.containsKey("tgCodeNo") && map.get("tgCodeNo") != null) {
                        SharedPreferences sp = getSharedPreferences("code", Context.MODE_PRIVATE);
                        sp.edit().putString("url", "" + map.get("tgCodeNo").toString()).commit();
                        urls = map.get("tgCodeNo").toString();
                        // merName and merCode are read only on the success path.
                        name = map.get("merName").toString();
                        code = map.get("merCode").toString();
                        tv_code.setText("推荐码:" + code);
                        // Encoding runs off the main thread and the result comes back as what=0,
                        // replacing the image shown in iv_ewm.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = Utils.createQRImage(ShareTgActivity2.this.urls);
                                Message message = new Message();
                                message.what = 0;
                                message.obj = bitmap;
                                handler.sendMessage(message);
                            }
                        }).start();
                    }
                }

            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        }.postToken(url, jsonObject, PreferencesUtils.getString(getActivity(), PreferencesUtils.TOKEN));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback on this handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
