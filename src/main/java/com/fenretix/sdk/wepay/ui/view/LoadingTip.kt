package com.fenretix.sdk.wepay.ui.view

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/** 页面上的加载中提示（盖在页面内容上的进度圈） */
object LoadingTip {
    private const val TAG = "webox_loading_tip"

    fun show(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.findViewWithTag<ProgressBar>(TAG) != null) return
        val progress = ProgressBar(activity)
        progress.tag = TAG
        content.addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun hide(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.findViewWithTag<ProgressBar>(TAG)?.let { content.removeView(it) }
    }
}
