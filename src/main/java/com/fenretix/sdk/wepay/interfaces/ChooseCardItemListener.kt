/*
 * Reacts to a card being picked in the choose-card list. It closes the picker and moves the
 * adapter's highlight to the chosen row. It then stores the card id, name and payment model on
 * WalletPay and refreshes the name label and logo view.
 */
package com.fenretix.sdk.wepay.interfaces

import a.a.a.a.a.b.c

import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.TransferPaytype
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.ui.adapter.ChooseCardRlAdapter

/**
 * 选择卡回调
 */

internal class ChooseCardItemListener(private var dialog: AlertDialog, private var adapter: ChooseCardRlAdapter, private val walletPay: WalletPay, private var parent: View, private var typeView: TextView, private var ivView: ImageView, private val cPosition: Int, private val businessCode: String) : ChooseCardRlAdapter.OnItemClickListener {

    override fun onItemClick(position: Int, id: String?, bankLogo: String?, cardName: String?, bankCardType: String?) {
        dialog.dismiss()
        walletPay.setMPosition(position)
        // Calling notifyDataSetChanged after setCurrentPosition redraws the list so the highlight
        // follows the new position.
        adapter!!.setCurrentPosition(position)
        adapter.notifyDataSetChanged()
        walletPay.bindCardId = id
        // An empty or null card name leaves the previous payCard and the label unchanged.
        if (!TextUtils.isEmpty(cardName)) {
            walletPay.payCard = cardName!!
            typeView.text = walletPay.payCard
        }
        // Only the BALANCE card type maps to the BALANCE model. Any other value, null included,
        // maps to BANK_CARD.
        walletPay.setPaymentModel(if (CardType.BALANCE.name == bankCardType) TransferPaytype.BALANCE.name else TransferPaytype.BANK_CARD.name)
        if (!TextUtils.isEmpty(bankLogo)) {
            c.a(bankLogo, R.mipmap.ic_card, ivView)
        } else {
            ivView.setImageResource(R.mipmap.ic_card)
        }
    }

}
