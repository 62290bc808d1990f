/*
 * Requests the current user's profile from the server using the stored token and copies each
 * returned field into preferences. Most absent fields get a fixed default, and afterwards one
 * registered listener is told the refresh is done. getInstance hands out one shared instance, and
 * every call replaces the static activity and loading dialog that the request, its callbacks and
 * the handler all read. geturlinfo shows the dialog and posts the request; the anonymous
 * HttpRequest's onResponse writes the fields and, only for response code 000, sends a SUCCESS
 * message to MyHandler, which dismisses the dialog and calls the listener. setHttpUtilsListener
 * has to run before a successful response is handled, because the handler calls the listener
 * without a null check.
 */
package com.project.oula.util.url;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.BaseApplication;
import com.project.oula.R;
import com.project.oula.http.HttpRequest;
import com.project.oula.https.LogUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.Utils;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class getUserInfo {
    /**
     * Static, so every instance and the anonymous request read whichever activity the latest
     * getInstance or constructor call stored; it is the context for preferences, the default
     * loading dialog and the error toast.
     */
    private static Activity mActivity;
    /**
     * Built when the shared instance is created; the no-argument Handler constructor binds it to
     * the looper of the thread that first constructs the instance, so success callbacks always run
     * on that thread.
     */
    private final MyHandler myHandler = new MyHandler();
    /**
     * Created lazily by either getInstance overload and then kept; the constructors themselves
     * never set it.
     */
    private static getUserInfo mInstance = null;

    /**
     * The only message code MyHandler acts on; a message with any other what value is ignored.
     */
    private static final int SUCCESS = 0;
    /**
     * Static and read by the handler and both response callbacks at the moment they run, not when
     * the request started; null makes geturlinfo build a default loading dialog.
     */
    private static Dialog progressDialog;// 加载等待

    /**
     * Single listener slot that each setHttpUtilsListener call replaces rather than adds to;
     * because the instance is shared, a listener set from an earlier screen stays until replaced.
     */
    private UserInfoListener httpUtilsListener;

    /**
     * Assigns the static fields through this, so constructing an object directly also changes what
     * the shared instance uses.
     */
    public getUserInfo(Activity activity, Dialog dialog) {
        this.mActivity = activity;
        this.progressDialog = dialog;
    }

    /**
     * Leaves progressDialog as it was, so a dialog stored by an earlier call is still the one
     * geturlinfo shows and dismisses.
     */
    public getUserInfo(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns the shared instance, creating it on first use, then always overwrites the static
     * activity and dialog with the arguments; a call from another activity therefore redirects the
     * next request and any callback still pending. Synchronized on the class, so two first calls
     * cannot create two instances.
     */
    public static synchronized getUserInfo getInstance(Activity activity, Dialog dialog) {
        if (null == mInstance) {
            mInstance = new getUserInfo(activity, dialog);
        }
        mActivity = activity;
        progressDialog = dialog;
        return mInstance;
    }

    /**
     * Works like the two-argument overload but clears progressDialog to null, so the next
     * geturlinfo builds a fresh loading dialog for this activity through
     * Utils.createLoadingDialog2.
     */
    public static synchronized getUserInfo getInstance(Activity activity) {
        if (null == mInstance) {
            mInstance = new getUserInfo(activity);
        }
        mActivity = activity;
        progressDialog = null;
        return mInstance;
    }

    /**
     * Inner, non-static class, so it reaches the enclosing instance's listener; it dismisses the
     * dialog before calling the listener, so the listener runs with the dialog already closed.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 成功
                case SUCCESS:

                    // Dismisses whatever dialog the static field holds now, which is the one
                    // geturlinfo showed only if no getInstance call replaced it in between.
                    progressDialog.dismiss();
                    // Reached only after a 000 response has had all its fields written, so the
                    // listener can read the new values from preferences.
                    httpUtilsListener.getDataSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts one profile request and returns at once; the outcome arrives later through onResponse
     * or onErrorResponse. Overlapping calls share the same static dialog and listener.
     */
    public void geturlinfo() {

        LogUtil.i("getUserInfo 进入到公用请求方法！！！");

        // A dialog passed to getInstance is reused; otherwise one is built for the current
        // activity and kept in the static field, so later calls reuse it until getInstance swaps
        // it.
        if (progressDialog == null) {
            progressDialog = Utils.createLoadingDialog2(mActivity);
        }

        // Shown before the request is built, so each way out of the callbacks has to dismiss it;
        // the success path does so through MyHandler rather than directly.
        progressDialog.show();

        String urlStr = UrlConstants.getUserInfo();
        // The body is an empty JSON object; the user is identified only by the token passed to
        // postToken.
        JSONObject jsonObject = new JSONObject();

        // Built with the application context, while the overridden callbacks still use the static
        // mActivity for preferences, string resources and the toast.
        HttpRequest request = new HttpRequest(BaseApplication.getInstance().getApplicationContext()) {
            @Override
            public void onResponse(String response) {
                // The inherited parseJsonMap turns the response text into a map, and every field
                // below is looked up in it by key.
                Map parser = parseJsonMap(response);
                // Without a respCode key, or with a respCode other than 000, nothing is stored and
                // the listener is not called; only the dialog is dismissed.
                if (parser.get("respCode") != null) {
                    // The code is compared as text, so it must be exactly 000; a value whose
                    // toString() is "0" counts as failure.
                    if (Objects.requireNonNull(parser.get("respCode")).toString().equals("000")) {

                        // Every field follows one pattern: a missing key and a key mapped to null
                        // are treated alike, and a present value is stored as its toString() text;
                        // the null test just before keeps Objects.requireNonNull from throwing.
                        // phone has no else branch, so a response without it keeps the previously
                        // stored phone.
                        if (parser.containsKey("phone") && parser.get("phone") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PHONE, Objects.requireNonNull(parser.get("phone")).toString());
                        }
                        // From here most fields write a default when absent, so a value left by an
                        // earlier response is overwritten rather than kept; couponStatus falls
                        // back to 0.
                        if (parser.containsKey("couponStatus") && parser.get("couponStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONSTATUS, Objects.requireNonNull(parser.get("couponStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONSTATUS, "0");
                        }
                        if (parser.containsKey("consultStatus") && parser.get("consultStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.CONSULTSTATUS, Objects.requireNonNull(parser.get("consultStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.CONSULTSTATUS, "0");
                        }

                        // No default here: without baiduTime both the stored string and the
                        // FaceEnvironment setting keep their earlier values.
                        if (parser.containsKey("baiduTime") && parser.get("baiduTime") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.BAIDUTIME, Objects.requireNonNull(parser.get("baiduTime")).toString());
                            // Multiplies the value by 1000 into the face SDK's static
                            // TIME_LIVENESS_MODULE, e.g. "5" gives 5000. A non-integer such as
                            // "5.5" makes Long.parseLong throw after the string was already
                            // stored, which ends onResponse before the remaining fields and the
                            // success message.
                            FaceEnvironment.TIME_LIVENESS_MODULE = Long.parseLong(Objects.requireNonNull(parser.get("baiduTime")).toString()) * 1000;
                        }

                        if (parser.containsKey("shareStatus") && parser.get("shareStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.SHARESTATUS, Objects.requireNonNull(parser.get("shareStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.SHARESTATUS, "0");
                        }

                        if (parser.containsKey("nfcStatus") && parser.get("nfcStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NFCSTATUS, Objects.requireNonNull(parser.get("nfcStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NFCSTATUS, "0");
                        }

                        if (parser.containsKey("creditRatingType") && parser.get("creditRatingType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.CREDITRATINGTYPE, Objects.requireNonNull(parser.get("creditRatingType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.CREDITRATINGTYPE, "0");
                        }

                        if (parser.containsKey("memberStatus") && parser.get("memberStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERSTATUS, Objects.requireNonNull(parser.get("memberStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERSTATUS, "0");
                        }

                        if (parser.containsKey("feeTypeStatus") && parser.get("feeTypeStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.FEETYPESTATUS, Objects.requireNonNull(parser.get("feeTypeStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.FEETYPESTATUS, "0");
                        }

                        if (parser.containsKey("minTranStatus") && parser.get("minTranStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MINTRANSTATUS, Objects.requireNonNull(parser.get("minTranStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MINTRANSTATUS, "0");
                        }

                        if (parser.containsKey("isShowTran") && parser.get("isShowTran") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISSHOWTRAN, Objects.requireNonNull(parser.get("isShowTran")).toString());
                            // Logs the value read back from preferences rather than the parsed
                            // one, showing what a later reader gets.
                            LogUtil.i("isShowTran : " + PreferencesUtils.getString(mActivity, PreferencesUtils.ISSHOWTRAN));
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISSHOWTRAN, "0");
                        }

                        if (parser.containsKey("balanceStatus") && parser.get("balanceStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.BALANCESTATUS, Objects.requireNonNull(parser.get("balanceStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.BALANCESTATUS, "0");
                        }

                        if (parser.containsKey("couponPrompt") && parser.get("couponPrompt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONPROMPT, Objects.requireNonNull(parser.get("couponPrompt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.COUPONPROMPT, "0");
                        }
                        if (parser.containsKey("totalavlAmt") && parser.get("totalavlAmt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.TOTALAVLAMT, Objects.requireNonNull(parser.get("totalavlAmt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.TOTALAVLAMT, "0");
                        }

                        // isProtocol is copied into a local first; what gets stored is the same
                        // toString() text as for the other fields.
                        if (parser.containsKey("isProtocol") && parser.get("isProtocol") != null) {
                            String isProtocol = Objects.requireNonNull(parser.get("isProtocol")).toString();
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISPROTOCOL, isProtocol);
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISPROTOCOL, "0");
                        }

                        if (parser.containsKey("FaceStatus") && parser.get("FaceStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.FACESTATUS, Objects.requireNonNull(parser.get("FaceStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.FACESTATUS, "0");
                        }

                        if (parser.containsKey("openPayment") && parser.get("openPayment") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.OPENPAYMENT, Objects.requireNonNull(parser.get("openPayment")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.OPENPAYMENT, "0");
                        }

                        if (parser.containsKey("paymentType") && parser.get("paymentType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PAYMENTTYPE, Objects.requireNonNull(parser.get("paymentType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PAYMENTTYPE, "0");
                        }

                        if (parser.containsKey("memberType") && parser.get("memberType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERTYPE, Objects.requireNonNull(parser.get("memberType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MEMBERTYPE, "0");
                        }

                        if (parser.containsKey("authAdditional") && parser.get("authAdditional") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHADDITIONAL, Objects.requireNonNull(parser.get("authAdditional")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHADDITIONAL, "0");
                        }

                        if (parser.containsKey("lockavlamt") && parser.get("lockavlamt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.LOCKAVLAMT, Objects.requireNonNull(parser.get("lockavlamt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.LOCKAVLAMT, "0");
                        }

                        // merRale has no else branch, like phone, baiduTime, cardNo and openDate,
                        // so it keeps its earlier stored value when the response omits it.
                        if (parser.containsKey("merRale") && parser.get("merRale") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERRALE, Objects.requireNonNull(parser.get("merRale")).toString());
                        }

                        // liveTest defaults to -1 rather than 0, as do isally and
                        // authenticationStatus below.
                        if (parser.containsKey("liveTest") && parser.get("liveTest") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.LIVETEST, Objects.requireNonNull(parser.get("liveTest")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.LIVETEST, "-1");
                        }

                        if (parser.containsKey("passType") && parser.get("passType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PASSTYPE, Objects.requireNonNull(parser.get("passType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PASSTYPE, "0");
                        }

                        if (parser.containsKey("isally") && parser.get("isally") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISALLY, Objects.requireNonNull(parser.get("isally")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISALLY, "-1");
                        }

                        // QRCode defaults to 1, as do speechType, realType and isAppType further
                        // down; nfcMin and nfcMax below fall back to 10000 and 100.
                        if (parser.containsKey("QRCode") && parser.get("QRCode") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.QRCODE, Objects.requireNonNull(parser.get("QRCode")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.QRCODE, "1");
                        }

                        if (parser.containsKey("nfcMin") && parser.get("nfcMin") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMIN, Objects.requireNonNull(parser.get("nfcMin")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMIN, "10000");
                        }

                        if (parser.containsKey("nfcMax") && parser.get("nfcMax") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMAX, Objects.requireNonNull(parser.get("nfcMax")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NFCMAX, "100");
                        }

                        if (parser.containsKey("loanType") && parser.get("loanType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.LOANTYPE, Objects.requireNonNull(parser.get("loanType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.LOANTYPE, "0");
                        }

                        // bankName defaults to an empty string instead of 0, as do nickName,
                        // merCode, iconPath, realName, merchantName and perMonthInAmt below.
                        if (parser.containsKey("bankName") && parser.get("bankName") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.BANKNAME, Objects.requireNonNull(parser.get("bankName")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.BANKNAME, "");
                        }

                        if (parser.containsKey("nickName") && parser.get("nickName") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NICKNAME, Objects.requireNonNull(parser.get("nickName")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.NICKNAME, "");
                        }

                        if (parser.containsKey("speechType") && parser.get("speechType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.SPEECHTYPE, Objects.requireNonNull(parser.get("speechType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.SPEECHTYPE, "1");

                        }
                        if (parser.containsKey("realType") && parser.get("realType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.REALTYPE, Objects.requireNonNull(parser.get("realType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.REALTYPE, "1");
                        }

                        if (parser.containsKey("isChnl") && parser.get("isChnl") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISCHNL, Objects.requireNonNull(parser.get("isChnl")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISCHNL, "0");
                        }
                        // Without cardNo in the response, the card number stored earlier survives
                        // unchanged.
                        if (parser.containsKey("cardNo") && parser.get("cardNo") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.CARDNO, Objects.requireNonNull(parser.get("cardNo")).toString());
                        }

                        if (parser.containsKey("authenticationStatus") && parser.get("authenticationStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHENTICATIONSTATUS, Objects.requireNonNull(parser.get("authenticationStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AUTHENTICATIONSTATUS, "-1");

                        }
                        if (parser.containsKey("merCode") && parser.get("merCode") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERCODE, Objects.requireNonNull(parser.get("merCode")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERCODE, "");
                        }
                        if (parser.containsKey("settlementStatus") && parser.get("settlementStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.SETTLEMENTSTATUS, Objects.requireNonNull(parser.get("settlementStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.SETTLEMENTSTATUS, "0");
                        }
                        if (parser.containsKey("perMonthOutAmt") && parser.get("perMonthOutAmt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHOUTAMT, Objects.requireNonNull(parser.get("perMonthOutAmt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHOUTAMT, "0");
                        }
                        if (parser.containsKey("perMonthInAmt") && parser.get("perMonthInAmt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHINAMT, Objects.requireNonNull(parser.get("perMonthInAmt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.PERMONTHINAMT, "");
                        }
                        if (parser.containsKey("avlAmt") && parser.get("avlAmt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AVLAMT, Objects.requireNonNull(parser.get("avlAmt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AVLAMT, "0");
                        }
                        if (parser.containsKey("openDate") && parser.get("openDate") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.OPENDATE, Objects.requireNonNull(parser.get("openDate")).toString());
                        }

                        if (parser.containsKey("isSetTransPwd") && parser.get("isSetTransPwd") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISSETTRANSPWD, Objects.requireNonNull(parser.get("isSetTransPwd")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISSETTRANSPWD, "0");
                        }

                        if (parser.containsKey("iconPath") && parser.get("iconPath") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ICONPATH, Objects.requireNonNull(parser.get("iconPath")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ICONPATH, "");
                        }
                        if (parser.containsKey("realName") && parser.get("realName") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.REALNAME, Objects.requireNonNull(parser.get("realName")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.REALNAME, "");
                        }

                        if (parser.containsKey("merchantName") && parser.get("merchantName") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTNAME, Objects.requireNonNull(parser.get("merchantName")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTNAME, "");
                        }
                        if (parser.containsKey("avlPoint") && parser.get("avlPoint") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AVLPOINT, Objects.requireNonNull(parser.get("avlPoint")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.AVLPOINT, "0");
                        }
                        if (parser.containsKey("merchantType") && parser.get("merchantType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTTYPE, Objects.requireNonNull(parser.get("merchantType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.MERCHANTTYPE, "0");
                        }
                        if (parser.containsKey("unReadedNum") && parser.get("unReadedNum") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.UNREADEDNUM, Objects.requireNonNull(parser.get("unReadedNum")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.UNREADEDNUM, "0");
                        }
                        if (parser.containsKey("withdrawalStatus") && parser.get("withdrawalStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALSTATUS, Objects.requireNonNull(parser.get("withdrawalStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALSTATUS, "0");
                        }
                        if (parser.containsKey("withdrawalType") && parser.get("withdrawalType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALTYPE, Objects.requireNonNull(parser.get("withdrawalType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRAWALTYPE, "0");
                        }
                        if (parser.containsKey("withdrsecuritiesStatus") && parser.get("withdrsecuritiesStatus") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESSTATUS, Objects.requireNonNull(parser.get("withdrsecuritiesStatus")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESSTATUS, "0");
                        }

                        if (parser.containsKey("withdrsecuritiesPrompt") && parser.get("withdrsecuritiesPrompt") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESPROMPT, Objects.requireNonNull(parser.get("withdrsecuritiesPrompt")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.WITHDRSECURITIESPROMPT, "0");
                        }

                        if (parser.containsKey("isAppType") && parser.get("isAppType") != null) {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISAPPTYPE, Objects.requireNonNull(parser.get("isAppType")).toString());
                        } else {
                            PreferencesUtils.putString(mActivity, PreferencesUtils.ISAPPTYPE, "1");
                        }


                        // Sent only after every field above has been written; routing the callback
                        // through myHandler runs the dismissal and the listener on the handler's
                        // looper, whatever thread onResponse is called on.
                        Message message = myHandler.obtainMessage();
                        message.what = SUCCESS;
                        myHandler.sendMessage(message);

                    } else {
                        // respCode present but not 000: the dialog closes but the listener gets no
                        // call, so callers waiting on getDataSuccess receive no signal.
                        progressDialog.dismiss();
                    }
                } else {
                    // Same handling when the response carries no respCode at all.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse() {
                // On the request's error callback the dialog is closed and a generic error toast
                // is shown; no stored field changes and the listener is not called.
                progressDialog.dismiss();
                Utils.showToast(mActivity, mActivity.getResources().getString(R.string.error_prompt));
            }
        };
        // The token is read from preferences at this moment, so a token saved after the call is
        // not used by this request.
        request.postToken(urlStr, jsonObject, PreferencesUtils.getString(mActivity, PreferencesUtils.TOKEN));
    }

    /**
     * Replaces any earlier listener; it must run before a successful response reaches MyHandler.
     */
    public void setHttpUtilsListener(UserInfoListener httpUtilsListener) {
        this.httpUtilsListener = httpUtilsListener;
    }

    /**
     * getDataSuccess carries no data, so an implementer reads the refreshed values back from
     * preferences.
     */
    public interface UserInfoListener {
        void getDataSuccess();
    }
}
