package com.fenretix.sdk.wepay;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtevia.view.util.PreferencesUtils;
import com.fenretix.sdk.wepay.constant.Constants;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.project.oula.Drive;
import com.welmebex.service.sdk.instance.ValueAddedServices;
import com.welmebex.service.sdk.ui.activity.ServicesWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.OulaServer;
import server.Store;

/**
 * An example caller of the wallet SDKs, not a test: `mvn -B -q test -Dtest=WalletCaller -Dbusiness=APP_PAY` (or TRANSFER,
 * REDPACKET, RECHARGE, WITHHOLDING, VALIDATE_PASSWORD). A user logs in; the caller's backend, as the merchant (a shop),
 * creates an order of that type for the user's wallet at the wallet server (POST /wallet/createOrder); the caller evokes
 * WalletPay with its token, the device installs the wallet's certificate and the user types the wallet password. It prints
 * the pay dialog, the callback and the balances, then opens the value-added services (ValueAddedServices.evoke).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCaller {

    @Test
    public void run() throws Exception {
        String business = System.getProperty("business", "APP_PAY");
        OulaServer.start();
        Drive.grantPermissions();
        Store.User shop = WalletJobsTest.walletUser(Drive.newPhone(), "0.00");   // 商户，也是转账、红包的收款人
        String phone = Drive.newPhone();
        Store.User user = WalletJobsTest.walletUser(phone, "500.00");
        WalletJobsTest.walletWithPassword(user);   // 钱包支付密码 246810
        Activity host = Drive.logIn(phone, "abc13579");
        String token = createOrder(shop, user, business, "12345", "示例订单", shop);
        System.out.println("== createOrder " + business + " → token " + token);

        List<String> heard = new ArrayList<>();
        WalletPay wallet = WalletPay.getInstance();
        wallet.init(host);
        wallet.setWalletPayCallback((source, status, message) -> heard.add(source + " " + status + " " + message));
        wallet.evoke(shop.merId, "W" + user.merId, token, business);
        WalletJobsTest.installCertificate(host, phone);
        boolean check = business.equals("VALIDATE_PASSWORD");
        Dialog dialog = WalletJobsTest.dialogWith(check ? R.id.tv_check_title : R.id.amount, null);
        System.out.println("== " + (check ? Drive.text(dialog, R.id.tv_check_title) : Drive.text(dialog, R.id.type) + " "
                + Drive.text(dialog, R.id.amount) + " " + Drive.text(dialog, R.id.payText) + " " + Drive.text(dialog, R.id.bank_num)));
        WalletJobsTest.keys(dialog.findViewById(R.id.layout_password_keyboard), "246810");
        Drive.await(() -> !heard.isEmpty());
        System.out.println("== callback: " + heard.get(0));
        synchronized (Store.get()) {
            System.out.println("== balances: user " + user.avlAmt + ", shop " + shop.avlAmt);
        }

        ValueAddedServices.Companion.getInstance().evoke(user.merId, "W" + user.merId,
                PreferencesUtils.getString(host, PreferencesUtils.TOKEN), "SERVICE", host);
        ServicesWebActivity services = Drive.next(host, ServicesWebActivity.class);
        WebView web = WalletJobsTest.find(services.getWindow().getDecorView(), WebView.class);
        String page = Drive.http(Shadows.shadowOf(web).getLastLoadedUrl(), null);
        System.out.println("== services: " + page.replaceAll("(?s).*<body>|</body>.*", "").replaceAll("<[^>]*>", " ").trim());
    }

    /**
     * The caller's backend: the merchant (its login token) creates an order of this business type for the user's wallet;
     * the answer carries the wallet token to evoke WalletPay with. The payee is read for TRANSFER and REDPACKET.
     */
    static String createOrder(Store.User merchant, Store.User user, String business, String cents, String remark,
                              Store.User payee) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.INSTANCE.getBaseUrl() + "createOrder").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("MERCHANT_ID", merchant.merId);
        c.setRequestProperty("TOKEN", merchant.token);
        c.setRequestProperty("WALLET_ID", "W" + user.merId);
        JSONObject body = new JSONObject();
        body.put("businessType", business);
        body.put("amount", cents);
        body.put("remark", remark);
        body.put("payee", "W" + payee.merId);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
    }
}
