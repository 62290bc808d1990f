/*
 * Shows a payment code screen. Once payment is enabled and the safety notice has been
 * acknowledged, it requests a payment code from the server and draws it as a QR image with the
 * launcher icon at its centre and as a CODE_128 barcode. It also shows the paying card with its
 * number masked. After each successful fetch a countdown runs on a HandlerThread, and when it ends
 * a message on the main handler triggers the next fetch, so the code keeps refreshing. Enabling
 * payment takes a six-digit PIN that is MD5-hashed and verified before SetPayment is sent, and
 * disabling goes through a popup. The "anquan" and OPENPAYMENT preferences decide what onResume
 * shows, and sotp stops the refresh loop.
 */
package com.project.oula.activity.home.fk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.evtevia.view.util.MD5Util;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SmsCountDownHandler;
import com.evtevia.view.util.SystemUtil;
import com.evtevia.view.view.SelectExplainPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.oula.BaseActivity;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.selfcenter.sett.paypwd.ModifyPayPwdStep1Activity;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.ImageLoadOptions;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.UrlConstants_html;
import com.project.oula.util.Utils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FkCodeActivity extends BaseActivity {
    private static final String TAG = "FkCodeActivity";
    /**
     * Request code used to start FkCodeBankActivity; onActivityResult matches it and then fetches
     * a new code for the chosen card.
     */
    public static final int REQUEST_CODE_BACK = 102;
    private TextView tv_title, mText_card_name, mText_card_number, mText_weight, mText_tishi;
    private ImageView iv_twocode, iv_onecode, mImage_card, mIma_anquan, mIma_open, mIma_open_off;
    private ImageButton leftButton, leftButton2;
    private LinearLayout mLayout_fk_code, mLin_anquan, mLin_open, mLayout_fk;
    /**
     * Sent as the cardId parameter of every code request. It starts empty, takes the card picked
     * in FkCodeBankActivity, and is then overwritten by the cardId the server returns on success,
     * so later refreshes reuse that card.
     */
    private String cardId = "";
    private RelativeLayout mLin_card;
    /**
     * File and key "anquan": "1" after the user confirms the safety notice, and "0" (also the read
     * default) after any successful SetPayment. When it is "0", onResume and SetPayment show the
     * notice instead of fetching a code.
     */
    private SharedPreferences anquan;
    private ImageView mImag_1ewm;
    private Bitmap bitmap;
    //计时器
    private HandlerThread thread;//创建一个可计时的线程
    private SmsCountDownHandler smsHandler;//创建一个可计时的线程使用的方法类
    /**
     * Set to false on every countdown tick and back to true when the countdown ends.
     */
    private Boolean canGetCode = true;
    /**
     * What-code of the sendEmptyMessage(0) calls; handlerCon ignores it.
     */
    private static final int HANDLER_SHOW_MESSAGE = 0;
    /**
     * Sent when the countdown ends; handlerCon answers it by fetching a fresh code.
     */
    private static final int HANDLER_ENABLE_CODE_OK = 5;
    /**
     * Sent on each countdown tick with the remaining-seconds text in obj; handlerCon only logs it.
     */
    private static final int HANDLER_ENABLE_CODE_TIME = 6;
    //支付安全
    private LinearLayout mLin_fk_anquan, mLin_fk_code;
    private ImageView mImag_queding;
    /***弹框窗**/
    private SelectExplainPopupWindow menuWindow; // 自定义的弹出框
    /**
     * 密码键盘按钮
     **/
    private LinearLayout linedel, line0, line1, line2, line3, line4, line5, line6, line7, line8, line9;
    private TextView t1, t2, t3, t4, t5, t6;
    private Dialog dialog;
    private Animation mAnimationRight;
    /**
     * True until the first confirm tap, so the rotate animation plays only the first time the code
     * panel is revealed.
     */
    private boolean mAnimationRightType = true;
    Bitmap mBitmap = null;
    /**
     * Created on the thread that builds the activity, so countdown callbacks that post here have
     * their work done on that thread's looper rather than on the counter thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message inputMessage) {
            handlerCon(inputMessage);
        }

    };
    /**
     * Holds the qrNo from the last successful response and is the content of both the QR image and
     * the barcode.
     */
    private String urls = "2348765432123456";
    /**
     * Size used only by createQRImage; createQRCodeWithLogo takes its size as an argument (700
     * from getSkCreateQrcode).
     */
    private int QR_WIDTH = 800, QR_HEIGHT = 800;
    private TextView mlblRightPhotoNum;
    /**
     * openPayments is the value SetPayment sends: "1" after the PIN is verified, "0" from the
     * popup's off item. openPayment mirrors the OPENPAYMENT preference that onResume reads.
     */
    private String openPayments = "0", openPayment = "0";

    /**
     * Sets the content view and opens the preferences. initView's findViewById lookups need this
     * layout, so this must run before initView.
     */
    @Override
    public void initLayout() {
        // Registers this screen with the application so that the exitFK call in sotp applies to
        // it.
        BaseApplication.getInstance().addFKActivity(this);
        setContentView(R.layout.activity_fk_code);
        anquan = getSharedPreferences("anquan", MODE_PRIVATE);
    }

    @Override
    public void initView() {
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        mText_card_name = (TextView) this.findViewById(R.id.mText_card_name);
        mLin_card = (RelativeLayout) this.findViewById(R.id.mLin_card);
        mText_card_number = (TextView) this.findViewById(R.id.mText_card_number);
        mText_weight = (TextView) this.findViewById(R.id.mText_weight);
        mText_tishi = (TextView) this.findViewById(R.id.mText_tishi);
        iv_twocode = (ImageView) this.findViewById(R.id.iv_twocode);
        iv_onecode = (ImageView) this.findViewById(R.id.iv_onecode);
        mImage_card = (ImageView) this.findViewById(R.id.mImage_card);
        leftButton = (ImageButton) this.findViewById(R.id.leftButton);
        mIma_anquan = (ImageView) this.findViewById(R.id.mIma_anquan);
        mLayout_fk_code = (LinearLayout) this.findViewById(R.id.mLayout_fk_code);
        mLin_anquan = (LinearLayout) this.findViewById(R.id.mLin_anquan);
        mLin_open = (LinearLayout) this.findViewById(R.id.mLin_open);
        mIma_open = (ImageView) this.findViewById(R.id.mIma_open);
        mIma_open_off = (ImageView) this.findViewById(R.id.mIma_open_off);
        tv_title.setText("付款二维码");
        mLayout_fk = (LinearLayout) this.findViewById(R.id.mLayout_fk);
        mLin_fk_anquan = (LinearLayout) this.findViewById(R.id.mLin_fk_anquan);
        mImag_queding = (ImageView) this.findViewById(R.id.mImag_queding);
        mlblRightPhotoNum = (TextView) this.findViewById(R.id.lblRightPhotoNum);
        mLin_fk_code = (LinearLayout) this.findViewById(R.id.mLin_fk_code);
        mImag_1ewm = (ImageView) this.findViewById(R.id.mImag_1ewm);
        // setFillAfter keeps the end state of the rotation once the animation finishes, instead of
        // snapping back.
        mAnimationRight = AnimationUtils.loadAnimation(getActivity(),
                R.anim.rotate_right);
        mAnimationRight.setFillAfter(true);
        // The confirm button hides the safety panel and reveals the code panel, with the animation
        // only on the first reveal.
        mImag_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLin_fk_anquan.setVisibility(View.GONE);
                if (mAnimationRightType) {
                    mLin_fk_code.setVisibility(View.VISIBLE);
                    mAnimationRightType = false;
                    mLin_fk_code.setAnimation(mAnimationRight);
                } else {
                    mLin_fk_code.setVisibility(View.VISIBLE);
                }

            }
        });
        //弹出安全提示
        mLayout_fk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLin_fk_anquan.setVisibility(View.VISIBLE);
                mLin_fk_code.setVisibility(View.GONE);
                mLayout_fk_code.setVisibility(View.VISIBLE);
            }
        });
        //扫码付款界面
        iv_onecode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout_fk_code.setVisibility(View.GONE);
                mLin_fk_code.setVisibility(View.GONE);
                mLayout_fk.setVisibility(View.VISIBLE);
                mLin_fk_anquan.setVisibility(View.VISIBLE);
            }
        });
        //返回
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sotp();
            }
        });
        //创建一个可计时的线程
        thread = new HandlerThread("SmsCounterDown");
        thread.start();
        smsHandler = new SmsCountDownHandler(thread.getLooper());
        //定时任务
        smsHandler.setOnCountDownListener(new SmsCountDownHandler.OnCountDownListener() {

            @Override
            public void onTimeUp() {
                canGetCode = true;
                //" 重新获取"
                handler.sendEmptyMessage(HANDLER_ENABLE_CODE_OK);
            }

            @Override
            public void onCountDown(int time) {
                //" 秒后重新获取"
                canGetCode = false;
                Message msg = Message.obtain();
                msg.obj = "倒计时：" + time + "秒";
                msg.what = HANDLER_ENABLE_CODE_TIME;
                handler.sendMessage(msg);
            }
        });
        // The card row stays hidden until a code response arrives; every branch of onResponse
        // except a null respCode and the error callback makes it visible again.
        mLin_card.setVisibility(View.GONE);
        //确认安全提示后生成付款码
        mIma_anquan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acknowledgement is stored before fetching, so later resumes go straight to
                // getSkCreateQrcode without showing the notice again.
                anquan.edit().putString("anquan", "1").commit();
                mLin_anquan.setVisibility(View.GONE);
                try {
                    getSkCreateQrcode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //点击卡片去选卡
        mLin_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FkCodeBankActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BACK);
            }
        });
        //输入支付密码开通付款
        mIma_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                operateDialog();
            }
        });
        mIma_open_off.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's items are routed through itemsOnClick to onClick_popup.
                menuWindow = new SelectExplainPopupWindow(getActivity(), itemsOnClick, 0);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.mIma_open_off),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

    }

    /**
     * Tears down the refresh loop and closes the FK screens. It is called from the back button,
     * the hardware back key and onDestroy, so it can run more than once; thread is set to null so
     * later calls skip quitting it.
     */
    private void sotp() {
        LogUtil.i("关闭倒计时");
        if (smsHandler != null)
            smsHandler.stop();
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        //关闭handler
        handler.sendEmptyMessage(0);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        BaseApplication.getInstance().exitFK();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BACK:
                LogUtil.i(TAG, "onActivityResult: 得到返回的数据");
                String type = data.getStringExtra("type");
                LogUtil.i("type=", type);
                LogUtil.i("接收到选卡后的信息\n" +
                        "比对与接口中返回的信息cardId是否一致\n" +
                        "不一致时，从新调取接口，传入cardId值，获取新的二维码url\n" +
                        "一致时，不执行操作");
                // Type "1" means a card was picked and its id is in the "cardId" extra; any other
                // type keeps the current card.
                if (type.equals("1")) {
                    cardId = data.getStringExtra("cardId");
                    LogUtil.i("cardId=", cardId);
                    smsHandler.stop();
                    try {
                        getSkCreateQrcode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.i("没有选择付款卡信息");
                    smsHandler.stop();
                    try {
                        getSkCreateQrcode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        // Stores the device IMEI in preferences on every resume.
        String IMEI = SystemUtil.getIMEI(getActivity());
        LogUtil.i("IMEI=", IMEI);
        PreferencesUtils.putString(getActivity(), PreferencesUtils.IMEI, IMEI);
        // 判断屏幕分辨率
        int androiodScreenProperty = Utils.getAndroiodScreenProperty(getActivity());
        if (androiodScreenProperty > 700) {
            // 设置权重
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 3);
            mText_weight.setLayoutParams(linearParams);
        } else if (androiodScreenProperty > 650) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
            mText_weight.setLayoutParams(linearParams);
        } else {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            mText_weight.setLayoutParams(linearParams);
        }
        //onResume 判断是否开启交易
        openPayment = PreferencesUtils.getString(getActivity(),PreferencesUtils.OPENPAYMENT);
        LogUtil.i(TAG, "onResume: openPayment = " + openPayment);
        if (openPayment.equals("1")) {
            mLin_open.setVisibility(View.GONE);
            mIma_open_off.setVisibility(View.VISIBLE);
            String aDefalt = anquan.getString("anquan", "0");
            if (aDefalt.equals("0")) {
                mLin_anquan.setVisibility(View.VISIBLE);
            } else {
                mLin_anquan.setVisibility(View.GONE);
                try {
                    getSkCreateQrcode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mIma_open_off.setVisibility(View.GONE);
            mLin_open.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * 交易二维码接口
     *
     * @throws JSONException
     */
    public void getSkCreateQrcode() throws JSONException {
        LogUtil.i(TAG, "sendAgentIdRequest: ");
        progressDialog.show();
        String url = UrlConstants.getSkCreateQrcode();
        JSONObject param = new JSONObject();
        param.put("cardId", cardId);
        HttpRequest httpRequest = new HttpRequest(getActivity()) {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(result);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                if (map.get("respCode") == null) {
                    smsHandler.stop();
                }//	respCode	String	响应码，000:请求成功，111:未绑定银行卡,请绑定卡
                else if (map.get("respCode").toString().equals("000")) {
                    //计时器
                    if (smsHandler != null)
                        smsHandler.start150();
                    mLin_card.setVisibility(View.VISIBLE);
                    String qrNo, bankIco, cardType, openBankName, cardNo;
                    // Each field falls back to "" when absent from the response.
                    cardId = map.containsKey("cardId") ? map.get("cardId").toString() : "";
                    cardNo = map.containsKey("cardNo") ? map.get("cardNo").toString() : "";
                    bankIco = map.containsKey("bankIco") ? map.get("bankIco").toString() : "";
                    cardType = map.containsKey("cardType") ? map.get("cardType").toString() : "";
                    openBankName = map.containsKey("openBankName") ? map.get("openBankName").toString() : "";
                    qrNo = map.containsKey("qrNo") ? map.get("qrNo").toString() : "";
                    urls = qrNo;
                    LogUtil.i("cardId", cardId);
                    LogUtil.i("cardNo", cardNo);
                    LogUtil.i("bankIco", bankIco);
                    LogUtil.i("cardType", cardType);
                    LogUtil.i("openBankName", openBankName);

                    //	显示卡片的尾号
                    String substring1 = cardNo.substring(0, 4);
                    String substring2 = cardNo.substring(cardNo.length() - 4, cardNo.length());
                    String card_Mask_No = substring1 + "    " + "******" + "    " + substring2;
                    // "J" maps to the debit-card label; any other value, including "", maps to the
                    // credit-card label.
                    if (cardType.equals("J")) {
                        cardType = "储蓄卡";
                    } else {
                        cardType = "信用卡";
                    }
                    //卡图片地址
                    ImageLoader.getInstance().displayImage(
                            UrlConstants.SERVER_IP + "/getImage/" + bankIco, mImage_card,
                            ImageLoadOptions.getOptions());
                    mText_card_name.setText(openBankName + " | " + cardType);
                    mText_card_number.setText(card_Mask_No);
                    // The QR is drawn at 700 px with the launcher icon in the centre, into
                    // iv_twocode.
                    createQRCodeWithLogo(urls, 700, ((BitmapDrawable) getResources()
                            .getDrawable(R.mipmap.ic_launcher)).getBitmap());
                    // The barcode is as wide as the screen and 400 px tall, without a text strip.
                    // The same bitmap is shown in iv_onecode and mImag_1ewm.
                    Bitmap bitmap1 = creatBarcode(getActivity(), urls,
                            Utils.getScreenWidth(getActivity()), 400, false);
                    if (bitmap1 != null) {
                        iv_onecode.setVisibility(View.VISIBLE);
                        iv_onecode.setImageBitmap(bitmap1);
                        mText_tishi.setVisibility(View.VISIBLE);
                    }
                    // Splits the code into three groups of five plus the rest, joined by two
                    // spaces. For example "123456789012345678" becomes "12345  67890  12345  678".
                    // The last substring needs at least 15 characters.
                    String c1, c2, c3, c4;
                    c1 = urls.substring(
                            0, 5);
                    c2 = urls.substring(
                            5, 10);
                    c3 = urls.substring(
                            10, 15);
                    c4 = urls.substring(
                            15,
                            urls.length());// 付款码

                    String newUrls = c1 + "  " + c2 + "  "
                            + c3 + "  " + c4;
                    mlblRightPhotoNum.setText(newUrls);
                    mImag_1ewm.setImageBitmap(bitmap1);
                } else if (map.get("respCode").toString().equals("111")) {
                    //未绑卡，提示跳转到绑卡界面。
                    mLin_card.setVisibility(View.VISIBLE);
                    smsHandler.stop();
                    LogUtil.i("提示用户跳转到绑卡界面");
                    //openCardUrl	String	跳转卡url
                    String openCardUrl = map.containsKey("openCardUrl") ? map.get("openCardUrl").toString() : "";
                    AuthUtils.showDialogFk(getActivity(), "进行银联绑卡",
                            "您的付款卡未在银联进行相关绑定，未进行绑定的卡将不能进行付款操作。如果需要绑卡请点击确定。",
                            openCardUrl);
                } else {
                    smsHandler.stop();
                    mLin_card.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
                smsHandler.stop();
            }
        };
        httpRequest
                .postToken(url, param, PreferencesUtils.getString(getActivity(),
                        PreferencesUtils.TOKEN));
    }

    /**
     * Runs on the main looper. Only HANDLER_ENABLE_CODE_OK triggers work: a new fetch, which on
     * success restarts the countdown.
     */
    private void handlerCon(Message handlerCon) {
        switch (handlerCon.what) {
            case HANDLER_SHOW_MESSAGE:
                break;
            case HANDLER_ENABLE_CODE_OK:
                //" 重新获取",
                LogUtil.i("倒计时完毕，可以刷新了");
                try {
                    getSkCreateQrcode();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case HANDLER_ENABLE_CODE_TIME:
                //" 秒后重新获取"
                LogUtil.i("倒计时未完成" +  (String) handlerCon.obj);
                break;
            default:
                break;
        }
    }
    /**
     * Returns without drawing for a null or empty url. Each matrix bit becomes an opaque black or
     * white ARGB pixel in row-major order; for example x=3, y=2 with width 800 lands at index
     * 2*800+3 = 1603. The result goes into the bitmap field and iv_twocode.
     */
    public void createQRImage(String url) {
        LogUtil.i(TAG, "createQRImage: "+url);
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
                    hst);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            iv_twocode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error-correction level H lets the code stay readable with its centre covered by the logo,
     * and MARGIN 1 keeps a thin quiet zone. With widthPix 700: the half width is 70, the centre is
     * 350, the logo is 140 px square, and pixels with 280 < x < 420 and 280 < y < 420 take logo
     * colours; the rest come from the matrix.
     */
    public void createQRCodeWithLogo(String url, int widthPix, Bitmap logoBitmap) {
        try {
            //logo的半宽
            IMAGE_HALFWIDTH = widthPix / 10;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, widthPix,
                    widthPix, hst);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            //二维码的中心位置，中心放logo是最合适的
            int x0 = width / 2;
            int y0 = height / 2;
            //logo大小为二维码的1/5
            int logoWidth = IMAGE_HALFWIDTH * 2;
            int logoHeight = IMAGE_HALFWIDTH * 2;
            //压缩logo
            Matrix matrix2 = new Matrix();
            // Scales each axis separately so the logo becomes exactly 2*IMAGE_HALFWIDTH square
            // whatever its source shape. For example a 192 px icon with half width 70 scales by
            // 140/192, about 0.73.
            float sx = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / logoBitmap.getHeight();
            matrix2.setScale(sx, sy);
            //设置缩放信息，将logo原图按sx在x方向按sy在y方向缩放
            logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(),
                    logoBitmap.getHeight(), matrix2, false);
            //logo大小调整好后开始绘制logo图片
            int[] pixels = new int[widthPix * widthPix];
            for (int y = 0; y < widthPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (x > x0 - IMAGE_HALFWIDTH && x < x0 + IMAGE_HALFWIDTH
                            && y > y0 - IMAGE_HALFWIDTH && y < y0 + IMAGE_HALFWIDTH) {
                        //该位置用于存放logo图片信息，注：此处logo图片是从二维码中心往外辐射的，y0 -
                        //logoHeight / 2为从二维码中心垂直向上的位置，x - x0 + logoWidth / 2为从二维码中心
                        //水平向右位置
                        pixels[y * width + x] = logoBitmap.getPixel(x - x0 + logoWidth / 2,
                                y - y0 + logoHeight / 2);
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * widthPix + x] = 0xff000000;
                        } else {
                            pixels[y * widthPix + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap qrBitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
            iv_twocode.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default logo half width; createQRCodeWithLogo overwrites it with widthPix / 10 on each call.
     */
    private static int IMAGE_HALFWIDTH = 50;
    /** * 条形码的编码类型 */
    private static BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
    /** * 条形码的宽度与内容的宽度差 */
    private static int marginW = 20;
    /**
     * Encodes with barcodeFormat (CODE_128). When isShowText is true, it renders the contents as
     * text at desiredWidth + 2*marginW wide and stacks that below the barcode at y =
     * desiredHeight; otherwise it returns the plain barcode. getSkCreateQrcode passes false.
     */
    public static Bitmap creatBarcode(Context context, String contents, int desiredWidth,
                                      int desiredHeight, boolean isShowText) {
        Bitmap ruffBitmap = encodeAsBitmap(contents, barcodeFormat, desiredWidth, desiredHeight);
        if (isShowText) {
            // 构建画布
            PointF pointF = new PointF(0, desiredHeight);
            Bitmap bitmap = creatCodeBitmap(contents, desiredWidth + marginW * 2, desiredHeight,
                    context);
            ruffBitmap = mixtureBitmap(ruffBitmap, bitmap, pointF);
        }
        return ruffBitmap;
    }
    /**
     * 生成条形码下方的文字图片
     */
    protected static Bitmap creatCodeBitmap(String contents, int width, int height,
                                            Context context) {
        TextView tv = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(contents);
        tv.setHeight(height);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(width);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        Bitmap bitmapCode = tv.getDrawingCache();
        return bitmapCode;
    }
    /**
     * 生成条形码
     */
    protected static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
                                           int desiredHeight) {
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    /**
     * 将两个Bitmap 合成一个Bitmap
     */
    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second, PointF fromPoint) {
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(
                first.getWidth() + second.getWidth() + marginW,
                first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, marginW, 0, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newBitmap;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.i("onDestroy");
        sotp();
    }

    /** 改方法为重写Activity上的按键点击事件  */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                sotp();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 开通或停用付款权限
     * @throws JSONException
     */
    public void SetPayment() throws JSONException {
        JSONObject param=new JSONObject();
        param.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        param.put("openPayment", openPayments);//是否开通交易 0::停用 1：开通
        String url = UrlConstants.getSetPayment();
        HttpRequest request = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String message) {
                Map<String, Object> map = parseJsonMap(message);
                LogUtil.i(TAG, "onResponse: " + map.toString());
                if (map.get("respCode") == null) {

                } else if (map.get("respCode").toString().equals("000")) {
                    String openPayment = map.get("openPayment").toString();
                    LogUtil.i(TAG, " 服务器返回的 openPayment " + openPayment);
                    if (openPayment.equals("1")){
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.OPENPAYMENT, "1");
                        FkCodeActivity.this.openPayment = "1";
                        mLin_open.setVisibility(View.GONE);
                        mIma_open_off.setVisibility(View.VISIBLE);
                        String aDefalt = anquan.getString("anquan", "0");
                        if (aDefalt.equals("0")) {
                            mLin_anquan.setVisibility(View.VISIBLE);
                        } else {
                            mLin_anquan.setVisibility(View.GONE);
                            try {
                                getSkCreateQrcode();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // These calls run after the anquan check above, so after enabling, the
                        // safety panel ends up visible and the flag ends up "0".
                        showToast(getActivity(), "开通成功");
                        mLin_open.setVisibility(View.GONE);
                        mLin_anquan.setVisibility(View.VISIBLE);
                        mIma_open_off.setVisibility(View.VISIBLE);
                        anquan.edit().putString("anquan", "0").commit();
                    }else {
                        // Disabling stops the countdown so the refresh loop ends and no further
                        // code is fetched.
                        PreferencesUtils.putString(getActivity(), PreferencesUtils.OPENPAYMENT, "0");

                        FkCodeActivity.this.openPayment = "0";
                        //关闭轮询
                        LogUtil.i("关闭倒计时");
                        if (smsHandler != null)
                            smsHandler.stop();
                        //关闭handler
                        handler.sendEmptyMessage(0);
                        mLin_open.setVisibility(View.VISIBLE);
                        mLin_anquan.setVisibility(View.VISIBLE);
                        mIma_open_off.setVisibility(View.GONE);
                        anquan.edit().putString("anquan", "0").commit();
                        showToast(getActivity(), "停用成功");
                    }
                }
            }

            @Override
            public void onErrorResponse() {
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(url, param, PreferencesUtils.getString(getActivity(),
                PreferencesUtils.TOKEN));
    }

    /** 为弹出框设置的监听事件 ***/
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(final View v) {
            onClick_popup(v);
        }
    };

    /**
     * Dismisses the popup first. "Off" sends SetPayment with openPayments "0". The two explain
     * items open XYKtActivity with a content URL, and the quota page also carries agentId as a
     * query parameter.
     */
    private void onClick_popup(View v) {
        menuWindow.dismiss();
        switch (v.getId()) {
            case R.id.item_popupwindows_off:// 关闭
                openPayments = "0";
                try {
                    SetPayment();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.item_popupwindows_explain:// 说明
                Intent intent = new Intent(getActivity(), XYKtActivity.class);
                intent.putExtra("content", UrlConstants_html.getUrl_static_explain());
                intent.putExtra("text", "使用说明");
                startActivity(intent);
                break;
            case R.id.item_popupwindows_quotaexplain://限额说明
                Intent intent2 = new Intent(getActivity(), XYKtActivity.class);
                intent2.putExtra("content",new UrlConstants_html(getActivity()).getUrl_quotaexplain()+"?agentId="+ HttpRequest.agentId);
                startActivity(intent2);
                break;
        }
    }
    /**
     * 开启交易时输入密码的dialog
     *
     */
    private void operateDialog() {
        dialog = new Dialog(getActivity(), R.style.flashbuyDialog);
        View view = (View) getActivity().getLayoutInflater().inflate(R.layout.input_paypwd3, null);
        LinearLayout mLin = (LinearLayout) view.findViewById(R.id.line_inputpaypwd);

        leftButton2 = (ImageButton) view.findViewById(R.id.leftButton);
        line1 = (LinearLayout) view.findViewById(R.id.line1);
        line2 = (LinearLayout) view.findViewById(R.id.line2);
        line3 = (LinearLayout) view.findViewById(R.id.line3);
        line4 = (LinearLayout) view.findViewById(R.id.line4);
        line5 = (LinearLayout) view.findViewById(R.id.line5);
        line6 = (LinearLayout) view.findViewById(R.id.line6);
        line7 = (LinearLayout) view.findViewById(R.id.line7);
        line8 = (LinearLayout) view.findViewById(R.id.line8);
        line9 = (LinearLayout) view.findViewById(R.id.line9);
        line0 = (LinearLayout) view.findViewById(R.id.line0);
        linedel = (LinearLayout) view.findViewById(R.id.linedel);
        TextView tv_tiptitle = (TextView) view.findViewById(R.id.title_tips);  //标题
        TextView tv_tixianmoney = (TextView) view.findViewById(R.id.tv_tixianmoney);  //提现金额
        tv_tixianmoney.setVisibility(View.GONE);
        /**点击修改支付密码**/
        tv_tiptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModifyPayPwdStep1Activity.class);
                startActivity(intent);
            }
        });
        /**左按钮点击事件**/
        leftButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                key = "";
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Stretches the keypad panel to the full screen width so the bottom-gravity dialog spans
        // the screen.
        LinearLayout.LayoutParams fl = (LinearLayout.LayoutParams) mLin.getLayoutParams();
        fl.width = Utils.getScreenWidth(getActivity());
        mLin.setLayoutParams(fl);
        t1 = (TextView) view.findViewById(R.id.set_trade_passw_1);
        t2 = (TextView) view.findViewById(R.id.set_trade_passw_2);
        t3 = (TextView) view.findViewById(R.id.set_trade_passw_3);
        t4 = (TextView) view.findViewById(R.id.set_trade_passw_4);
        t5 = (TextView) view.findViewById(R.id.set_trade_passw_5);
        t6 = (TextView) view.findViewById(R.id.set_trade_passw_6);
        line0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("0");
            }
        });
        line1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("1");
            }
        });
        line2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("2");
            }
        });
        line3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("3");
            }
        });
        line4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("4");
            }
        });
        line5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("5");
            }
        });
        line6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("6");
            }
        });
        line7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("7");
            }
        });
        line8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("8");
            }
        });
        line9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showText("9");
            }
        });
        linedel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nuberDel();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * PIN digits entered so far, at most six. It is cleared on close, after sending, and on a JSON
     * error.
     */
    private String key = "";

    /**
     * Appends a digit and redraws the mask. On the sixth digit it sends the verification and then
     * clears the boxes and key. The order matters: getVerifyPassword hashes key while building its
     * parameters, before key is reset here.
     */
    public void showText(String s) {
        key = key + s;
        setKey();
        if (key.length() == 6) {
            try {
                getVerifyPassword(); //交易类密码认证
                t1.setText("");
                t2.setText("");
                t3.setText("");
                t4.setText("");
                t5.setText("");
                t6.setText("");
                key = "";
                dialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                key = "";
                t1.setText("");
                t2.setText("");
                t3.setText("");
                t4.setText("");
                t5.setText("");
                t6.setText("");
            }
        }
    }

    /**
     * Removes the last digit and redraws; does nothing when key is empty.
     */
    private void nuberDel() {
        LogUtil.i("nuberDel");
        if (!key.equals("")) {
            key = key.substring(0, key.length() - 1);
            setKey();
        }
    }

    /**
     * Blanks all six boxes, then stars one per entered digit. For example key "123" stars t1..t3
     * and leaves t4..t6 blank.
     */
    void setKey() {
        char[] charArray = key.toCharArray();
        t1.setText("");
        t2.setText("");
        t3.setText("");
        t4.setText("");
        t5.setText("");
        t6.setText("");
        for (int i = 0; i < charArray.length; i++) {
            if (i == 0) {
                t1.setText("*");
            } else if (i == 1) {
                t2.setText("*");
            } else if (i == 2) {
                t3.setText("*");
            } else if (i == 3) {
                t4.setText("*");
            } else if (i == 4) {
                t5.setText("*");
            } else if (i == 5) {
                t6.setText("*");
            }
        }
    }
    /**
     * 交易类密码认证
     */
    public void getVerifyPassword() throws JSONException {
        String url = UrlConstants.getVerifyPassword();
        progressDialog.show();
        JSONObject param = new JSONObject();
        param.put("merId", PreferencesUtils.getString(getActivity(), PreferencesUtils.MERID));
        param.put("transPwd", MD5Util.md5(key));
        HttpRequest request = new HttpRequest(getApplicationContext()) {

            @Override
            public void onResponse(String message) {
                progressDialog.dismiss();
                Map<String, Object> map = parseJsonMap(message);
                if (map.get("respCode") == null) {
                } else if (map.get("respCode").toString().equals("000")) {
                    openPayments = "1";
                    try {
                        SetPayment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onErrorResponse() {
                progressDialog.dismiss();
                finish();
                showToast(getActivity(), getResources().getString(R.string.error_prompt));
            }
        };
        request.postToken(url, param, PreferencesUtils.getString(getActivity(),
                PreferencesUtils.TOKEN));
    }
}
