/*
 * Shows the user's real-name details and lets them upload an ID-card photo. Setup inflates the
 * layout, makes the ID-card-photo row open UploadIdCardActivity, then fetches the user info and
 * writes it into the text views. When the upload screen returns RESULT_OK, onActivityResult
 * fetches again, so the screen shows the new status. A loading dialog is shown before each request
 * and hidden when a result arrives. Request failures go to FailedFlowable.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.RequestIdUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoActivity : BaseActivity() {

    var name: String = ""
    var isClick: Boolean = false

    override fun setContentView() {
        setContentView(R.layout.webox_activity_user_info)

        name = Constants.REALNAME
        findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo)
                .setOnClickListener {
                    // UPDATE_DATA is the request code that onActivityResult checks to spot this
                    // return. Both business-code extras carry the same ACCESS_SAFETY name, and
                    // isUserInfoActivityTo marks this screen as the caller.
                    startActivityForResult(
                            Intent(this, UploadIdCardActivity::class.java)
                                    .putExtra("currentBusinessCode", AuthType.ACCESS_SAFETY.name)
                                    .putExtra("businessCode", AuthType.ACCESS_SAFETY.name)
                                    .putExtra("isUserInfoActivityTo",true)
                            , UPDATE_DATA)

                }

        // The fetch starts only after the layout is set, so the views the result callback writes
        // to already exist.
        getUserInfo()
    }

    private fun getUserInfo() {
        showLoadingDialog()

        // The request runs on the io scheduler and its result is observed on the main thread, so
        // the callback can update views directly.
        RetrofitClient.getInstance()
                .create(applicationContext,WepayApi::class.java)
                .realNameInfo(RequestBean.UserInfoRequest(RequestIdUtils.requestId))
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ result ->
                    hideLoadingDialog()
                    // If the status is not "SUCCESS", the callback only hides the dialog and the
                    // views keep their earlier content.
                    if (result.status == "SUCCESS") {
                        findViewById<TextView>(R.id.webox_tv_user_info_name).text = result.nameDesc
                        findViewById<TextView>(R.id.webox_tv_user_info_nationality).text = result.nationality
                        findViewById<TextView>(R.id.webox_tv_user_info_papers_type).text = result.idCardType
                        findViewById<TextView>(R.id.webox_tv_user_info_id_card_name).text = result.idCardNoDesc
                        // The photo status sets the photo row's text and the color of both the
                        // photo and validity rows. The first literal gives black and the second
                        // gives color_FF504D. Any other value, null included, shows the upload
                        // prompt in color_888888.
                        if (result.idCardPicStatus == "已上传") {
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo).text = result.idCardPicStatus
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo).setTextColor(resources.getColor(R.color.black))
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_period_of_validity).setTextColor(resources.getColor(R.color.black))
                        } else if (result.idCardPicStatus == "已过期") {
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo).text = result.idCardPicStatus
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo)
                                    .setTextColor(resources.getColor(R.color.color_FF504D))
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_period_of_validity)
                                    .setTextColor(resources.getColor(R.color.color_FF504D))
                        } else {
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo).text = "上传身份证照片"
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_photo)
                                    .setTextColor(resources.getColor(R.color.color_888888))
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_period_of_validity)
                                    .setTextColor(resources.getColor(R.color.color_888888))
                        }
                        // TextUtils.isEmpty is true for both null and "", so a missing validity
                        // shows the placeholder text and never a blank field.
                        if (TextUtils.isEmpty(result.idCardValidity)) {
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_period_of_validity).text = "待完善"
                        } else {
                            findViewById<TextView>(R.id.webox_tv_user_info_id_card_period_of_validity).text = result.idCardValidity
                        }
                    }

                }, FailedFlowable(this))

    }

    companion object {
        /**
         * Request code shared by startActivityForResult and onActivityResult; the two must match
         * for the refresh to happen.
         */
        const val UPDATE_DATA = 101
    }

    override fun initActionBar() {
        super.initActionBar()
        findViewById<TextView>(R.id.webox_toolbar_name).text = "实名认证中心"
    }


    /**
     * @description 外部处理页面返回结果回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK return from the upload screen reloads the data. A cancelled or unrelated
        // result leaves the views as they are.
        if (requestCode == UPDATE_DATA && resultCode == Activity.RESULT_OK) {
            getUserInfo()
        }
    }
}
