package com.fenretix.sdk.wepay.interfaces

import a.a.a.a.a.b.c as ImageLoader
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.TransferPaytype
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText
import com.fenretix.sdk.wepay.utlis.LogUtil
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ArrayList

object WalletPay {
    var start: Long = 0
    var mDialog: LoadingDialog? = null
    var productInfo = ""
    var appPayOrderInfo = ""
    lateinit var mActivity: WeakReference<Activity>
    var feeAmount = 0.0
    var isOnlySupportBalance = false
    var isSupportCredit = false
    var mPayAuthType: String? = null
    var sourceName: String? = null
    var payDialogTimeText: String? = null
    var paymentModel: String? = null

    var bindCardId: String? = null
    var mOptionAd: AlertDialog? = null
    var mOptionAd1: AlertDialog? = null
    var payCard: String? = null
    var imageUrl: String? = null
    var cardList: ArrayList<Card> = ArrayList()

    @JvmOverloads
    private fun showPayDialog(businessCode : String, switchPayModelList: Boolean = false, defaultPayAuthType: String =
            PayAuthType.FORCE_PAY_PASSWORD) {
        LogUtil.i("默认验证方式为$defaultPayAuthType")
        bindCardId = ""
        payCard = ""
        mOptionAd?.dismiss()
        mOptionAd1?.dismiss()
        mOptionAd = AlertDialog.Builder(mActivity.get()!!).create()
        mOptionAd?.run {
            mDialog?.run {
                window?.decorView?.setOnSystemUiVisibilityChangeListener {
                    val desiredUiFlags = if (Build.VERSION.SDK_INT >= 19) {
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    } else {
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    }
                    mDialog!!.window.decorView.systemUiVisibility = desiredUiFlags
                }
            }
            show()
            val dataList = mutableListOf<String>()

            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // 设置窗口动画
            window.setWindowAnimations(R.style.BottomAnimDialogStyle)
            // 设置显示位置
            window.setGravity(Gravity.CENTER)

            window.setContentView(View.inflate(mActivity.get(), R.layout.webox_dialog_pay, null))

            setCanceledOnTouchOutside(false)
            payDialogTimeText = "SDK调起${sourceName}业务到收银台总共用的时间:${System.currentTimeMillis()- start}"
            LogUtil.d(payDialogTimeText)
            val amount = window.findViewById<TextView>(R.id.amount)
            val pay_num_logo = window.findViewById<ImageView>(R.id.iv_card)
            val bank_number = window.findViewById<TextView>(R.id.bank_num)
            val type = window.findViewById<TextView>(R.id.type)
            val pay = window.findViewById<TextView>(R.id.payText)
            val rl_fee = window.findViewById<View>(R.id.rl_fee)
            val fee = window.findViewById<TextView>(R.id.tv_fee)
            if (businessCode == AuthType.WITHHOLDING) {
                if (BigDecimal(feeAmount).setScale(2).toDouble() > 0) {
                    rl_fee.visibility = View.VISIBLE
                    val df = DecimalFormat("0.00")
                    fee.text = "¥  " + df.format(BigDecimal(feeAmount).setScale(2).toDouble() / 100)
                }
            } else {
                rl_fee.visibility = View.GONE
            }
            window.findViewById<ImageButton>(R.id.ibtn_close1).setOnClickListener {
                dismiss()
                when (businessCode) {
                    AuthType.RECHARGE -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.WITHHOLDING -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.TRANSFER -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.REDPACKET -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.APP_PAY -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    AuthType.ONLINEPAY -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                    else -> {
                        if (!mActivity.get()?.isFinishing!!) {
                            error(C_CANCEL, STATE_FAIL);
                        }
                        mActivity.get()?.finish()
                    }
                }
            }
            setOnKeyListener { _, key, _ ->
                if (key == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    when (businessCode) {
                        AuthType.RECHARGE -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.WITHHOLDING -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.TRANSFER -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.REDPACKET -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.APP_PAY -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        AuthType.ONLINEPAY -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                        else -> {
                            if (!mActivity.get()?.isFinishing!!) {
                                error(C_CANCEL, STATE_FAIL);
                            }
                            mActivity.get()?.finish()
                        }
                    }
                    true
                } else {
                    false
                }
            }

            // 设置充值前缀

            when (businessCode) {
                AuthType.RECHARGE -> {
                    isSupportCredit = false
                }
                AuthType.WITHHOLDING -> {
                    isSupportCredit = false
                }
                AuthType.TRANSFER -> {
                    isSupportCredit = false
                }
                AuthType.REDPACKET -> {
                    isSupportCredit = false
                }
            }
            type.text = when (businessCode) {
                AuthType.WITHHOLDING -> { "提现" }
                AuthType.TRANSFER -> { "转账" }
                AuthType.RECHARGE -> { "充值" }
                AuthType.REDPACKET -> { "红包" }
                AuthType.APP_PAY -> {
                    if (TextUtils.isEmpty(appPayOrderInfo)) "服务号支付" else appPayOrderInfo
                }
                AuthType.ONLINEPAY -> {
                    if (TextUtils.isEmpty(productInfo)) "订单支付" else productInfo
                }
                else -> {
                    "充值"
                }
            }
            pay.text = if (AuthType.WITHHOLDING == businessCode) "到账银行卡" else "支付方式"

            // 支付密码部分
            val et_text = window.findViewById<PasswordEditText>(R.id.layout_password_input_password)
            val et_keyboard = window.findViewById<View>(R.id.layout_password_keyboard)
            val remainingContainer = et_keyboard as KeyboardView
            val pd_btn = window.findViewById<View>(R.id.btn_confirm_pay)
            val submintPayBtn = pd_btn as Button
            submintPayBtn.setBackgroundColor(Color.parseColor(Constants.buttonColor))
            submintPayBtn.setTextColor(Color.parseColor(Constants.buttonTextColor))
            et_text.setOnClickListener {
                et_text.requestFocus()
                remainingContainer.requestFocus()
            }

            val tv_switch = window.findViewById<TextView>(R.id.tv_switch_face)

            // 根据验证方式设置默认界面
            if (mPayAuthType=="PAY_PASSWORD"){
                // 修改样式
                tv_switch.text = mActivity.get()!!.getString(R.string.use_face)
                pd_btn.visibility = View.VISIBLE
                et_text.visibility = View.VISIBLE
                remainingContainer.visibility = View.VISIBLE
                pd_btn.visibility = View.GONE
            }else if(mPayAuthType=="FACE_SCAN"){
                tv_switch.text = mActivity.get()!!.getString(R.string.use_pwd)
                et_text.visibility = View.GONE
                remainingContainer.visibility = View.INVISIBLE
                pd_btn.visibility = View.VISIBLE

            }else if(mPayAuthType==PayAuthType.FORCE_FACE_SCAN){

                //强制用面部扫描
                tv_switch.visibility = View.GONE
                et_text.visibility = View.GONE
                remainingContainer.visibility = View.INVISIBLE
                pd_btn.visibility = View.VISIBLE

            }else{
                //强制密码
                tv_switch.visibility = View.GONE
                et_text.visibility = View.VISIBLE
                remainingContainer.visibility = View.VISIBLE
                pd_btn.visibility = View.GONE
                mPayAuthType="FORCE_PAY_PASSWORD"
            }

            // 切换验证方式
            tv_switch.setOnClickListener {
                if (tv_switch.text == mActivity.get()!!.getString(R.string.use_face)) {
                    // 修改样式
                    tv_switch.text = mActivity.get()!!.getString(R.string.use_pwd)
                    et_text.visibility = View.GONE
                    remainingContainer.visibility = View.INVISIBLE
                    pd_btn.visibility = View.VISIBLE
                } else {
                    tv_switch.text = mActivity.get()!!.getString(R.string.use_face)
                    et_text.visibility = View.VISIBLE
                    remainingContainer.visibility = View.VISIBLE
                    pd_btn.visibility = View.GONE
                }
            }
            pd_btn.setOnClickListener {
                dismiss()
                when (businessCode) {
                    AuthType.RECHARGE -> getFacePassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.WITHHOLDING -> getWithDrawPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.TRANSFER -> getTransferPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.REDPACKET -> getRedpacketPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.APP_PAY -> getAppPayPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    AuthType.ONLINEPAY -> getOnlinePayPassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                    else -> getFacePassport(PayAuthType.FACE_SCAN, businessCode, switchPayModelList)
                }
            }
            remainingContainer.setOnKeyChangeListener { keyCode ->
                if (KeyEvent.KEYCODE_DEL != keyCode && KeyEvent.KEYCODE_SYM != keyCode) {
                    val sb = StringBuffer()
                    val password = et_text.passwordString ?: ""
                    sb.insert(0, password)
                    sb.append(keyCode)
                    // 最多保留六位密码
                    if (sb.length > 6) {
                        sb.deleteCharAt(6)
                    }
                    et_text.setText(sb.toString())
                    et_text.setSelection(sb.length)
                    dataList.add(sb.toString())
                    if (et_text.text.toString().length == 6) {
                        Handler().postDelayed({
                            dismiss()
                            when (businessCode) {
                                AuthType.RECHARGE ->  getSubmitPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.WITHHOLDING -> getSubmitWithDrawPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.TRANSFER ->  getSubmitTransferPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.REDPACKET -> getRedpacketPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.APP_PAY -> getAppPayPassport(dataList[5], businessCode, switchPayModelList)
                                AuthType.ONLINEPAY -> getOnlinePayPassport(dataList[5], businessCode, switchPayModelList)
                                else -> getFacePassport(dataList[5], businessCode, switchPayModelList)
                            }
                        }, 400)
                    }
                } else if (KeyEvent.KEYCODE_DEL == keyCode) {
                    dataList.clear()
                    val sb = StringBuffer()
                    sb.append("")
                    et_text.setText(sb.toString());
                    et_text.setSelection(sb.length);
                } else if (KeyEvent.KEYCODE_SYM == keyCode) {
                    val sb = StringBuffer()
                    if (dataList.size > 0) {
                        dataList.removeAt(dataList.size - 1)
                        if (dataList.size != 0) {
                            val string = dataList.get(dataList.size - 1)
                            val s = string

                            sb.append(s)
                        } else {
                            sb.append("")
                        }
                    } else {
                        sb.append("")
                    }
                    et_text.setText(sb.toString());
                    et_text.setSelection(sb.length);
                }
            }
            setOnDismissListener() {
                et_text.text = null
                dataList.clear()
            }

            // 忘记密码
            window.findViewById<TextView>(R.id.forget_password).setOnClickListener {
                dismiss()
                toFindPassword(businessCode, switchPayModelList)
            }
            // 显示信息部分
            val df = DecimalFormat("0.00")
            val price = BigDecimal(Constants.amount).setScale(2).toDouble()
            amount.text = "¥  " + df.format(price / 100)
            val s = BigDecimal(Constants.balance).setScale(2).toDouble() / 100
            val banlance_show = "¥" + df.format(s)
            // 取第一张可用的卡作为默认支付方式
            val card = cardList.firstOrNull { it.usable }
            for (item in cardList) {
                if (CardType.BALANCE == item.bankCardType) {
                    item.bankName = "余额 (剩余$banlance_show)"

                    item.blance = banlance_show
                    break
                }
            }

            if (isOnlySupportBalance) {
                window.findViewById<View>(R.id.choose).visibility = View.GONE
            }

            if (card != null) {
                if (CardType.BALANCE == card.bankCardType) {
                    paymentModel = TransferPaytype.BALANCE
                    imageUrl = card.bankLogoUrl
                    bindCardId = ""
                    payCard = "余额 (剩余$banlance_show)"

                } else {
                    paymentModel = TransferPaytype.BANK_CARD
                    imageUrl = card.bankLogoUrl
                    bindCardId = card.id
                    if (!TextUtils.isEmpty(card.bankCardNumberDesc) && card.bankCardNumberDesc!!.length > 4) {
                        payCard = (card.bankName
                                + (if (CardType.CREDIT_CARD == card.bankCardType) "信用卡" else "储蓄卡")
                                + "(" + (if (card.bankCardNumberDesc != null) card.bankCardNumberDesc!!.substring(card.bankCardNumberDesc!!.length - 4, card.bankCardNumberDesc!!.length) else "")
                                + ")")
                    }
                }
            }
            if (TextUtils.isEmpty(payCard)) {
                bank_number.text = "新增绑卡"
                bank_number.setTextColor(Color.parseColor("#4b89ff"))
                bank_number.setOnClickListener {
                    if (AuthType.APP_PAY == businessCode) {
                        toAddCard(businessCode, 121);
                    } else {
                        toAddCard(businessCode, 100);
                    }

                }
            } else {
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.a(imageUrl, R.mipmap.ic_card, pay_num_logo)
                } else {
                    pay_num_logo.setImageResource(R.mipmap.ic_card)
                }
                bank_number.setTextColor(Color.parseColor("#000000"))
                bank_number.text = payCard
            }
            if (isOnlySupportBalance) {
                return
            }

            if (!TextUtils.isEmpty(payCard)) {
                window.findViewById<View>(R.id.choose).setOnClickListener {
                    dismiss()
                    // 调用选择银行卡
                    val cardNames: Array<String?> = arrayOfNulls<String>(cardList.size)
                    for (i in cardList.indices) {
                        cardNames[i] = cardList[i].bankName
                    }
                    mOptionAd1 = AlertDialog.Builder(mActivity.get()!!)
                            .setItems(cardNames) { _, index ->
                                val selected = cardList[index]
                                if (CardType.BALANCE == selected.bankCardType) {
                                    paymentModel = TransferPaytype.BALANCE
                                    bindCardId = ""
                                } else {
                                    paymentModel = TransferPaytype.BANK_CARD
                                    bindCardId = selected.id
                                }
                                imageUrl = selected.bankLogoUrl
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    ImageLoader.a(imageUrl, R.mipmap.ic_card, pay_num_logo)
                                } else {
                                    pay_num_logo.setImageResource(R.mipmap.ic_card)
                                }
                                payCard = selected.bankName
                                bank_number.text = payCard
                                show()
                            }
                            .create()
                    mOptionAd1?.show()
                }
            }
            if (switchPayModelList) {
                window.findViewById<View>(R.id.choose).performClick()
            }

            remainingContainer.requestFocus()
        }
    }

    private fun toAddCard(businessCode: String, requestCode: Int, isPaymentModeList: Boolean = false) {
        var isSupportCredit : Boolean = WalletPay.isSupportCredit

        when (requestCode) {
            // 服务号支付绑卡时支持信用卡
            121 -> {
                isSupportCredit = true
            }
        }
        // 到添加银行卡控件

        mActivity.get()?.startActivityForResult(Intent(mActivity.get()?.applicationContext, CheckPwdActivity::class.java)
                .putExtra("sourceType", 1)
                .putExtra("isSupportCredit", isSupportCredit)
                .putExtra("businessCode", businessCode)
                .putExtra("cashierDeskBindingCard", isPaymentModeList),
                requestCode)
    }
}
