package com.fenretix.sdk.wepay.interfaces

import com.fenretix.sdk.wepay.ui.adapter.ChooseCardRlAdapter

/** WalletPay 内部的业务码 */
object MessageType {
    /** 验证身份后选择支付卡 */
    const val CHOOSE_CARD = "CHOOSE_CARD"
}

/** 回调给接入方的失败说明 */
object FailDescription {
    const val choose_card_fail = "选择支付卡失败"
}

/** 日志里记录的接口名 */
object Config {
    const val faceQuickPay = "faceQuickPay"
}

/** 选中第 position 张卡，刷新勾选 */
fun ChooseCardRlAdapter.setCurrentPosition(position: Int) {
    currentPosition = position
    notifyDataSetChanged()
}

/** 只关心点了第几张卡时的点击回调 */
fun ChooseCardRlAdapter.setItemClickListener(onItemClick: (position: Int) -> Unit) {
    itemClickListener = object : ChooseCardRlAdapter.OnItemClickListener {
        override fun onItemClick(position: Int, bindCardId: String?, bankLogo: String?, cardName: String?, bankCardType: String?) {
            onItemClick(position)
        }
    }
}
