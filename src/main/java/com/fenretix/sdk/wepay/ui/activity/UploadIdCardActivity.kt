/*
 * Collects both sides of an ID card from an image-source screen, shows each picked image and
 * submits both with their OCR results to the wallet API. Each pick comes back through
 * onActivityResult, which stores that side's file path and OcrResult and draws the image. The
 * submit button checks that both OcrResult fields are set before uploadIdCard compresses the shown
 * bitmaps, Base64-encodes them and posts them. On success the launching intent's extras decide
 * whether to report through the WalletPay callback, open the result screen or call goAuth. Backing
 * out reports a cancel when a business code came in.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.constant.ConfigConstants
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.api.WepayApi
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Beans
import com.fenretix.sdk.wepay.net.bean.RequestBean
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.name
import com.fenretix.sdk.wepay.net.client.RetrofitClient
import com.fenretix.sdk.wepay.net.rxjava.FailedFlowable
import com.fenretix.sdk.wepay.ui.base.BaseActivity
import com.fenretix.sdk.wepay.utlis.ImageUtil
import com.fenretix.sdk.wepay.utlis.RequestIdUtils
import com.fenretix.sdk.wepay.utlis.showToast

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.FileInputStream

class UploadIdCardActivity : BaseActivity() {
    var name: String = ""
    private var mFrontPath = ""
    private var mBackPath = ""
    /**
     * mFrontData and mBackData are assigned only in onActivityResult, for request codes 1 and 2.
     * They stay lateinit so the submit handler can use isInitialized to tell which side is still
     * missing.
     */
    internal lateinit var mFrontData: Beans.OcrResult
    internal lateinit var mBackData: Beans.OcrResult
    /**
     * Business code taken from the launching intent in setContentView; uploadIdCard compares it
     * with AuthType.AUTO_CHECK_CER to choose the success path.
     */
    internal var mSource: String = ""
    var isClick = false
        /**
         * Enables or disables the submit button and swaps its colors: the configured Constants
         * colors when enabled, the btnNoClick resource with white text when disabled.
         */
        private fun btnNextIsClick(isClick: Boolean) {
            findViewById<Button>(R.id.upload_id_card_submit).isEnabled = isClick
         if (isClick) {
            findViewById<Button>(R.id.upload_id_card_submit).setBackgroundColor(Color.parseColor(Constants.buttonColor))
            findViewById<Button>(R.id.upload_id_card_submit).setTextColor(Color.parseColor(Constants.buttonTextColor))
        } else {
            findViewById<Button>(R.id.upload_id_card_submit).setBackgroundColor(resources.getColor(R.color.btnNoClick))
            findViewById<Button>(R.id.upload_id_card_submit).setTextColor(resources.getColor(R.color.white))
        }
    }

    override fun initActionBar() {
        super.initActionBar()
        findViewById<TextView>(R.id.webox_toolbar_name).text = "上传身份证照片"
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.ic_black_close)
    }

    override fun fetchData() {

    }

    override fun setContentView() {
        setContentView(R.layout.webox_activity_upload_id_card)

        findViewById<TextView>(R.id.upload_id_card_top_tip).text = "根据《支付机构反洗钱和反恐怖融资管理办法》等法规要求，需上传本人身份证照片"
        // The button starts styled as enabled; whether both sides exist is checked when it is
        // clicked, not by disabling it.
        findViewById<Button>(R.id.upload_id_card_submit).setBackgroundColor(Color.parseColor(Constants.buttonColor))
        findViewById<Button>(R.id.upload_id_card_submit).setTextColor(Color.parseColor(Constants.buttonTextColor))

        // Request code 1 picks the portrait side, 2 the national emblem side
        findViewById<FrameLayout>(R.id.upload_id_card_portrait_add_layout).setOnClickListener {
            AuthImageSourceActivity.goAuthImageSourcePage(this, 1)
        }

        findViewById<ImageView>(R.id.upload_id_card_portrait_img).setOnClickListener {
            AuthImageSourceActivity.goAuthImageSourcePage(this, 1)
        }

        findViewById<FrameLayout>(R.id.upload_id_card_national_emblem_add_layout).setOnClickListener {
            AuthImageSourceActivity.goAuthImageSourcePage(this, 2)
        }

        findViewById<ImageView>(R.id.upload_id_card_national_emblem_img).setOnClickListener {
            AuthImageSourceActivity.goAuthImageSourcePage(this, 2)
        }

        // The checks run in order, so a missing portrait side is reported before a missing emblem
        // side. uploadIdCard runs only when both OCR results are set, since it reads fields from
        // both.
        findViewById<Button>(R.id.upload_id_card_submit).setOnClickListener {
            when {
                !::mFrontData.isInitialized -> {
                    showToast(this, "请上传身份证人像面")
                    return@setOnClickListener
                }
                !::mBackData.isInitialized -> {
                    showToast(this, "请上传身份证国徽面")
                    return@setOnClickListener
                }
                else -> uploadIdCard()
            }
        }
        mSource = intent.getStringExtra(Constants.businessCode)

    }

    override fun onBackPressed() {
        // A cancel is reported only when a business code was passed in and isUserInfoActivityTo is
        // not set. The callback gets that code, Status.CANCEL and a user-cancelled message.
        if (!TextUtils.isEmpty(intent.getStringExtra(Constants.businessCode)) && !intent.getBooleanExtra("isUserInfoActivityTo", false)) {
            WalletPay.getInstance().walletPayCallback?.callback(intent.getStringExtra(Constants.businessCode), Status.CANCEL.name, "用户取消")
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 17 is acted on. Any other code leaves the stored path and OCR data as
        // they were, so an earlier pick of that side stays in place.
        when (requestCode) {
            1 -> {
                if (resultCode == 17) {
                    val imageIdNo: String = data!!.getStringExtra("image_idNo")
                    mFrontPath = data.getStringExtra("image_path")
                    // The OCR result arrives as a Parcelable under key data inside the
                    // idNo_front_data bundle; the !! throws if the bundle or entry is absent.
                    mFrontData = data.getBundleExtra("idNo_front_data")?.getParcelable<Beans.OcrResult?>("data")!!
                    // The path and OCR data are stored either way, but the image is drawn only
                    // when the returned ID number is non-empty.
                    if (!TextUtils.isEmpty(imageIdNo) && requestCode == 1) {
                        // Decodes the file at the returned path into the ImageView; uploadIdCard
                        // later reads this bitmap back from the view rather than from the file.
                        findViewById<ImageView>(R.id.upload_id_card_portrait_img).setImageBitmap(BitmapFactory.decodeStream(FileInputStream(mFrontPath)))
                        findViewById<ImageView>(R.id.upload_id_card_portrait_img).visibility = View.VISIBLE
                    }
                }
            }
            2 -> {
                if (resultCode == 17) {
                    val idPeriod: String = data!!.getStringExtra("image_id_period")
                    mBackPath = data.getStringExtra("image_path")
                    mBackData = data.getBundleExtra("idNo_back_data")?.getParcelable<Beans.OcrResult?>("data")!!
                    // Mirrors the front side, but it is gated on the validity-period extra and
                    // reads the idNo_back_data bundle.
                    if (!TextUtils.isEmpty(idPeriod) && requestCode == 2) {
                        findViewById<ImageView>(R.id.upload_id_card_national_emblem_img).setImageBitmap(BitmapFactory.decodeStream(FileInputStream(mBackPath)))
                        findViewById<ImageView>(R.id.upload_id_card_national_emblem_img).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Shows the loading dialog first; the success consumer hides it before looking at the
     * response.
     */
    private fun uploadIdCard() {
        showLoadingDialog()
        var quality1 = ConfigConstants.maxFileLength

         // Both images are recompressed from the bitmaps currently shown in the ImageViews, capped
         // by ConfigConstants.maxFileLength. The casts expect each view to hold a BitmapDrawable,
         // as set by setImageBitmap in onActivityResult.
         var file_person = ImageUtil.compressByQuality(
         (findViewById<ImageView>(R.id.upload_id_card_portrait_img)?.drawable
                 as BitmapDrawable).bitmap, quality1)
        var file_emblem = ImageUtil.compressByQuality(
                (findViewById<ImageView>(R.id.upload_id_card_national_emblem_img)?.drawable as BitmapDrawable).bitmap, ConfigConstants.maxFileLength)

        // Address, birthday, ID number, nation and sex come from the front OCR result, and issue
        // and period come from the back. Both images are sent as jpg Base64 under a fresh request
        // ID.
        var idCardSubmit = RequestBean.IdCardPicSubmit(
            requestId = RequestIdUtils.getRequestId(),
            address = mFrontData.address,
            frontBase64 = ImageUtil.imageToBase64(file_person),
            frontBase64Suffix = "jpg",
            birthday = mFrontData.birthday,
            backBase64 = ImageUtil.imageToBase64(file_emblem),
            backBase64Suffix = "jpg",
            idCardNumber = mFrontData.idCardNumber,
            issue = mBackData.issue,
            nation = mFrontData.nation,
            period = mBackData.period,
            sex = mFrontData.sex)
        // The call runs on the IO scheduler and delivers on the main thread, so the consumer can
        // touch views and start activities.
        var idCardSubmitResult: Flowable<Beans.IdCardPicSubmitResult?>? = RetrofitClient.instance.create(applicationContext, WepayApi::class.java).idCardPicSubmit(idCardSubmit)
            .subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
        idCardSubmitResult?.subscribe(Consumer {
            hideLoadingDialog()
            // A status other than SUCCESS keeps the screen open and shows the server's
            // tipsMessage, so the user can submit again.
            if (it!!.orderStatus == "SUCCESS") {
                // AUTO_CHECK_CER sources report SUCCESS straight to the WalletPay callback.
                // Otherwise isUserInfoActivityTo opens the result screen, reusing this intent with
                // its extras, and without it goAuth gets the token, current business code,
                // business code and isPassword, which defaults to true.
                if (mSource == AuthType.AUTO_CHECK_CER.name) {
                    WalletPay.getInstance().walletPayCallback?.callback(mSource, Status.SUCCESS.name, "")
                } else {
                    if (intent.getBooleanExtra("isUserInfoActivityTo", false)) {
                        intent.setClass(this@UploadIdCardActivity, UploadIdCardResultActivity::class.java)
                        startActivity(intent)
                    } else {
                        WalletPay.getInstance().goAuth(intent.getStringExtra(Constants.tokenId), intent.getStringExtra("currentBusinessCode"), intent.getStringExtra(Constants.businessCode), intent.getBooleanExtra("isPassword", true))
                    }
                }
                // Every success branch ends here: the screen returns RESULT_OK and closes.
                setResult(Activity.RESULT_OK)
                finish()

            } else {
                showToast(this, it.tipsMessage)

            }
        }, FailedFlowable(this))
    }
}
