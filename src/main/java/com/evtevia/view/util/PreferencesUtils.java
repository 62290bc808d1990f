package com.evtevia.view.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储（SharedPreferences 文件 "oula"）。
 * 键名与服务端返回的字段名一致；未保存的键读出 ""，调用方可直接 equals。
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "oula";

    public static final String AGENTID = "agentId";
    public static final String APPIP = "appip";
    public static final String APPMESS = "appmess";
    public static final String AUTHADDITIONAL = "authAdditional";
    public static final String AUTHENTICATIONSTATUS = "authenticationStatus";
    public static final String AVLAMT = "avlAmt";
    public static final String AVLPOINT = "avlPoint";
    public static final String BAIDUTIME = "baiduTime";
    public static final String BALANCESTATUS = "balanceStatus";
    public static final String BANKICO = "bankIco";
    public static final String BANKNAME = "bankName";
    public static final String CARDNO = "cardNo";
    public static final String CONSULTSTATUS = "consultStatus";
    public static final String CONTENT = "content";
    public static final String CONTENTFLG = "contentFlg";
    public static final String COUPONPROMPT = "couponPrompt";
    public static final String COUPONSTATUS = "couponStatus";
    public static final String CREDITRATINGTYPE = "creditRatingType";
    public static final String ENDDATA = "endData";
    public static final String ENDDATA1 = "endData1";
    public static final String FACESTATUS = "FaceStatus";
    public static final String FEETYPESTATUS = "feeTypeStatus";
    public static final String FKCONTENT = "fkContent";
    public static final String HIDE = "hide";
    public static final String ICONPATH = "iconPath";
    public static final String IMEI = "IMEI";
    public static final String ISALLY = "isally";
    public static final String ISAPPTYPE = "isAppType";
    public static final String ISCHNL = "isChnl";
    public static final String ISPERMISSION = "isPermission";
    public static final String ISPROTOCOL = "isProtocol";
    public static final String ISSETTRANSPWD = "isSetTransPwd";
    public static final String ISSHOWTRAN = "isShowTran";
    public static final String LATITUDE = "latitude";
    public static final String LIVETEST = "liveTest";
    public static final String LOANTYPE = "loanType";
    public static final String LOCATION = "location";
    public static final String LOCKAVLAMT = "lockavlamt";
    public static final String LONGITUDE = "longitude";
    public static final String MAC = "mac";
    public static final String MEMBERSTATUS = "memberStatus";
    public static final String MEMBERTYPE = "memberType";
    public static final String MERCHANTAUTHMSG = "merchantAuthMsg";
    public static final String MERCHANTNAME = "merchantName";
    public static final String MERCHANTTYPE = "merchantType";
    public static final String MERCODE = "merCode";
    public static final String MERID = "merId";
    public static final String MERRALE = "merRale";
    public static final String MERTYPE = "merType";
    public static final String MINTRANSTATUS = "minTranStatus";
    public static final String MODEL = "model";
    public static final String NFCMAX = "nfcMax";
    public static final String NFCMIN = "nfcMin";
    public static final String NFCSTATUS = "nfcStatus";
    public static final String NICKNAME = "nickName";
    public static final String OPENDATE = "openDate";
    public static final String OPENPAYMENT = "openPayment";
    public static final String PASSTYPE = "passType";
    public static final String PAUSE = "pause";
    public static final String PAYMENTTYPE = "paymentType";
    public static final String PERMONTHINAMT = "perMonthInAmt";
    public static final String PERMONTHOUTAMT = "perMonthOutAmt";
    public static final String PHONE = "phone";
    public static final String PRIVACYTYPE = "privacyType";
    public static final String QRCODE = "QRCode";
    public static final String REALNAME = "realName";
    public static final String REALTYPE = "realType";
    public static final String ROLETYPE = "roleType";
    public static final String SECRETTYPE = "secretType";
    public static final String SETTLEMENTSTATUS = "settlementStatus";
    public static final String SHARESTATUS = "shareStatus";
    public static final String SPEECHTYPE = "speechType";
    public static final String STARTDATA = "startData";
    public static final String STARTDATA1 = "startData1";
    public static final String STOP = "stop";
    public static final String TEXT = "text";
    public static final String TOKEN = "token";
    public static final String TOTALAVLAMT = "totalavlAmt";
    public static final String UNREADEDNUM = "unReadedNum";
    public static final String USERNAME = "userName";
    public static final String WITHDRAWALSTATUS = "withdrawalStatus";
    public static final String WITHDRAWALTYPE = "withdrawalType";
    public static final String WITHDRSECURITIESPROMPT = "withdrsecuritiesPrompt";
    public static final String WITHDRSECURITIESSTATUS = "withdrsecuritiesStatus";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return sp(context).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return sp(context).edit().putString(key, value).commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return sp(context).edit().putBoolean(key, value).commit();
    }

    /** 退出登录时清空全部保存的值 */
    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
