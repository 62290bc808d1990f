/*
 * Binds a list of Card records into rows of a RecyclerView for picking one card.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes CardHolder.bindData the card at
 * that position together with the adapter's currentPosition and itemClickListener. bindData fills
 * in the label, the icon and the check mark. A click on a row reaches itemClickListener through a
 * BindDataOnClickListener that is built at bind time and carries the id, logo URL and name worked
 * out while binding. The adapter never changes currentPosition itself.
 */
package com.fenretix.sdk.wepay.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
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

class ChooseCardRlAdapter(context: Context, data: List<Card>, private val rightVisble: Boolean = true) : AbsRVAdapter<Card, ChooseCardRlAdapter.CardHolder>(context, data) {


    /**
     * Captured into each row's click listener at bind time, so rows bound before this is set
     * report clicks to the old value.
     */
    var itemClickListener: OnItemClickListener? = null

    /**
     * -1 matches no row, so every row shows the unchecked icon until a caller sets an index.
     */
    var currentPosition = -1

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindData(mContext, position, data[position], rightVisble, currentPosition, itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view = layoutInflater.inflate(R.layout.webox_item_choose_card_rl, parent, false)
        return CardHolder(view)
    }

    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var name: TextView = itemView.findViewById(R.id.name)
        var rl: RelativeLayout = itemView.findViewById(R.id.choose_card_top_rl)
        var head: ImageView = itemView.findViewById(R.id.head)
        var right: ImageView = itemView.findViewById(R.id.right)

        @SuppressLint("SetTextI18n")
         fun bindData(mContext: Context, position: Int, card: Card, rightVisble: Boolean, currentPosition: Int, onItemClickListener: OnItemClickListener?) {
            // These start empty, and bankLogoUrl takes the card's URL only when it is non-empty,
            // so the listener gets "" for cards without a logo.
            var bankLogoUrl: String? = ""
            var cardName: String? = ""
            var bankCardId: String? = ""
            if (!TextUtils.isEmpty(card.bankLogoUrl)) {
                bankLogoUrl = card.bankLogoUrl
                Picasso.a().a(card.bankLogoUrl).a(head, null)
            } else {
                head.setImageResource(R.mipmap.ic_card)
            }

            // The length > 4 check keeps substring(length - 4, length) in range; a description of
            // 4 characters or fewer falls to the bank-name-only branch.
            if (!TextUtils.isEmpty(card.bankCardNumberDesc) && card.bankCardNumberDesc!!.length > 4) {

                if (CardType.CREDIT_CARD.toString() == card.bankCardType) {
                    rl.isClickable = card.isSupportCredit

                    cardName = card.bankName + "信用卡" + "(" + card.bankCardNumberDesc!!.substring(card.bankCardNumberDesc!!.length - 4, card.bankCardNumberDesc!!.length) + ")"

                    if (!card.usable) {
                        if (!TextUtils.isEmpty(card.usableMessage)) {
                            this.name.text = cardName + "\n" + card.usableMessage
                        } else {
                            this.name.text = cardName + "\n" + "此交易不支持使用信用卡"
                        }
                    } else {
                        this.name.text = cardName
                    }
                } else {
                     cardName = card.bankName + "储蓄卡" + "(" + card.bankCardNumberDesc!!.substring(card.bankCardNumberDesc!!.length - 4, card.bankCardNumberDesc!!.length) + ")"
                    this.name.text = cardName

                }
            } else {
                cardName = card.bankName
                if (CardType.BALANCE.toString() == card.bankCardType && !TextUtils.isEmpty(card.blance)) {
                    this.name.text =if (card.usable) card.bankName.toString() else (card.bankName.toString() + "\n" + "余额不足, 剩余" + card.blance)
                } else {
                    this.name.text = cardName
                }
            }

            // Runs for every card after the type branches, so this clickability is the one that
            // stays, credit cards included.
            if (card.usable) {
                rl.isClickable = true
                this.name.setTextColor(Color.parseColor("#333333"))
            } else {
                this.name.setTextColor(Color.parseColor("#c3c3c3"))
                rl.isClickable = false
            }

            val imId: Int
            // Only the row whose index equals currentPosition shows the checked icon.
            if (position == currentPosition) {
                imId = R.mipmap.ic_check
            } else {
                imId = R.mipmap.ic_uncheck
            }

            right.setImageResource(imId)
             bankCardId = card.id

            // A new listener is made on each bind, so a recycled view reports the card it was last
            // bound to.
            rl.setOnClickListener(BindDataOnClickListener(card, onItemClickListener, position, bankCardId, bankLogoUrl, cardName))

        }

    }

    /**
     * Holds the values computed in bindData. onClick asserts bankCardId, bankLogoUrl and cardName
     * non-null with !!, and does nothing when no listener is set.
     */
    private class BindDataOnClickListener(var card: Card, var onItemClickListener: OnItemClickListener?,
                                          var position: Int, var bankCardId: String?,
                                          var bankLogoUrl: String?, var cardName: String?) : View.OnClickListener {

        override fun onClick(v: View) {
            onItemClickListener?.onItemClick(position, bankCardId!!, bankLogoUrl!!, cardName!!, card.bankCardType)
        }
    }

    /**
     * Receives the row index, the card id, the logo URL ("" when the card has none), the display
     * name and the raw bankCardType string.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, bindCardId: String?, bankLogo: String?, cardName: String?, bankCardType: String?)
    }

}
