package com.project.oula.activity.home.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * 网页界面的 WebChromeClient（XYKtActivity 创建它，实际使用自己的匿名 WebChromeClient）。
 */
public class PaxWebChromeClient extends WebChromeClient {

    public PaxWebChromeClient(Activity activity) {
        super();
    }
}
