package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 钱包接口：每个方法是 POST {baseUrl}<方法名>，请求体为请求 bean 的 JSON，应答为结果 bean 的 JSON。
 */
interface WepayApi {

    // 调起与支付
    @POST("validateAndQueryInfo")
    fun validateAndQueryInfo(@Body body: RequestBean.ValidateToken): Flowable<Beans.ValidateAndQueryInfoResult>

    @POST("queryPaymentModelList")
    fun queryPaymentModelList(@Body body: RequestBean.AllCardList): Flowable<Beans.BindList>

    @POST("onlinePayConfirm")
    fun onlinePayConfirm(@Body body: RequestBean.Transfer): Flowable<Beans.OlinePayResult>

    @POST("onAppPayConfirm")
    fun onAppPayConfirm(@Body body: RequestBean.Transfer): Flowable<Beans.AppPayResult>

    @POST("redEnvelope")
    fun redEnvelope(@Body body: RequestBean.Transfer): Flowable<Beans.RedEnvelopeResult>

    @POST("transfer")
    fun transfer(@Body body: RequestBean.Transfer): Flowable<Beans.Result>

    @POST("withdraw")
    fun withdraw(@Body body: RequestBean.Withdraw): Flowable<Beans.WithdrawResult>

    @POST("deposit")
    fun deposit(@Body body: RequestBean.Withdraw): Flowable<Beans.DepositResult>

    @POST("validateForMerchant")
    fun validateForMerchant(@Body body: RequestBean.ValidatePassword): Flowable<Beans.Result>

    @POST("faceQuickPay")
    fun faceQuickPay(@Body body: RequestBean.FaceQuickPayWALLET): Flowable<Beans.Result>

    // 数字证书与实名
    @POST("generateCertBySecretKey")
    fun generateCertBySecretKey(@Body body: RequestBean.AutoGenerateCertBySecretKey): Flowable<Beans.GenerateCertResult>

    @POST("generateCert")
    fun generateCert(@Body body: RequestBean.GenerateCert): Flowable<Beans.GenerateCertResult>

    @POST("authSms")
    fun authSms(@Body body: RequestBean.IsEncryption): Flowable<Beans.AuthSmsResult>

    @POST("sendCaptcha")
    fun sendCaptcha(@Body body: RequestBean.SendSms): Flowable<Beans.Captcha>

    @POST("authUser")
    fun authUser(@Body body: RequestBean.AuthenticationModel): Flowable<Beans.AuthUser>

    @POST("authSingleIdCardNo")
    fun authSingleIdCardNo(@Body body: RequestBean.AuthenticationIdNum): Flowable<Beans.AuthUser>

    @POST("authPerson")
    fun authPerson(@Body body: RequestBean.AuthPerson): Flowable<Beans.AuthUser>

    @POST("ocrIdentify")
    fun ocrIdentify(@Body body: RequestBean.OcrIdentify): Flowable<Beans.OcrResult>

    @POST("idCardPicSubmit")
    fun idCardPicSubmit(@Body body: RequestBean.IdCardPicSubmit): Flowable<Beans.IdCardPicSubmitResult?>

    @POST("realNameInfo")
    fun realNameInfo(@Body body: RequestBean.UserInfoRequest): Flowable<Beans.RealNameInfo>

    // 支付密码
    @POST("checkTradePassword")
    fun checkTradePassword(@Body body: RequestBean.CheckTradePasswordRequest): Flowable<Beans.CheckPassword>

    @POST("setTradePassword")
    fun setTradePassword(@Body body: RequestBean.SetTradePasswordRequest): Flowable<Beans.Result>

    @POST("setPayPassWordValidOriginal")
    fun setPayPassWordValidOriginal(@Body body: RequestBean.PayPassWordValidOriginal): Flowable<Beans.Result>

    @POST("setPayPassWordForForgetPassword")
    fun setPayPassWordForForgetPassword(@Body body: RequestBean.PayPassWordForForgetPassword): Flowable<Beans.Result>

    // 银行卡
    @POST("bindCardSubmit")
    fun bindCardSubmit(@Body body: RequestBean.BindCardSubmit): Flowable<Beans.BindCard>

    @POST("bindCardConfirm")
    fun bindCardConfirm(@Body body: RequestBean.BindCardConfirm): Flowable<Beans.BindCard>

    @POST("sendBindCardPhoneSms")
    fun sendBindCardPhoneSms(@Body body: RequestBean.BindSendSms): Flowable<Beans.BindSendSms>

    @POST("unbind")
    fun unbind(@Body body: RequestBean.DeleteCardRequest): Flowable<Beans.BindCard>

    // 刷脸支付开关
    @POST("faceScanConfigOpen")
    fun faceScanConfigOpen(@Body body: RequestBean.FaceSwitch): Flowable<Beans.FaceSwitchResultInfo>

    @POST("faceScanConfigClose")
    fun faceScanConfigClose(@Body body: RequestBean.IsEncryption): Flowable<Beans.FaceSwitchResultInfo>
}
