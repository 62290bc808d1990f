package com.project.oula.util;

/**
 * 服务器地址与各接口地址。SERVER_IP 与 SERVER_WEB_IP 不是常量：LoginActivity 的测试服务器选择会改写它们。
 * 这里指向本机的替代后台（stubs/server/OulaServer）。
 */
public class UrlConstants {
    public static String SERVER_WEB_IP = "http://127.0.0.1:18080";
    public static String SERVER_IP = SERVER_WEB_IP + "/flypayfx/mobile";
    // 测试模式：预填测试账号、可选服务器、关闭自动登录
    public static boolean IF_SERVER_IP = false;
    public static String CESHIUSER = "";
    public static String CESHIPASS = "";

    // 手机号是否已注册
    public static String mobileExistVerify() {
        return SERVER_IP + "/mobileExistVerify";
    }

    // 注册短信验证码
    public static String getSmsUrl() {
        return SERVER_IP + "/sendSms";
    }

    // 注册
    public static String getRegUrl() {
        return SERVER_IP + "/register";
    }

    // 登录
    public static String getloginCode() {
        return SERVER_IP + "/login";
    }

    // 新设备登录短信验证码
    public static String getLoginVerifySms() {
        return SERVER_IP + "/loginVerifySms";
    }

    // 新设备短信验证
    public static String getVerifyPhone() {
        return SERVER_IP + "/verifyPhone";
    }

    // 新设备人脸验证登录
    public static String getLoginVerify() {
        return SERVER_IP + "/loginVerify";
    }

    // 修改登录密码
    public static String getupdateLoginPwdUrl() {
        return SERVER_IP + "/updateLoginPwd";
    }

    // 用户信息
    public static String getUserInfo() {
        return SERVER_IP + "/userInfo";
    }

    // 切换角色（路径须含 setRoleType，见 HttpRequest.postToken）
    public static String getSetRoleType() {
        return SERVER_IP + "/setRoleType";
    }

    // 设置昵称
    public static String getSetNickName() {
        return SERVER_IP + "/setNickName";
    }

    // 上传头像
    public static String uploadFaceImg() {
        return SERVER_IP + "/uploadFaceImg";
    }

    // 实名认证失败原因
    public static String queryAuthFailureReason() {
        return SERVER_IP + "/queryAuthFailureReason";
    }

    // 设置贷款类型
    public static String getSetLoanType() {
        return SERVER_IP + "/setLoanType";
    }

    // 清除提示红点
    public static String getSetPrompt() {
        return SERVER_IP + "/setPrompt";
    }

    // 版本更新
    public static String appVersion() {
        return SERVER_IP + "/appVersion";
    }

    // 人脸活体动作
    public static String getBaiduFaceVerifyType() {
        return SERVER_IP + "/baiduFaceVerifyType";
    }

    // 人脸比对
    public static String getBaiduFaceVerifyTwo() {
        return SERVER_IP + "/baiduFaceVerifyTwo";
    }

    // 人脸注册
    public static String getBaiduFaceRegister() {
        return SERVER_IP + "/baiduFaceRegister";
    }

    // 人脸更新
    public static String getBaiduFaceRegisterUpdate() {
        return SERVER_IP + "/baiduFaceRegisterUpdate";
    }

    // 人脸更新状态
    public static String getQueryBaiduUpType() {
        return SERVER_IP + "/queryBaiduUpType";
    }

    // 银行卡列表
    public static String getBindCardList() {
        return SERVER_IP + "/bindCardList";
    }

    // 卡号识别
    public static String getvalidateBankCodeUrl() {
        return SERVER_IP + "/validateBankCode";
    }

    // 绑卡短信验证码
    public static String getSmsUrlBank() {
        return SERVER_IP + "/sendBankSms";
    }

    // 添加银行卡
    public static String addBankCard() {
        return SERVER_IP + "/addBankCard";
    }

    // 绑定结算卡
    public static String getUpdateCard() {
        return SERVER_IP + "/updateCard";
    }

    // 更换结算卡
    public static String updateSltBankCard() {
        return SERVER_IP + "/updateSltBankCard";
    }

    // 删除银行卡
    public static String deleteBankCard() {
        return SERVER_IP + "/deleteBankCard";
    }

    // 校验支付密码
    public static String getVerifyPassword() {
        return SERVER_IP + "/verifyPassword";
    }

    // 设置支付密码
    public static String getAddPayPwd() {
        return SERVER_IP + "/addPayPwd";
    }

    // 修改支付密码短信验证码
    public static String getModifySmsUrl() {
        return SERVER_IP + "/modifySms";
    }

    // 生成收款码
    public static String getCreateCollectionCode() {
        return SERVER_IP + "/createCollectionCode";
    }

    // 校验收款码
    public static String getValidationTwo() {
        return SERVER_IP + "/validationTwo";
    }

    // 收款码填写金额
    public static String getAddMoneyCollection() {
        return SERVER_IP + "/addMoneyCollection";
    }

    // 校验收款人
    public static String getCheckReceiveUserInfo() {
        return SERVER_IP + "/checkReceiveUserInfo";
    }

    // 取消收款
    public static String getCancelCollection() {
        return SERVER_IP + "/cancelCollection";
    }

    // 选卡后的交易提示
    public static String getShowTran() {
        return SERVER_IP + "/showTran";
    }

    // 首信易预下单
    public static String getSXYpreOrder() {
        return SERVER_IP + "/sxyPreOrder";
    }

    // 首信易支付结果页
    public static String getSXYOrder() {
        return SERVER_IP + "/sxyOrder";
    }

    // 推广信息
    public static String searchRebateMerInfo() {
        return SERVER_IP + "/searchRebateMerInfo";
    }

    // 我的收款码
    public static String getCollectionCode() {
        return SERVER_IP + "/collectionCode";
    }

    // 开通/关闭付款码
    public static String getSetPayment() {
        return SERVER_IP + "/setPayment";
    }

    // 生成付款码
    public static String getSkCreateQrcode() {
        return SERVER_IP + "/skCreateQrcode";
    }

    // 确认付款码扣款
    public static String getSkAddnRecevie() {
        return SERVER_IP + "/skAddnRecevie";
    }

    // 提现费率
    public static String getMerFeeInfo() {
        return SERVER_IP + "/merFeeInfo";
    }

    // 余额提现
    public static String getDoAllyOut() {
        return SERVER_IP + "/doAllyOut";
    }

    // 交易记录
    public static String getqueryOrderListUrl() {
        return SERVER_IP + "/queryOrderList";
    }

    // 交易备注
    public static String getAddOrderRemark() {
        return SERVER_IP + "/addOrderRemark";
    }

    // 消息列表
    public static String queryInfoList() {
        return SERVER_IP + "/queryInfoList";
    }

    // 推广素材
    public static String getNewsInforQueryThere() {
        return SERVER_IP + "/newsInforQueryThere";
    }

    // 首页滚动公告
    public static String getTextList() {
        return SERVER_IP + "/textList";
    }

    // 首页轮播图
    public static String getBannerInfoData() {
        return SERVER_IP + "/bannerInfoData";
    }

    // 首页功能入口
    public static String getDisplaySwitch() {
        return SERVER_IP + "/displaySwitch";
    }

    // 红包列表
    public static String getQueryCouponTwo() {
        return SERVER_IP + "/queryCouponTwo";
    }

    // 提现券列表
    public static String getQueryWithdrSecuritiesInfo() {
        return SERVER_IP + "/queryWithdrSecuritiesInfo";
    }
    public static String getForgetPwdUrl() {
        return SERVER_IP + "/forgetPwd";
    }
}
