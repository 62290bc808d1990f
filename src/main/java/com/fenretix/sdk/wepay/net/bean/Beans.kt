package com.fenretix.sdk.wepay.net.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 钱包接口的应答。每个应答都带 status（SUCCESS/FAIL），失败时带 code、cause、errorMessage；
 * 金额（amount、balance、feeAmount）都是以分为单位的整数字符串。
 */
object Beans {

    open class Result(
        val status: String = "",
        val code: String = "",
        val cause: String = "",
        val errorMessage: String = ""
    )

    /** 订单备注（在线支付、服务号支付订单） */
    class PayOrder(val remark: String = "")

    /** 提现订单的手续费（分） */
    class WithholdingOrder(val feeAmount: String? = null)

    /** 钱包：脱敏的姓名、身份证号、手机号，余额（分） */
    class Wallet(
        val nameDesc: String = "",
        val idCardNoDesc: String = "",
        val mobileDesc: String = "",
        val balance: String = ""
    )

    /** 安全设置：是否支持刷脸、刷脸支付开关（OPEN/CLOSE） */
    class WalletSafety(val hasFaceScan: String = "", val faceScanSwitch: String = "") : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(hasFaceScan)
            dest.writeString(faceScanSwitch)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<WalletSafety> {
            override fun createFromParcel(source: Parcel) =
                WalletSafety(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<WalletSafety>(size)
        }
    }

    /** validateAndQueryInfo：校验 token，同时取订单金额、钱包、绑卡、待认证项和验证方式 */
    class ValidateAndQueryInfoResult(
        val amount: String = "0",
        val onlinePayOrder: PayOrder? = null,
        val appPayOrder: PayOrder? = null,
        val hasPassword: Boolean = false,
        val paymentModel: String = "",
        val wallet: Wallet? = null,
        val authItems: ArrayList<String>? = null,
        val bindCards: ArrayList<Card>? = null,
        val withholdingOrder: WithholdingOrder? = null,
        val availBankCardType: String = "",
        val payAuthType: String = PayAuthType.FORCE_PAY_PASSWORD,
        val walletSafety: WalletSafety? = null
    ) : Result()

    /** queryPaymentModelList：可用的支付方式（卡和余额） */
    class BindList(
        val queryStatus: String = "",
        val bindCards: ArrayList<Card>? = null,
        val balance: String = "",
        val availBankCardType: String = ""
    ) : Result()

    class OlinePayResult(val onlinePayStatus: String = "") : Result()

    class AppPayResult(val appPayStatus: String = "") : Result()

    class RedEnvelopeResult(val orderStatus: String = "") : Result()

    class CheckPwdResult(val orderStatus: String = "") : Result()

    class DepositResult(val orderStatus: String = "") : Result()

    class WithdrawResult(val withholdingStatus: String = "") : Result()

    /** 证书（pfx 的 Base64） */
    class GenerateCertResult(val pfx: String = "") : Result()

    class FaceSwitchResultInfo : Result()

    /** authSms：发出短信验证码，同时返回脱敏的实名信息 */
    class AuthSmsResult(
        val kaptchaId: String = "",
        val nameDesc: String = "",
        val idCardNoDesc: String = "",
        val mobileDesc: String = ""
    ) : Result()

    class Captcha(val kaptchaId: String = "") : Result()

    /** 实名、身份证号、活体认证的结果 */
    class AuthUser(val authStatus: String = "") : Result()

    /** 证件识别结果；银行卡识别时卡号也在 idCardNumber 里。period 形如 yyyyMMdd-yyyyMMdd */
    class OcrResult(
        val orderStatus: String = "",
        val idCardNumber: String = "",
        val period: String = "",
        val address: String = "",
        val birthday: String = "",
        val nation: String = "",
        val sex: String = "",
        val issue: String = ""
    ) : Result(), Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            for (s in arrayOf(orderStatus, idCardNumber, period, address, birthday, nation, sex, issue)) {
                dest.writeString(s)
            }
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<OcrResult> {
            override fun createFromParcel(source: Parcel): OcrResult {
                val s = Array(8) { source.readString() ?: "" }
                return OcrResult(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7])
            }

            override fun newArray(size: Int) = arrayOfNulls<OcrResult>(size)
        }
    }

    class IdCardPicSubmitResult(val orderStatus: String = "", val tipsMessage: String = "") : Result()

    /** 实名信息；idCardPicStatus 为 已上传/已过期/未上传 */
    class RealNameInfo(
        val nameDesc: String = "",
        val nationality: String = "",
        val idCardType: String = "",
        val idCardNoDesc: String = "",
        val idCardPicStatus: String = "",
        val idCardValidity: String = ""
    ) : Result()

    class CheckPassword(val safeStatus: String = "") : Result()

    /**
     * 绑卡提交/确认、解绑：bindStatus 为 PROCESS（已发短信，待确认）或 SUCCESS；bankCardType 为卡的类型；
     * 找回密码时确认后返回重设密码用的 token
     */
    class BindCard(
        val bindStatus: String = "",
        val bindCardId: String = "",
        val bankCardType: String = "",
        val token: String = ""
    ) : Result()

    class BindSendSms(val kaptchaId: String? = null) : Result()
}
