/*
 * Runs the phone-verification step of card binding: it sends an SMS code through one of two API
 * calls and shows a 60-second resend countdown. The "isAdd" intent extra picks the API call, and
 * in that mode the countdown also starts as soon as the screen opens. Text watchers copy the code,
 * validity and security-code fields into state fields and call checkNextButtonEnabled after each
 * change. The validity field is reformatted so a "/" follows its first two characters. The Next
 * button is enabled only when the required inputs are present, and its click is handed to
 * NextClickListener.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.ui.textwatcher.DateTextWatcher
import com.fenretix.sdk.wepay.ui.view.ClearEditTextView
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog
import com.fenretix.sdk.wepay.utlis.SystemUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthenticationPhoneActivity : BaseActivity() {

    /**
     * Counts down using the message's what value as the seconds left. Each message shows that
     * value and posts what-1 one second later. Starting from 59 after "60s" is shown, the button
     * reads 59s down to 1s, then the 0 message restores the label, color and enabled state.
     */
    val handle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            var i = msg!!.what
            if (i > 0) {
                findViewById<Button>(R.id.send).text = "${i}s"
                // The pre-decrement means the next message carries i-1, so the chain ends when it
                // reaches 0.
                sendEmptyMessageDelayed(--i, 1000)
            } else {
                findViewById<Button>(R.id.send).text =
                        getString(R.string.send_kaptcha_again)
                findViewById<Button>(R.id.send).setTextColor(Color.parseColor("#1494fc"))
                findViewById<Button>(R.id.send).isEnabled = true
                // Re-evaluates Next here because the countdown's end can coincide with inputs
                // already being filled.
                checkNextButtonEnabled()
            }
        }
    }
    /**
     * Becomes true after a successful send, or on entry in isAdd mode. checkNextButtonEnabled
     * requires it.
     */
    var isSend: Boolean = false
    var isShowCvv: Boolean = false
    var mPeriodOfValidity: String = ""
    var mSecurityCode: String = ""
    var msgCode: String = ""

    /**
     * Mirrors the "isAdd" extra, but is assigned in setContentView only when the intent has
     * extras.
     */
    var isAdd = false

    /**
     * Replaced by bindCardId from a successful submit, by kaptchaId when the SMS response has one,
     * or by the "bindCardId" extra in isAdd mode.
     */
    var bindId: String = ""

    /**
     * Sets the enabled state together with matching colors. Enabled colors are parsed from
     * Constants strings, and disabled colors come from resources.
     */
    internal fun btnNextIsClick(isClick: Boolean) {
        findViewById<Button>(R.id.webox_btn_authentication_next).isEnabled = isClick
        if (isClick) {
            findViewById<Button>(R.id.webox_btn_authentication_next).setBackgroundColor(
                Color.parseColor(Constants.buttonColor)
            )
            findViewById<Button>(R.id.webox_btn_authentication_next).setTextColor(
                Color.parseColor(Constants.buttonTextColor)
            )
        } else {
            findViewById<Button>(R.id.webox_btn_authentication_next).setBackgroundColor(
                resources.getColor(
                    R.color.btnNoClick
                )
            )
            findViewById<Button>(R.id.webox_btn_authentication_next).setTextColor(
                resources.getColor(R.color.white)
            )
        }
    }

    /**
     * Re-entry guard for formatDate: its own setText fires the watcher again, and that nested call
     * only clears the flag and returns.
     */
    var shouldStopChange = false

    private fun formatDate(editText: EditText, s: Editable) {
        try {
            //在设置输入值的过程中产生的onTextChanged事件，不在进行格式开始于结束处理
            if (shouldStopChange) {
                shouldStopChange = false
                return
            }
            // Set before setText so the nested callback that setText triggers is skipped.
            shouldStopChange = true
            val sourceString = s.toString()
            var leftPos = 0
            // Trims from both ends every character whose code is at or below '/', which covers
            // spaces and slashes. For " 12/3 ", leftPos stops at 1 and rightPos at 4, giving
            // "12/3". For empty text, rightPos is -1 and the loop never runs.
            var rightPos = sourceString.length - 1
            var isRemovedLeft = false
            while (leftPos <= rightPos) {
                val index = if (!isRemovedLeft) leftPos else rightPos
                val currentChar = sourceString[index]
                val isWhiteSpaceChar = currentChar <= '/'
                if (!isRemovedLeft) {
                    if (isWhiteSpaceChar) leftPos++
                    else isRemovedLeft = true
                } else {
                    if (isWhiteSpaceChar) rightPos--
                    else break
                }
            }
            // Removes every "/" so the separator can be re-inserted in one fixed place: "12/3"
            // becomes "123".
            val numberStr = sourceString.substring(leftPos, rightPos + 1).replace(Regex(WHITE_SPACE), "")
            val length = numberStr.length
            val stringBuilder = StringBuilder()
            for (i in 0 until length) {
                val index = i
                stringBuilder.append(numberStr[index])
                // Inserts the separator only after the second character, and only if more follow.
                // So "123" becomes "12/3", "1234" becomes "12/34", and "12" stays "12".
                if (index == 1 && i != length - 1) {
                    stringBuilder.append(WHITE_SPACE)
                }
            }
            val resultLength = stringBuilder.length
            editText.setText(stringBuilder.toString())
            // Moves the cursor to the end, because replacing the text would otherwise leave it
            // elsewhere.
            editText.setSelection(resultLength)
        } catch (e: Exception) {
            // Any exception is printed and swallowed, leaving the field as it was.
            System.out.print("" + e.message)
        }
    }

    /**
     * Called only when both isShowCvv and isAdd are true. It attaches DateTextWatcher to the
     * validity field and makes each tip icon open a dialog with its own title, text and image.
     */
    private fun initCreditUI() {
        val textWatcher = DateTextWatcher()
        val editText: ClearEditTextView =
            findViewById(R.id.webox_edit_authentication_period_of_validity) as ClearEditTextView
        textWatcher.setEditText(editText)

        findViewById<ImageView>(R.id.ic_period_of_validity_tip).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showTipDialog(
                    resources.getString(R.string.validity_statement),
                    resources.getString(R.string.validity_statement_tip),
                    R.mipmap.ic_period_of_validity_tip_dialog
                )
            }
        })

        findViewById<ImageView>(R.id.ic_security_code_tip).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                showTipDialog(
                    resources.getString(R.string.safety_code_description),
                    resources.getString(R.string.safety_code_description_tip),
                    R.mipmap.ic_security_code_tip_dialog
                )
            }
        })
    }

    private fun showTipDialog(title: String, tip: String, resId: Int) {

        var dialog = AlertDialog.Builder(this).create()
        // The dialog is shown first, and its window then gets the custom layout, so the
        // findViewById calls below search that layout.
        dialog.show()
        val window: Window = dialog.window!!
        //设置背景透明，为了显示自定义圆角dialog
        window.setBackgroundDrawableResource(android.R.color.transparent)

        window.setWindowAnimations(R.style.BottomAnimDialogStyle)
        // 设置显示位置
        window.setGravity(Gravity.CENTER)
        val inflate: View = View.inflate(this, R.layout.webox_dialog_credit_cvv_tip, null)
        window.setContentView(inflate)
        dialog.setCanceledOnTouchOutside(false)
        // Outside taps and back presses cannot close the dialog, so the button is its only way
        // out.
        dialog.setCancelable(false)

        //动态修改数据
        (window.findViewById<View>(R.id.dialog_title) as TextView).text = title
        (window.findViewById<View>(R.id.dialog_tip) as TextView).text = tip
        (window.findViewById<View>(R.id.dialog_img) as ImageView).setImageResource(resId)
        val button: Button = window.findViewById(R.id.dialog_btn)
        button.setBackgroundColor(Color.parseColor(Constants.buttonColor))
        button.setTextColor(Color.parseColor(Constants.buttonTextColor))
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!dialog.isShowing) {
                    return
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * Next needs a non-empty code and a sent SMS. The card fields are also required only when
     * isShowCvv and isAdd are both true. With isShowCvv true but isAdd false, the code alone is
     * enough.
     */
    fun checkNextButtonEnabled() {
        btnNextIsClick(
            !TextUtils.isEmpty(msgCode) && isSend && (!(isShowCvv && isAdd) || (isShowCvv && !TextUtils.isEmpty(
                mPeriodOfValidity
            ) && !TextUtils.isEmpty(mSecurityCode)))
        )
    }

    override fun initActionBar() {
        super.initActionBar()
        val textView = findViewById<TextView>(R.id.webox_toolbar_name)
        textView.text = getString(R.string.title_verify_phone_number)

        // Each tap shows the loading dialog first. Every success path shown here hides it again.
        findViewById<Button>(R.id.send).setOnClickListener {
            run {
                showLoadingDialog()
                val client = RetrofitClient.getInstance().create(
                    applicationContext,
                    WepayApi::class.java
                )
                if (intent.getBooleanExtra("isAdd", false)) {

                    val mobile = intent.getStringExtra("phoneNumber")
                    val bankName = intent.getStringExtra("bankName")
                    // Spaces are stripped from the bank card number, and the request id is the
                    // current time in milliseconds.
                    client.bindCardSubmit(
                        RequestBean.BindCardSubmit(
                            phoneNumber = mobile,
                            bankCardNumber = bankName.replace(" ",""),
                            requestId = "" + System.currentTimeMillis(),
                            deviceNo = SystemUtils.getAndroidId(applicationContext),
                            allowCredit = intent.getStringExtra("allowCredit")
                        )
                    ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({

                            // Only SUCCESS status together with bindStatus PROCESS counts as sent.
                            // Anything else shows the cause, or a fixed fallback message when the
                            // cause is empty.
                            if (it.status == "SUCCESS" && "PROCESS" == it.bindStatus){
                                // Next stays disabled until a text change or the countdown's end
                                // calls checkNextButtonEnabled again.
                                btnNextIsClick(false)
                                hideLoadingDialog()
                                findViewById<Button>(R.id.send).text = "60s"
                                findViewById<Button>(R.id.send).isEnabled = false
                                isSend = true
                                bindId = it.bindCardId
                                // Starts at 59 because "60s" is already shown for the first
                                // second.
                                handle.sendEmptyMessageDelayed(59, 1000)
                            }else{
                                hideLoadingDialog()
                                val errMsg = if(!TextUtils.isEmpty(it.cause)) it.cause else "未知异常"
                                Alert2ChooseDialog().showMessage(this@AuthenticationPhoneActivity,errMsg,"","确定")
                            }
                        }, FailedFlowable(this@AuthenticationPhoneActivity))
                } else {
                    val phoneNumber = intent.extras.getString("phoneNumber")
                    client.sendBindCardPhoneSms(
                        RequestBean.BindSendSms(
                            phoneNumber
                        )
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            hideLoadingDialog()
                            findViewById<Button>(R.id.send).text = "60s"
                            findViewById<Button>(R.id.send).isEnabled = false
                            isSend = true
                            // A null kaptchaId leaves the previous bindId untouched.
                            if (it.kaptchaId != null) {
                                bindId = it.kaptchaId!!
                            }
                            handle.sendEmptyMessageDelayed(59, 1000)
                            // Rechecks Next because isSend has just become true.
                            checkNextButtonEnabled()
                        }, FailedFlowable(this@AuthenticationPhoneActivity))
                }
            }
        }


        findViewById<Button>(R.id.webox_btn_authentication_next).setOnClickListener(
            NextClickListener(this)
        )
    }

    /**
     * Builds the screen from the intent, so the extras have to be present before this runs.
     */
    override fun setContentView() {

        setContentView(R.layout.webox_activity_authentication_phone)

        /**
         * 中间显示区域
         */
        val phoneNumber = intent.getStringExtra("phoneNumber")
        // Masks the number to its first three and last four digits, so "13812345678" becomes
        // "138****5678". Numbers of four characters or fewer are not shown.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length > 4) {
            val mobileTV = findViewById<TextView>(R.id.mobile)
            val num1 = phoneNumber.substring(0, 3)
            val num2 = phoneNumber.substring(phoneNumber.length - 4, phoneNumber.length)
            mobileTV.text = "接收验证码:${num1}****${num2}"
        }

        btnNextIsClick(false)
        // In isAdd mode the code counts as already sent. The countdown starts at once, the send
        // button stays disabled, and bindId comes from the extras.
        if (intent.getBooleanExtra("isAdd", false)) {
            findViewById<Button>(R.id.send).isEnabled = false
            handle.sendEmptyMessageDelayed(59, 1000)
            bindId = intent.getStringExtra("bindCardId")
            isSend = true
        } else {
            findViewById<Button>(R.id.send).isEnabled = true
        }

        intent?.extras?.let {
            isShowCvv = it.getBoolean("isShowCvv", false)
            isAdd = intent.getBooleanExtra("isAdd", false)

            // Reveals the credit-card fields only for this combination, matching the condition in
            // checkNextButtonEnabled.
            if (isShowCvv && isAdd) {
                findViewById<TextView>(R.id.tv_credit_card).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_period_of_validity).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_security_code).visibility =
                    View.VISIBLE

                initCreditUI()
            }
        }
        btnNextIsClick(false)
        /**
         * EditText输入监听
         */
        findViewById<ClearEditTextView>(R.id.webox_edit_authentication_msg).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        // Empty text is stored as "". The empty check in checkNextButtonEnabled
                        // then disables Next.
                        msgCode = if (s.isNotEmpty()) s.toString() else ""
                        checkNextButtonEnabled()
                    }
                }
            })

        /**
         * EditText输入监听
         */
        findViewById<ClearEditTextView>(R.id.webox_edit_authentication_period_of_validity).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s != null) {
                        //有效期
                        formatDate(findViewById<ClearEditTextView>(R.id.webox_edit_authentication_period_of_validity), s)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        // Runs before afterTextChanged, so it first stores the raw text, which the
                        // nested callback then overwrites.
                        mPeriodOfValidity = if (s.isNotEmpty()) s.toString() else ""
                        checkNextButtonEnabled()
                    }
                }
            })

        /**
         * EditText输入监听
         */
        findViewById<ClearEditTextView>(R.id.webox_edit_authentication_security_code).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        // Stores the security code as typed, with no formatting.
                        mSecurityCode = if (s.isNotEmpty()) s.toString() else ""
                        checkNextButtonEnabled()
                    }
                }
            })
    }

    companion object {
        /**
         * Serves both as the separator formatDate inserts and as the regex it removes. As a regex,
         * "/" matches only a literal slash.
         */
        const val WHITE_SPACE = "/"
    }
}
