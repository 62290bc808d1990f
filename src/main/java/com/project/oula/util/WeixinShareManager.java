package com.project.oula.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.project.oula.R;
import com.project.oula.https.LogUtil;
import com.project.oula.wxUtils.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：把网页分享给微信好友（scene 0）或朋友圈（scene 1）。
 */
public class WeixinShareManager {

    private static WeixinShareManager mInstance;
    private final Context context;
    private final IWXAPI api;

    private WeixinShareManager(Context context) {
        this.context = context.getApplicationContext();
        String appId = context.getResources().getString(R.string.WXAppId);
        api = WXAPIFactory.createWXAPI(this.context, appId);
        api.registerApp(appId);
    }

    public static WeixinShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WeixinShareManager(context);
        }
        return mInstance;
    }

    /** 分享网页的内容 */
    public class ShareContentWebpage {
        final String title;
        final String content;
        final String url;
        final int picResource;

        public ShareContentWebpage(String title, String content, String url, int picResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.picResource = picResource;
        }
    }

    /** 发起分享，返回微信是否接受了请求（未安装微信时为 false） */
    public boolean shareByWeixin(ShareContentWebpage shareContent, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.title;
        msg.description = shareContent.content;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), shareContent.picResource);
        if (thumb != null) {
            msg.thumbData = Util.bmpToByteArray(thumb, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean sent = api.sendReq(req);
        LogUtil.i("微信分享：" + sent);
        return sent;
    }
}
