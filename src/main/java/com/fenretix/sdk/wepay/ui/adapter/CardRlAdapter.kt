/*
 * RecyclerView adapter that shows a list of Card items, with context and data held by
 * AbsRVAdapter. onCreateViewHolder inflates one item layout per holder. onBindViewHolder passes
 * the card at that position to CardHolder.bindData, which sets the bank logo, the rotating
 * background, the card type label, the masked number and the bank name.
 */
package com.fenretix.sdk.wepay.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.other.picasso.Picasso

class CardRlAdapter(context: Context, data: List<Card>) :
        AbsRVAdapter<Card, CardRlAdapter.CardHolder>(context, data) {


    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The base class's binding runs first, then the holder fills the row from data at the same
        // position.
        holder.bindData(mContext, data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        return CardHolder(layoutInflater.inflate(R.layout.webox_item_card_rl, parent, false))
    }

    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var name: TextView = itemView.findViewById(R.id.name)
        var type: TextView = itemView.findViewById(R.id.type)
        var cardNumber: TextView = itemView.findViewById(R.id.card_number)
        var bg: RelativeLayout = itemView.findViewById(R.id.bg)
        var iv: ImageView = itemView.findViewById(R.id.iv)

        fun bindData(mContext: Context, card: Card, position: Int) {
            // A card with no logo URL (null or empty) gets the bundled ic_card image. Otherwise
            // Picasso loads the URL into iv without a callback.
            if (!TextUtils.isEmpty(card.bankLogoUrl)) {
                Picasso.get().load(card.bankLogoUrl).into(iv,null)
            } else {
             iv.setImageResource(R.mipmap.ic_card)
            }

            // Backgrounds cycle in threes by position: 0, 3 and 6 get ic_bg1, 4 gets ic_bg2, and 5
            // gets ic_bg3. Adapter positions are never negative, so the remainder is always 0 to 2
            // and one of the branches always applies.
            when (position % 3) {
                0 -> bg.setBackgroundResource(R.mipmap.ic_bg1)
                1 -> bg.setBackgroundResource(R.mipmap.ic_bg2)
                2 -> bg.setBackgroundResource(R.mipmap.ic_bg3)
            }

            // The first label is used only when bankCardType exactly matches the DEBIT_CARD name.
            // Any other value, null included, gets the second label.
            type.text = if ((CardType.DEBIT_CARD.name == card.bankCardType)) "储蓄卡" else "信用卡"
            cardNumber.text = card.bankCardNumberDesc
            name.text = card.bankName
        }
    }
}
