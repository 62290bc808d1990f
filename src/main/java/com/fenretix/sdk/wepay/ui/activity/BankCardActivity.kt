package com.fenretix.sdk.wepay.ui.activity

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.AuthTypeName
import com.fenretix.sdk.wepay.net.bean.CardType
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.adapter.CardRlAdapter
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.events.ActivityRefreshEvent
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.confirm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 银行卡管理（业务 ACCESS_CARDlIST）：列出已绑的银行卡；点一张卡可解绑，「添加银行卡」去绑新卡。
 * 解绑、添加都先验证支付密码（CheckPwdActivity），完成后本页收到 ActivityRefreshEvent 重新查询。
 */
class BankCardActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.webox_activity_bank_card)
        findViewById<RecyclerView>(R.id.webox_bank_card_list).layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.webox_bank_card_add).setOnClickListener {
            startActivity(Intent(this, CheckPwdActivity::class.java).putExtra("sourceType", 1)
                .putExtra("isSupportCredit", true).putExtra("isBankCardActivity", true)
                .putExtra("businessCode", AuthType.ACCESS_CARDlIST))
        }
        if (intent.getLongExtra("startTime", 0) != 0L)
            LogUtil.d("SDK${AuthTypeName.valueOf(AuthType.ACCESS_CARDlIST).code}业务的总时间:" + (System.currentTimeMillis() - intent.getLongExtra("startTime", 0)))
    }

    override fun initActionBar() {
        findViewById<TextView>(R.id.webox_toolbar_name).text = "银行卡"
        super.initActionBar()
    }

    override fun fetchData() {
        showLoadingDialog()
        RetrofitClient.instance.create(applicationContext, WepayApi::class.java)
            .queryPaymentModelList(RequestBean.AllCardList(Constants.token, PayAuthType.PAY_PASSWORD))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                hideLoadingDialog()
                if (Status.SUCCESS == result.status) {
                    val cards = result.bindCards.orEmpty().filter { CardType.BALANCE != it.bankCardType }
                    val adapter = CardRlAdapter(this, cards)
                    adapter.onItemClick = { position -> unbind(cards[position].id) }
                    findViewById<RecyclerView>(R.id.webox_bank_card_list).adapter = adapter
                } else {
                    Alert2ChooseDialog().showMessage(this, result.cause.ifEmpty { "未知异常" }, "", "确定")
                }
            }, FailedFlowable(this))
    }

    private fun unbind(bindCardId: String) {
        confirm("确定解绑这张银行卡？", "取消", "解绑") {
            startActivity(Intent(this, CheckPwdActivity::class.java).putExtra("sourceType", 3).putExtra("bindCardId", bindCardId))
        }
    }

    override fun onEvent(event: ActivityRefreshEvent) {
        if (event.activity == BankCardActivity::class.java) fetchData()
    }

    override fun onBackPressed() {
        WalletPay.instance.walletPayCallback?.callback(AuthType.ACCESS_CARDlIST, Status.CANCEL, "用户取消")
        super.onBackPressed()
    }
}
