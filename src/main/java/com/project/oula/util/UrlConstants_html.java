/*
 * Builds the web page addresses the app opens, all rooted at UrlConstants.SERVER_WEB_IP. The
 * static getters join page names to a base plus a query that carries only agentId. The instance
 * getters join paths under /flypay/html/ to a query string made once in the constructor from the
 * merId and token stored through PreferencesUtils. That query is fixed at construction, so an
 * instance made before the stored values change keeps the old merId and token until a new one is
 * built.
 */
package com.project.oula.util;

import android.app.Activity;

import com.evtevia.view.util.PreferencesUtils;
import com.project.oula.http.HttpRequest;

public class UrlConstants_html {
    /**
     * Evaluated once when the class initializes, so it keeps the value SERVER_WEB_IP had then. It
     * is not final, so a reassignment is seen by every static getter on its next call.
     */
    public static String SERVER_WEB_IP_STATIC = UrlConstants.SERVER_WEB_IP + "/";

    private final Activity mContext;
    /**
     * The query string appended by every instance getter; the empty starting value is always
     * replaced by either constructor.
     */
    private String Parameter = "";
    /**
     * Built once at class initialization from HttpRequest.agentId, so a later change to agentId
     * does not reach the static pages.
     */
    private static final String Static_Parameter = "?agentId=" + HttpRequest.agentId;

    public UrlConstants_html(Activity mContext) {
        this.mContext = mContext;
        // Both values are concatenated without URL encoding; if either lookup returns null, Java
        // string concatenation writes the text null into the query.
        final String merId = PreferencesUtils.getString(mContext, PreferencesUtils.MERID);
        final String token = PreferencesUtils.getString(mContext, PreferencesUtils.TOKEN);
        // Example: merId M1, token T1 and agentId A give
        // ?merId=M1&token=T1&agentId=A&appType=android.
        Parameter = "?merId=" + merId + "&token=" + token + "&agentId=" + HttpRequest.agentId + "&appType=android";
    }

    public UrlConstants_html(Activity mContext, String extra) {
        this.mContext = mContext;
        final String merId = PreferencesUtils.getString(mContext, PreferencesUtils.MERID);
        final String token = PreferencesUtils.getString(mContext, PreferencesUtils.TOKEN);
        // extra is appended right after appType=android with nothing between, so to add a
        // parameter it should begin with an ampersand; extra &id=5 gives ...&appType=android&id=5.
        Parameter = "?merId=" + merId + "&token=" + token + "&agentId=" + HttpRequest.agentId + "&appType=android" + extra;
    }

    //用户协议
    public static String getUrl_static_agreement() {
        // Example: base BASE and agentId A give BASE/agreement_ol.html?agentId=A; the slash comes
        // from SERVER_WEB_IP_STATIC, not from the page name.
        return SERVER_WEB_IP_STATIC + "agreement_ol.html" + Static_Parameter;
    }

    //隐私保护说明
    public static String getUrl_static_privacy() {
        return SERVER_WEB_IP_STATIC + "privacy_ol.html" + Static_Parameter;
    }

    //昵称和头像获取方式协议
    public static String getUrl_static_agreement_nick() {
        return SERVER_WEB_IP_STATIC  + "agreement_nick.html" + Static_Parameter;
    }

    //转账说明
    public static String getUrl_static_explain() {
        return SERVER_WEB_IP_STATIC + "explain.html" + Static_Parameter;
    }

    //审核信息页面
    public static String getUrl_static_authInfo() {
        return SERVER_WEB_IP_STATIC + "authInfo.html" + Static_Parameter;
    }

    //银行信息页面
    public static String getUrl_static_bankInfo() {
        return SERVER_WEB_IP_STATIC + "bankInfo.html" + Static_Parameter;
    }

    //新手上路(使用说明)
    public static String getUrl_static_instructions() {
        return SERVER_WEB_IP_STATIC + "instructions.html" + Static_Parameter;
    }

    //转账分享背景图片
    public static String getUrl_static_SharebackImg() {
        // Unlike the other static getters, this image address gets no query string, so agentId is
        // not sent with it.
        return SERVER_WEB_IP_STATIC  + "img/65a6e0eabd26fa8fcd5caf5be983d5ec.png";
    }

    //联名卡详情页面
    public static String getUrl_static_quartet() {
        // Follows the same pattern as the other static pages, reading SERVER_WEB_IP_STATIC at call
        // time and the agentId query fixed at class initialization.
        return SERVER_WEB_IP_STATIC + "quartet.html" + Static_Parameter;
    }

    //营业执照
    public String getUrl_license() {
        // Instance getters read UrlConstants.SERVER_WEB_IP directly and supply their own leading
        // slash, so reassigning SERVER_WEB_IP_STATIC does not affect them. Example: base BASE
        // gives BASE/flypay/html/merchants/smrz/license/license.html?merId=...&appType=android.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/smrz/license/license.html" + Parameter;
    }

