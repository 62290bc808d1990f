package com.fenretix.sdk.wepay.other.liveness.silent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.liveness.util.FrameBuffer
import sdk.wallet.core.lib.base.util.SharedState
import java.io.File

/*
 * Stand-in for the silent-liveness camera and engine (SenseTime silent liveness, a device and an
 * engine that can't be had): this screen takes the camera frame that the camera puts in
 * FrameBuffer.frameData (an encoded picture), hands it over as the captured face photo and reports
 * SUCCESS; with no frame it reports FAIL. It does not judge whether the face is live.
 */

/** 静默活体检测页：结果交给 SharedState.livenessCallback，并以 RESULT_OK + IMAGE_PATH 返回给调用页 */
class SilentLivenessDialog : Activity() {

    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val hint = TextView(this)
        hint.text = "请正对屏幕，保持不动"
        layout.addView(hint)
        val cancel = Button(this)
        cancel.text = "取消"
        cancel.setOnClickListener { deliver("CANCEL", "用户取消", null) }
        layout.addView(cancel)
        setContentView(layout)
    }

    override fun onResume() {
        super.onResume()
        Handler(Looper.getMainLooper()).post { detect() }
    }

    override fun onBackPressed() {
        deliver("CANCEL", "用户取消", null)
    }

    private fun detect() {
        val frame = FrameBuffer.frameData
        if (frame == null || frame.isEmpty()) {
            deliver("FAIL", "未检测到人脸，请重试", null)
            return
        }
        val photo = File.createTempFile("webox_face_", ".jpg")
        photo.writeBytes(frame)
        deliver("SUCCESS", "", photo.absolutePath)
    }

    private fun deliver(state: String, message: String, imagePath: String?) {
        if (delivered) return
        delivered = true
        if (imagePath != null) setResult(RESULT_OK, Intent().putExtra(IMAGE_PATH, imagePath)) else setResult(RESULT_CANCELED)
        val callback = SharedState.livenessCallback
        SharedState.livenessCallback = null
        callback?.onResult(state, message, imagePath)
        finish()
    }

    companion object {
        const val IMAGE_PATH = "image_path"
    }
}
