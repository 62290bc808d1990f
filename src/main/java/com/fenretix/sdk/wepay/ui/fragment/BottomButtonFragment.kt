package com.fenretix.sdk.wepay.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fenretix.sdk.wepay.other.liveness.silent.SilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.submitLivenessPhoto
import com.fenretix.sdk.wepay.ui.base.BaseActivity

/** 人像认证的底部按钮：开始页为「开始采集」，结果页为「提交认证」 */
class BottomButtonFragment : Fragment() {

    init {
        arguments = Bundle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val button = Button(activity)
        val args = arguments ?: Bundle()
        if (args.getInt("extra_state", FaceActivity.STATE_START) == FaceActivity.STATE_RESULT) {
            button.text = "提交认证"
            button.setOnClickListener { (activity as BaseActivity).submitLivenessPhoto(args.getString(IMAGE_PATH) ?: "") }
        } else {
            button.text = "开始采集"
            // 结果由 FaceActivity.onActivityResult 收到
            button.setOnClickListener { activity.startActivityForResult(Intent(activity, SilentLivenessDialog::class.java), REQUEST_LIVENESS) }
        }
        return button
    }

    companion object {
        const val IMAGE_PATH = SilentLivenessDialog.IMAGE_PATH
        private const val REQUEST_LIVENESS = 12
    }
}
