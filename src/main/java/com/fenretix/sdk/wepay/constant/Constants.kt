package com.fenretix.sdk.wepay.constant

/** SDK 当次调起的状态和配置 */
object Constants {
    /** 钱包接口地址：本机的替代服务 */
    var baseUrl = ConfigConstants.BASE_URL
    var h5Url = ""
    var serviceAgreementUrl = ""

    // 当次调起的参数
    var merchantId = ""
    var walletId = ""
    var token = ""
    var requestId = ""
    var deviceNo = ""

    // 订单与钱包（金额以分为单位）
    var amount = ""
    var balance = ""
    var REALNAME = ""
    var mobileDesc = ""
    var idCardNoDesc = ""

    // 数字证书：文件路径、私钥、公钥
    var storePath = ""
    var key = ""
    var publicKey = ""

    /** 活体认证方式：0 为人像认证页（FaceActivity），其他为活体采集页（HtcjActivity） */
    var biopsy = 0

    // 界面颜色
    var buttonColor = "#4B89FF"
    var buttonTextColor = "#FFFFFF"
    var toolBarColor = "#FFFFFF"
    var toolBarTextColor = "#000000"
    /** 返回键颜色：0 黑色，其他白色 */
    var toolBarBackImgColor = 0
    var isRandomKeyboard = false

    var isOnlySupportBalance = false
    var sourceList = ArrayList<String>()

    // Intent 参数名
    const val businessCode = "businessCode"
    const val tokenId = "tokenId"
    const val forgetPasswordToken = "forgetPasswordToken"
}
