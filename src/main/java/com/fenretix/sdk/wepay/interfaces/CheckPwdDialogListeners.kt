package com.fenretix.sdk.wepay.interfaces

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.view.keyboard.KeyboardView
import com.fenretix.sdk.wepay.ui.view.keyboard.PasswordEditText

/*
 * 验证支付密码弹窗（WalletPay.showCheckPwdDialog）上的各个监听
 */

/** 点密码框：焦点交给密码框和数字键盘 */
internal class PasswordClickListener(private val editText: PasswordEditText, private val keyboardView: KeyboardView) : View.OnClickListener {
    override fun onClick(v: View) {
        editText.requestFocus()
        keyboardView.requestFocus()
    }
}

/** 在刷脸和密码之间切换 */
internal class SwitchFaceClickListener(
    private val checkTitleTv: TextView,
    private val switchFaceText: TextView,
    private val editText: PasswordEditText,
    private val keyboardView: KeyboardView,
    private val confirmPayBtn: Button,
    private val faceIcon: View,
    private val pwdIc: View,
    private val walletPay: WalletPay,
    private val businessCode: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = v.context
        val toFace = switchFaceText.text == context.getString(R.string.use_face)
        switchFaceText.text = context.getString(if (toFace) R.string.use_pwd else R.string.use_face)
        checkTitleTv.text = context.getString(if (toFace) R.string.face else R.string.pwd)
        editText.visibility = if (toFace) View.GONE else View.VISIBLE
        keyboardView.visibility = if (toFace) View.INVISIBLE else View.VISIBLE
        confirmPayBtn.visibility = if (toFace) View.VISIBLE else View.GONE
        faceIcon.visibility = if (toFace) View.VISIBLE else View.GONE
        pwdIc.visibility = if (toFace) View.GONE else View.VISIBLE
    }
}

/** 刷脸验证：申请相机权限后开始刷脸，弹窗内容先移到左侧 */
internal class ConfirmClickListener(private val rootView: View, private val walletPay: WalletPay, private val businessCode: String) : View.OnClickListener {
    override fun onClick(v: View) {
        walletPay.getFacePermission(rootView.context as Activity, businessCode, rootView)
    }
}

/** 数字键盘输入：满 6 位即关闭弹窗并校验密码 */
internal class KeyChangeListener(
    private val editText: PasswordEditText,
    private val list: ArrayList<String>,
    private val keyboardView: KeyboardView,
    private val dialog: AlertDialog,
    private val walletPay: WalletPay,
    private val businessCode: String
) : KeyboardView.OnKeyChangeListener {
    private var checking = false

    override fun onKeyChange(keyCode: Int) {
        if (checking) return
        val password = when (keyCode) {
            KeyEvent.KEYCODE_DEL -> "".also { list.clear() }
            KeyEvent.KEYCODE_SYM -> {
                if (list.isNotEmpty()) list.removeAt(list.size - 1)
                list.lastOrNull() ?: ""
            }
            else -> ((editText.passwordString ?: "") + keyCode).take(6).also { list.add(it) }
        }
        editText.setText(password)
        editText.setSelection(password.length)
        if (password.length == 6) {
            checking = true
            Handler(Looper.getMainLooper()).postDelayed({
                checking = false
                dialog.dismiss()
                walletPay.checkPwd(businessCode, password, editText.context as Activity)
            }, 400)
        }
    }
}

/** 关闭按钮：用户取消验证 */
internal class CloseClickListener(private val dialog: AlertDialog, private val walletPay: WalletPay, private val businessCode: String) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        walletPay.walletPayCallback?.callback(businessCode, Status.CANCEL, "用户取消")
    }
}

/** 返回键：与关闭按钮相同 */
internal class KeyListener(private val dialog: AlertDialog, private val walletPay: WalletPay, private val businessCode: String) : DialogInterface.OnKeyListener {
    override fun onKey(d: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) {
            dialog.dismiss()
            walletPay.walletPayCallback?.callback(businessCode, Status.CANCEL, "用户取消")
        }
        return true
    }
}

/** 弹窗关闭：清掉输入的密码 */
internal class DismissListener(private val editText: PasswordEditText, private val list: ArrayList<String>) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        editText.text = null
        list.clear()
    }
}
