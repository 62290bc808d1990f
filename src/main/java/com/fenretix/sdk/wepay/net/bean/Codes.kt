package com.fenretix.sdk.wepay.net.bean

/*
 * 钱包接口里的各种代码。接口收发的都是字符串，所以每个代码就是它自己的名字；
 * 代码里也有按枚举写法取 `.name` 的地方，见文件末尾的 String.name。
 */

/** 业务类型（接入方传入的 source，也是 SDK 内部的业务码） */
object AuthType {
    const val ONLINEPAY = "ONLINEPAY"
    const val APP_PAY = "APP_PAY"
    const val TRANSFER = "TRANSFER"
    const val REDPACKET = "REDPACKET"
    const val RECHARGE = "RECHARGE"
    const val WITHHOLDING = "WITHHOLDING"
    const val VALIDATE_PASSWORD = "VALIDATE_PASSWORD"
    const val FIRSTSET_PASSWORD = "FIRSTSET_PASSWORD"
    const val ACCESS_CARDlIST = "ACCESS_CARDlIST"
    const val ACCESS_SAFETY = "ACCESS_SAFETY"
    const val ACCESS_SAFETY_OPEN_FACE = "ACCESS_SAFETY_OPEN_FACE"
    const val VERIFY_CERT = "VERIFY_CERT"
    const val AUTO_CHECK_CER = "AUTO_CHECK_CER"
    const val MANUAL_CHECK_CER = "MANUAL_CHECK_CER"
}

/** 业务类型的中文名（日志里用）；不在这里的 source 不能调起 SDK */
enum class AuthTypeName(val code: String) {
    ONLINEPAY("在线支付"),
    APP_PAY("服务号支付"),
    TRANSFER("转账"),
    REDPACKET("红包"),
    RECHARGE("充值"),
    WITHHOLDING("提现"),
    VALIDATE_PASSWORD("验证支付密码"),
    FIRSTSET_PASSWORD("设置支付密码"),
    ACCESS_CARDlIST("银行卡管理"),
    ACCESS_SAFETY("安全设置"),
    ACCESS_SAFETY_OPEN_FACE("开启刷脸支付"),
    VERIFY_CERT("安装数字证书"),
    AUTO_CHECK_CER("自动颁发证书"),
    MANUAL_CHECK_CER("检查数字证书")
}

/** 接口状态与回调给接入方的状态 */
object Status {
    const val SUCCESS = "SUCCESS"
    const val FAIL = "FAIL"
    const val PROCESS = "PROCESS"
    const val CANCEL = "CANCEL"
}

/** 需要 SDK 特别处理的错误码 */
object ErrorCode {
    /** 支付密码错误：重试或找回密码 */
    const val EJ0000302 = "EJ0000302"
    /** 刷脸未通过 */
    const val EJ0000312 = "EJ0000312"
    /** 提示信息 */
    const val EJ0000120 = "EJ0000120"
    /** 没有可用的银行卡：去绑卡 */
    const val EJ0000121 = "EJ0000121"
    /** 开通刷脸时人脸未通过 */
    const val EJ0000410 = "EJ0000410"
}

/** 支付验证方式：FORCE_ 开头的只能用这一种，否则密码和人脸可切换 */
object PayAuthType {
    const val PAY_PASSWORD = "PAY_PASSWORD"
    const val FACE_SCAN = "FACE_SCAN"
    const val FORCE_PAY_PASSWORD = "FORCE_PAY_PASSWORD"
    const val FORCE_FACE_SCAN = "FORCE_FACE_SCAN"
}

/** 支付方式 */
object TransferPaytype {
    const val BALANCE = "BALANCE"
    const val BANK_CARD = "BANK_CARD"
}

/** 卡类型（余额也作为一张“卡”列出） */
object CardType {
    const val BALANCE = "BALANCE"
    const val DEBIT_CARD = "DEBIT_CARD"
    const val CREDIT_CARD = "CREDIT_CARD"
}

/** 充值、提现订单状态 */
object DepositStatus {
    const val SUCCESS = "SUCCESS"
    const val PROCESS = "PROCESS"
    const val CANCEL = "CANCEL"
    const val FAIL = "FAIL"
}

/** 在线支付、服务号支付订单状态 */
object OlinePayStatus {
    const val SUCCESS = "SUCCESS"
    const val PROCESS = "PROCESS"
    const val FAIL = "FAIL"
}

/** 红包订单状态（SEND 为已发出） */
object RedEnvelopeStatus {
    const val SEND = "SEND"
    const val PROCESS = "PROCESS"
    const val FAIL = "FAIL"
}

/** 代码按枚举的写法读名字：代码本身就是名字 */
val String.name: String
    get() = this
