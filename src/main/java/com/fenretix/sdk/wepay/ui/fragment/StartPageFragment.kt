package com.fenretix.sdk.wepay.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenretix.sdk.wepay.ui.activity.FaceActivity

/** 人像认证的开始页：采集说明；上次没有完成时（arguments 里有失败的结果码）提示重试 */
class StartPageFragment : Fragment() {

    init {
        arguments = Bundle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(activity)
        text.gravity = Gravity.CENTER
        val resultCode = arguments?.getInt(FaceActivity.EXTRA_RESULT_CODE, Activity.RESULT_OK) ?: Activity.RESULT_OK
        text.text = if (resultCode != Activity.RESULT_OK) "人像采集未完成，请重试" else "请正对手机，确保光线充足，完成人像采集"
        return text
    }
}