    //快速入驻扫脸
    public String getUrl_fastlicense() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/smrz/fastlicense/fastlicense.html" + Parameter;
    }

    //银行卡
    public String getUrl_bank() {
        // Pages under the merchants tree and the derivative tree share the same instance query;
        // only the path chooses the tree.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/smrz/bank/bank.html" + Parameter;
    }

    //用户账号详情页面
    public String getUrl_member() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/home/member/member.html" + Parameter;
    }

    //额度说明
    public String getUrl_quotaexplain() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/alone/quotaexplain.html" + Parameter;
    }

    //结算费率说明
    public String getUrl_contractrate() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/selfcenter/contractrate/contractrate.html" + Parameter;
    }

    //商户及联系人信息
    public String getUrl_merchantuser() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/selfcenter/merinfo/merchantuser.html" + Parameter;
    }

    //车辆详细信息
    public String getUrl_auto() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/smrz/auto/auto.html" + Parameter;
    }

    //贷款类型
    public String getUrl_ren() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/smrz/ren/ren2.html" + Parameter;
    }

    //必传照片
    public String getUrl_mandatory_photos() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/smrz/mandatory/mandatory_photos.html" + Parameter;
    }

    //获取身份证照片
    public String getUrl_idPicture() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/credit_rating/idPicture.html" + Parameter;
    }

    //实名认证
    public String getUrl_SettingReal() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/selfcenter/setting/SettingReal.html" + Parameter;
    }

    //商户推送设置
    public String getUrl_SettingBell_mer() {
        // Points to the merchants tree; getUrl_SettingBell below opens a page with the same file
        // name under the derivative tree.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/merchants/selfcenter/setting/SettingBell.html" + Parameter;
    }

    //推送设置
    public String getUrl_SettingBell() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/setting/SettingBell.html" + Parameter;
    }

    //管理员管理
    public String getUrl_administrator() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/administrator/administrator.html" + Parameter;
    }

    //开通商户
    public String getUrl_business() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/business/business.html" + Parameter;
    }

    //建议反馈
    public String getUrl_suggest() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/suggest/suggest.html" + Parameter;
    }

    //安全隐私设置
    public String getUrl_SettingSecret() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/setting/SettingSecret.html" + Parameter;
    }

    //手机号码激活
    public String getUrl_activat() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/activat/phoneActivat.html" + Parameter;
    }

    //用户提现账单
    public String getUrl_SettingSelect_bill() {
        // This page and the legal-notice page below sit in the same setting directory and differ
        // only by file name.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/setting/SettingSelect_bill.html" + Parameter;
    }

    //用户提现账单说明
    public String getUrl_SettingSelect_bill_info_law() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/setting/SettingSelect_bill_info_law.html" + Parameter;
    }

    //隐私说明
    public String getUrl_SettingPrivacy() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/setting/SettingPrivacy.html" + Parameter;
    }

    //交易账单
    public String getUrl_tranbill() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/home/tranbill/tranbill.html" + Parameter;
    }

    //待验证页面
    public String getUrl_standby() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/standby/standby.html" + Parameter;
    }

    //信用评级
    public String getUrl_creditRating() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/credit_rating/creditRating.html" + Parameter;
    }

    //信用评级展示
    public String getUrl_creditRatingShow() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/credit_rating/creditRatingShow.html" + Parameter;
    }

    //优惠券使用说明
    public String getUrl_coupon_info() {
        // The coupon pages and the withdr pages below come in pairs, a plain info page and a
        // matching _law page in the same directory.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/coupon/coupon_info.html" + Parameter;
    }

    //提现券使用说明
    public String getUrl_coupon_info_law() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/coupon/coupon_info_law.html" + Parameter;
    }

    //提现说明
    public String getUrl_withdr_info() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/withdr/withdr_info.html" + Parameter;
    }

    //提现券说明
    public String getUrl_withdr_info_law() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/withdr/withdr_info_law.html" + Parameter;
    }

    //提现
    public String getUrl_amt_info() {
        // Lives in the withdrawal directory, separate from the withdr directory used by the two
        // info pages above.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/withdrawal/amt_info.html" + Parameter;
    }

    //我的优惠券
    public String getUrl_my_rate() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/coupon/my_rate.html" + Parameter;
    }

    //积分商城，优惠券商场
    public String getUrl_jf_shop() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/shop/jf_shop.html" + Parameter;
    }

    //积分优惠券说明!
    public String getUrljf_shop_law() {
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/shop/jf_shop_law.html" + Parameter;
    }

    //注销账户说明!
    public String getUrl_cancel_info(){
        // The cancellation notice and the cancellation request below are in separate directories,
        // each named after its page.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/cancel_info/cancel_info.html" + Parameter;
    }

    //申请注销账户!
    public String getUrl_cancel_app(){
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/cancel_app/cancel_app.html" + Parameter;
    }
    //转账次数说明!
    public String getUrl_minTran_law(){
        // Uses the withdr directory shared with the withdrawal info pages, and appends the same
        // per-instance query as every other instance getter.
        return UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/withdr/minTran_law.html" + Parameter;
    }
}
