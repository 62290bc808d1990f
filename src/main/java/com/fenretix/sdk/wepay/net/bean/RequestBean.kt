package com.fenretix.sdk.wepay.net.bean

object RequestBean {
    /**
     * 通行证绑定
     * */
    data class GenerateCert(
        //设备描述（必填）
        var deviceDesc: String,
        //身份证号（必填）
        var idCardNo: String?,
        //短信验证码（必填）
        var captcha: String?,
        //短信验证码ID（必填）
        var kaptchaId: String?
    )

    /**
     * 根据秘钥获取通行证
     * */
    data class AutoGenerateCertBySecretKey(
        //秘钥
        var secretKey: String = "",
        //是否加密
        var isEncryption: Boolean = false
    )

    /**
     * OCR识别
     *
     * */
    data class OcrIdentify(
        //身份证照片base64
        var imageBase64: String = "",
        //交易唯一标识
        var requestId: String = "",
        //身份证后缀(必填)
        var suffix: String = "",
        //身份证照片类型
        var type: String = "",
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 身份证照片提交
     *
     * */
    data class IdCardPicSubmit(
        //交易唯一标识
        var requestId: String = "",
        //身份证地址
        var address: String = "",
        //身份证反面照片base64
        var backBase64: String = "",
        //身份证反面照片后缀
        var backBase64Suffix: String = "",
        //出生年月日
        var birthday: String = "",
        //身份证正面照片base64
        var frontBase64: String = "",
        //身份证正面照片后缀
        var frontBase64Suffix: String = "",
        //身份证号
        var idCardNumber: String = "",
        //签发机关
        var issue: String = "",
        //民族
        var nation: String = "",
        //有效期
        var period: String = "",
        //性别
        var sex: String = "",
        //是否加密
        var isEncryption: Boolean = true

    )

    /**
     * 验证证业务代码
     * */
    data class BusinessCode(
        //业务代码（必填）
        var businessCode: String,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 身份证号实名认证
     * */
    data class AuthenticationIdNum(
        //身份证号（必填）
        var idCardNo: String?,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 短信（号码实名认证）--多个场景通用
     * */
    data class SendSms(
        //用于提交短信认证时附带 （必填）
        var walletId: String?
    )

    /**
     * 短信（号码实名认证）--多个场景通用
     * */
    data class BindSendSms(
        //绑卡手机号（必填）
        var phoneNumber: String?,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 提交短信认证（号码实名认证)
     */
    data class AuthenticationModel(
        //身份证（必填）
        var idCardNo: String?,
        //短信验证码（必填）
        var captcha: String?,
        //获取短信时返回的验证码ID（选填）
        var kaptchaId: String?,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     *APP人脸认证（活体检测）
     */
    data class AuthPerson(
        //活体检测照片（必填）
        var photo: String?,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 提现api
     * */
    data class Withdraw(
        //用户 钱包token（必填）
        var token: String?,
        //绑卡id（必填）
        var bindCardId: String?,
        //支付密码
        var payPassWord: String,
        //认证方式
        var payAuthType: String,
        //人脸基础64
        var facePhoto: String,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 转账支出api
     * */
    data class Transfer(
        //用户 钱包token（必填）
        var token: String?,
        //绑卡id（必填）
        var bindCardId: String?,
        //支付密码
        var payPassWord: String,
        //支付类型 （必填）
        var paymentModel: String,
        //认证方式
        var payAuthType: String,
        //人脸基础64
        var facePhoto: String,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 交易验证
     * */
    data class ValidatePassword(
        //用户 钱包token（必填）
        var token: String?,
        //支付密码
        var payPassWord: String,
        //校验类型
        var authType: String,
        //人脸基础64
        var facePhoto: String,
        //是否加密(必填)
        var isEncryption: Boolean = true
    )

    /**
     * 绑卡查询数据
     * */
    data class BindQueryResult(
        //绑卡 bindCardId
        var bindCardId: String = "",
        //认证类型
        var businessType: String = "",
        //是否加密
        var isEncryption: Boolean = true
    )

    /**
     * 开通人脸时，需携带人脸照片基础64
     * */
    data class FaceSwitch(
        //人脸照片（必填）
        var facePhoto: String = "",
        //是否加密
        var isEncryption: Boolean = true
    )

    /**
     * 查询钱包银行卡
     * [isEncryption] 是否加密，默认加密
     * [payAuthType] 认证方式
     * [token] 钱包token
     * */
    data class AllCardList(
        //钱包token
        var token: String,
        //认证方式
        var payAuthType: String,
        //是否加密
        var isEncryption: Boolean = true
    )

    /**
     * 短信绑卡(绑定银行卡—手机号修改)
     * */
    data class BindCardPhoneSms(
        //绑卡手机号码
        var phoneNumber: String?,
        //短信验证码ID
        var kaptchaId: String?,
        //短信验证码
        var captcha : String,
        //身份认证标识
        var businessType :String,
       //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 绑卡确认
     * */
    data class BindCardConfirm(
        //绑卡id（必填）
        var bindCardId : String?,
        //短信验证码（必填）
        var kaptchaCode : String,
        //信用卡写入（非必填）
        var bankCardExpireYear: String,
         //信用卡写入（非必填）
        var bankCardExpireMonth:String,
        //信用卡写入（非必填）
        var bankCardCvv:String,
        //身份认证标识（必填）
        var businessType :String,
        //是否加密
        var isEncryption : Boolean = true

    )

    /**
     * 银行卡绑定
     * */
    data class BindCardSubmit(
        //手机号（必填）
        var phoneNumber: String,
        //银行卡号（必填）
        var bankCardNumber: String,
        //绑卡交易id（必填）
        var requestId: String,
        //设备ID（必填）
        var deviceNo: String,
        //是否只保存信用卡(默认false)
        var allowCredit: String = "false",
        //是否加密
        var isEncryption: Boolean = true
    )

    /**
     * 仅携带是否加密的请求
     * */
    data class IsEncryption(
        //是否加密
        var isEncryption: Boolean = true
    )

    /**
     * 找回交易密码（忘记密码接口）
     * */
    data class RetrieveTradePasswordRequest(
        //手机号码
        var mobile: String,
        //交易密码
        var tradePassword: String,
        //短信验证码
        var kaptcha: String
    )

    /**
     * 效验用户 通过token效验用户
     * */
    data class ValidateToken(
        //钱包token
        var token : String,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 修改交易密码（修改原密码）
     * */
    data class UpdateTradePasswordRequest(
        //原交易密码
        var tradePassword : String,
        //新交易密码
        var newTradePassword : String ,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 验证交易密码
     * */
    data class CheckTradePasswordRequest(
        //支付密码
        var payPassWord: String ,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 设置/重置交易密码
     * */
    data class SetTradePasswordRequest(
        //支付密码
        var payPassWord: String ,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 查询用户信息
     * */
    data class UserInfoRequest(
        //交易唯一标识
        var requestId: String ,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 根据绑卡id 解绑银行卡
     * */
    data class DeleteCardRequest(
        //绑卡id
        var bindCardId: String ,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 通过验证原支付密码重置支付密码
     * */
    data class PayPassWordValidOriginal(
        //原支付密码
        var originalPayPassWord: String ,
        //新支付密码
        var payPassWord : String,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 忘记密码时重新设置支付密码
     * */
    data class PayPassWordForForgetPassword(
        //标记
        var token: String ,
        //新支付密码
        var payPassWord : String,
        //是否加密
        var isEncryption : Boolean = true
    )

    /**
     * 钱包快捷支付（验证通过后确认商户订单）
     * */
    data class FaceQuickPayWALLET(
        //商户订单信息
        var orderInfo: String?,
        //认证方式
        var payAuthType: String,
        //商户id
        var merchantId: String,
        //钱包id
        var walletId: String,
        //钱包token
        var token: String,
        //是否加密
        var isEncryption : Boolean = true
    )
}
