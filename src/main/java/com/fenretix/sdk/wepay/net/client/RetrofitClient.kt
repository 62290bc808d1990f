package com.fenretix.sdk.wepay.net.client

import android.content.Context
import com.fenretix.sdk.wepay.constant.Constants
import com.fenretix.sdk.wepay.net.bean.RequestInfoBean
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 钱包接口的客户端：按 RequestInfoBean 的地址、超时和请求头建 Retrofit（Gson + RxJava2）。
 */
class RetrofitClient private constructor() {

    private var retrofit: Retrofit? = null
    private var retrofitKey: String? = null

    fun <T> create(context: Context, service: Class<T>): T {
        val info = requestInfoBean ?: RequestInfoBean()
        val baseUrl = if (info.bASE_URL.isEmpty()) Constants.baseUrl else info.bASE_URL
        val key = "$baseUrl|$API_VERSION|$APPNAME|${System.identityHashCode(info)}"
        if (retrofit == null || retrofitKey != key) {
            val client = OkHttpClient.Builder()
                .connectTimeout(info.dEFUALT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(info.wRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(info.rEAD_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    if (info.ACCEPT.isNotEmpty()) request.header("Accept", info.ACCEPT)
                    if (info.ACCEPT_LANGUAGE.isNotEmpty()) request.header("Accept-Language", info.ACCEPT_LANGUAGE)
                    if (info.HOLDER_CODE.isNotEmpty()) request.header("HOLDER_CODE", info.HOLDER_CODE)
                    request.header("API_VERSION", API_VERSION).header("APPNAME", APPNAME)
                    // 当次调起的身份：很多请求体里没有 token，服务端靠这几个请求头认出钱包和设备
                    request.header("TOKEN", Constants.token).header("MERCHANT_ID", Constants.merchantId)
                        .header("WALLET_ID", Constants.walletId).header("DEVICE_NO", Constants.deviceNo)
                    chain.proceed(request.build())
                }
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            retrofitKey = key
        }
        return retrofit!!.create(service)
    }

    companion object {
        private var INSTANCE: RetrofitClient? = null
        private var API_VERSION = "1.0"
        private var APPNAME = ""
        private var requestInfoBean: RequestInfoBean? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): RetrofitClient {
            if (INSTANCE == null) INSTANCE = RetrofitClient()
            return INSTANCE!!
        }

        val instance: RetrofitClient
            @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun setAPI_VERSION(apiVersion: String) {
            API_VERSION = apiVersion
        }

        @JvmStatic
        fun setAPPNAME(appName: String) {
            APPNAME = appName
        }

        @JvmStatic
        fun setRequestInfoBean(bean: RequestInfoBean) {
            requestInfoBean = bean
        }
    }
}
