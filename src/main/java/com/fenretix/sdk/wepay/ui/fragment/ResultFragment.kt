package com.fenretix.sdk.wepay.ui.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** 人像认证的结果页：采集到的照片 */
class ResultFragment : Fragment() {

    init {
        arguments = Bundle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val photo = ImageView(activity)
        arguments?.getString(BottomButtonFragment.IMAGE_PATH)?.let { photo.setImageBitmap(BitmapFactory.decodeFile(it)) }
        layout.addView(photo)
        val text = TextView(activity)
        text.text = "人像采集完成，请提交认证"
        layout.addView(text)
        return layout
    }
}
