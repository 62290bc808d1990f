package com.fenretix.sdk.wepay.net.bean

/**
 * 已绑的卡（余额也以 bankCardType=BALANCE 的一项出现）。
 * bankCardNumberDesc 为脱敏卡号，显示时取后四位。
 */
class Card(
    val id: String = "",
    var bankName: String = "",
    val bankCardType: String = "",
    val bankCardNumberDesc: String = "",
    val bankLogoUrl: String = "",
    val usable: Boolean = false,
    val usableMessage: String = "",
    val isSupportCredit: Boolean = false,
    var blance: String = ""
)
