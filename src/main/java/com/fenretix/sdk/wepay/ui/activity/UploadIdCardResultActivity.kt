/*
 * Shows the confirmation screen that UploadIdCardActivity opens after a successful upload when
 * isUserInfoActivityTo is set. Its single button is styled with the configured Constants colors
 * and only closes the screen.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Color
import android.widget.Button
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.ui.base.BaseActivity

class UploadIdCardResultActivity : BaseActivity() {
    var name: String = ""
    var isClick = false

    override fun initActionBar() {
        super.initActionBar()
        findViewById<TextView>(R.id.webox_toolbar_name).text = "上传身份证"
    }

    override fun setContentView() {
        setContentView(R.layout.webox_activity_upload_id_card_result)
        name = Constants.REALNAME
        findViewById<Button>(R.id.upload_id_card_result_complete).setBackgroundColor(Color.parseColor(Constants.buttonColor))
        findViewById<Button>(R.id.upload_id_card_result_complete).setTextColor(Color.parseColor(Constants.buttonTextColor))

        // Finishing returns to whatever lies below in the back stack; this screen sends no result
        // or callback.
        findViewById<Button>(R.id.upload_id_card_result_complete).setOnClickListener {
            finish()
        }
    }
}
