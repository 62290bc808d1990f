package com.project.oula.activity.selfcenter;

import static com.project.oula.Drive.http;
import static com.project.oula.Drive.loaded;
import static com.project.oula.Drive.submit;
import static com.project.oula.Drive.text;
import static com.project.oula.Drive.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.activity.home.card.CardJobsTest;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.home.FuzhuActivityTwo;
import com.project.oula.activity.home.fk.FkResultActivity;
import com.project.oula.activity.home.web.XYKtActivity;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.activity.selfcenter.next.CustomerActivity;
import com.project.oula.activity.selfcenter.sett.AppMessActivity;
import com.project.oula.activity.selfcenter.sett.CheckVersionUpdateActivity;
import com.project.oula.activity.selfcenter.sett.SettingActivity;
import com.project.oula.activity.selfcenter.smrz.shiming.AuthFailActivity;
import com.project.oula.activity.selfcenter.smrz.shiming.Setting_Nickname_Activity;
import com.project.oula.activity.share.DocumentActivity;
import com.project.oula.activity.share.ShareTgActivity2;
import com.project.oula.activity_merchants.selfcenter.CardListActivity_merchants;
import com.project.oula.activity_merchants.selfcenter.CustomerActivity_merchants;
import com.project.oula.activity_merchants.selfcenter.MyCodeActivity_merchants;
import com.project.oula.activity_merchants.selfcenter.SelfCenterActivity_merchants;
import com.project.oula.activity_merchants.selfcenter.SettingActivity_merchants;
import com.project.oula.activity_merchants.trading.SearchActivity_merchants;
import com.project.oula.activity_merchants.trading.TransactActivity_merchants;
import com.project.oula.util.AuthUtils;
import com.project.oula.util.FileUtil;
import com.project.oula.util.UrlConstants;
import com.project.oula.util.down.CXDownloadReceiver;
import com.evtevia.view.util.PreferencesUtils;
import com.paradigm.botkit.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Share, customer service, settings/about/nickname, merchant mode, update, web pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends JobTestBase {

    private static final String PWD = "abc13579";

    // ---------------------------------------------------------------- jobs

    /** The discover tab shares the referral code and QR, lists the posts and shares the web link. */
    @Test
    public void shareAndPromotionFromTheDiscoverTab() throws Exception {
        String phone = Drive.newPhone();
        Drive.signUp(phone, PWD);
        synchronized (Store.get()) {
            if (Store.get().documents.size() < 2) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("text1", "邀请好友注册，双方各得红包");
                d.put("createTime", String.valueOf(System.currentTimeMillis()));
                d.put("photo1_url", "banner/doc2.png");
                Store.get().documents.add(d);
            }
        }
        MainActivity main = start(phone);
        Activity share = tab(main, R.id.line_bottom3);
        Drive.click(share, R.id.mLin_fxewm);                       // not verified yet: the code sends the user to verify first
        assertNotNull(dialogWith("您未实名认证，请先认证！"));
        verify(phone);
        tab(main, R.id.line_bottom4);                              // the me tab fetches the user's state again
        share = tab(main, R.id.line_bottom3);

        Drive.click(share, R.id.mLin_fxewm);
        ShareTgActivity2 tg = Drive.next(share, ShareTgActivity2.class);
        String merCode = user(phone).merCode;
        Drive.await(() -> text(tg, R.id.tv_code).equals("推荐码:" + merCode)
                && ((ImageView) tg.findViewById(R.id.iv_ewm)).getDrawable() != null);
        Drive.click(tg, R.id.tv_share);
        Intent sheet = started(tg);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Drive.click(tg, R.id.tv_save);
        assertEquals("保存成功", Drive.toast());
        assertTrue(new File(tg.getPath() + "/payTwoCode/erweimashare.png").length() > 0);

        Drive.click(share, R.id.mLin_wak);
        DocumentActivity docs = Drive.next(share, DocumentActivity.class);
        ListView list = (ListView) docs.findViewById(R.id.homelistview);
        Drive.await(() -> items(list) != null && items(list).getCount() == 2);
        View first = items(list).getView(0, null, list);
        View second = items(list).getView(1, null, list);
        assertEquals("扫码收款，秒到账", text(first, R.id.mText_new_title));
        assertEquals("邀请好友注册，双方各得红包", text(second, R.id.mText_new_title));
        second.findViewById(R.id.mText_new_fzwm).performClick();
        assertEquals("已复制到剪贴板", Drive.toast());
        ClipboardManager cm = (ClipboardManager) docs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请好友注册，双方各得红包", cm.getPrimaryClip().getItemAt(0).getText().toString());
        Drive.await(() -> {                                         // saving waits until the post's pictures have loaded
            first.findViewById(R.id.mText_new_bctp).performClick();
            return ShadowToast.showedToast("正在保存");
        });
        Drive.awaitToast("全部保存完成");                           // no storage: the saving thread says so, and still ends
        assertTrue(ShadowToast.showedToast("内存卡不存在"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowToast.reset();
        first.findViewById(R.id.mText_new_bctp).performClick();
        Drive.awaitToast("全部保存完成");
        assertTrue(new File(docs.getPath() + "/AppPicture").list().length > 0);

        Drive.click(share, R.id.mLin_fxweb);
        Intent link = (Intent) started(share).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = link.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("邀请您使用欧拉收款\n") && text.endsWith("register.html?inviteCode=" + merCode));
    }

    /** From the me tab, call the hotline (after allowing the phone), open the website, chat online. */
    @Test
    public void contactCustomerService() throws Exception {
        String phone = verifiedUser();
        MainActivity main = start(phone);
        Activity me = tab(main, R.id.line_bottom4);
        Drive.click(me, R.id.img_dial);
        CustomerActivity customer = Drive.next(me, CustomerActivity.class);
        assertEquals("联系我们", text(customer, R.id.tv_title));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        Drive.click(customer, R.id.mLin_kfrx);                     // the phone permission is not allowed yet
        assertEquals("请开启电话权限", Drive.toast());
        Drive.grantPermissions();
        Drive.click(customer, R.id.mLin_kfrx);
        Intent call = started(customer);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + customer.getString(R.string.app_phone), call.getDataString());

        Drive.click(customer, R.id.mLin_url);
        Intent site = started(customer);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(customer.getString(R.string.app_url), site.getDataString());

        Drive.click(customer, R.id.mLin_customer);
        ChatActivity chat = Drive.next(customer, ChatActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("已实名用户张三"));
    }

    /** Settings (clear the cache), about with its two agreements, and the nickname from the personal info. */
    @Test
    public void settingsAboutAndNickname() throws Exception {
        String phone = verifiedUser();
        MainActivity main = start(phone);
        Activity me = tab(main, R.id.line_bottom4);
        File cache = new File(FileUtil.CACHEFILEPATH, "log.txt");
        cache.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[3000]);
        }
        Drive.click(me, R.id.lin_sting_more);
        SettingActivity setting = Drive.next(me, SettingActivity.class);
        assertEquals("3KB", text(setting, R.id.mText_size));
        Drive.click(setting, R.id.rel_qchc);
        assertEquals("清除完成！", Drive.toast());
        assertEquals("0KB", text(setting, R.id.mText_size));
        assertFalse(cache.exists());

        Drive.click(setting, R.id.rel_appicon);
        AppMessActivity about = Drive.next(setting, AppMessActivity.class);
        assertEquals("关于" + about.getString(R.string.app_name), text(about, R.id.tv_title));
        Drive.click(about, R.id.mText_appness_Protocol);
        assertEquals("用户协议", title(http(loaded(Drive.next(about, XYKtActivity.class)), null)));
        Drive.click(about, R.id.mText_appness_Protocol2);
        assertEquals("隐私保护说明", title(http(loaded(Drive.next(about, XYKtActivity.class)), null)));

        Drive.click(me, R.id.rel_auths);
        AuthFailActivity info = Drive.next(me, AuthFailActivity.class);
        Drive.await(() -> text(info, R.id.tv_Nickname).equals("设置昵称"));
        Drive.click(info, R.id.rel_sznc);
        Setting_Nickname_Activity nick = Drive.next(info, Setting_Nickname_Activity.class);
        Drive.click(nick, R.id.bt_Determine);                       // nothing typed
        assertEquals("请输入昵称！", Drive.toast());
        Drive.type(nick, R.id.mEditText_setting_mNickname, "小张");
        Drive.click(nick, R.id.bt_Determine);
        Drive.await(nick::isFinishing);
        assertEquals("小张", user(phone).nickName);
        CardJobsTest.backTo(me);
        Drive.await(() -> text(me, R.id.tv_names).equals("小张"));
    }

    /**
     * Switching to merchant mode is refused until the user opened a merchant account on its H5 page;
     * then the merchant center, its transactions (filtered), settlement card, settings, service, back, and log out.
     */
    @Test
    public void merchantModeAndBack() throws Exception {
        String phone = verifiedUser();
        synchronized (Store.get()) {
            Store.User u = user(phone);
            Store.Card card = settlementCard(u);
            Store.get().order(u, "500", "1", Store.money("120"), card);
            Store.get().order(u, "500", "1", Store.money("80"), card).status = "F";
            Store.get().order(u, "200", "1", Store.money("30"), card);       // WeChat
        }
        MainActivity main = Drive.logIn(phone, PWD);
        Activity me = tab(main, R.id.line_bottom4);
        assertEquals(View.VISIBLE, me.findViewById(R.id.lin_roleType).getVisibility());
        Drive.click(me, R.id.lin_roleType);                         // no merchant account yet
        assertEquals("未开通商户", Drive.toast());

        Drive.click(me, R.id.lin_sting_more);
        SettingActivity setting = Drive.next(me, SettingActivity.class);
        Drive.click(setting, R.id.rel_swhz);
        XYKtActivity open = Drive.next(setting, XYKtActivity.class);
        assertTrue(submit(loaded(open), "merchantName", "张三便利店").contains("商户开通成功"));

        Drive.click(me, R.id.lin_roleType);
        SelfCenterActivity_merchants center = Drive.next(me, SelfCenterActivity_merchants.class);
        Drive.await(() -> text(center, R.id.tv_auth_state).equals("个人商户"));
        assertEquals("张三便利店", text(center, R.id.tv_names));
        assertEquals("1", user(phone).roleType);

        Drive.click(center, R.id.lin_jyzd);
        TransactActivity_merchants orders = Drive.next(center, TransactActivity_merchants.class);
        ListView list = (ListView) orders.findViewById(R.id.homelistview);
        Drive.await(() -> items(list) != null && items(list).getCount() == 3);
        assertEquals("¥150.00", text(orders, R.id.mText_transact_today));
        Drive.click(orders, R.id.mLin_transact_sx);
        ShadowActivity.IntentForResult filter = Shadows.shadowOf(orders).getNextStartedActivityForResult();
        SearchActivity_merchants search = Robolectric.buildActivity(SearchActivity_merchants.class, filter.intent).setup().get();
        Drive.click(search, R.id.mRela_search_sk_S);
        Drive.click(search, R.id.mRela_search_yl);                  // UnionPay only
        Drive.click(search, R.id.mRela_search_confirm);
        Shadows.shadowOf(orders).receiveResult(filter.intent, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        Drive.await(() -> items(list) != null && items(list).getCount() == 1);

        Drive.click(center, R.id.lin_jsk);
        CardListActivity_merchants cards = Drive.next(center, CardListActivity_merchants.class);
        ListView cardList = (ListView) cards.findViewById(R.id.list_msg);
        Drive.await(() -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 1);
        Drive.click(center, R.id.lin_sting);
        SettingActivity_merchants merchantSettings = Drive.next(center, SettingActivity_merchants.class);
        assertEquals("设置", text(merchantSettings, R.id.tv_title));
        Drive.click(center, R.id.img_dial);
        assertEquals("联系我们", text(Drive.next(center, CustomerActivity_merchants.class), R.id.tv_title));

        Drive.click(center, R.id.leftButton);
        Drive.await(center::isFinishing);
        assertEquals("0", user(phone).roleType);
        assertEquals("0", PreferencesUtils.getString(center, PreferencesUtils.ROLETYPE));

        Drive.click(merchantSettings, R.id.lin_out);                // log out
        dialogWith("确定退出当前账户?").findViewById(R.id.mText_dailog_determine).performClick();
        Drive.next(merchantSettings, LoginActivity.class);
        assertFalse(merchantSettings.getSharedPreferences("self", 0).getBoolean("login", true));
    }

    /** An older installed version gets the update dialog at start (not forced: cancel goes on), then about → update. */
    @Test
    public void checkForAnAppUpdate() throws Exception {
        installedVersion("0.9.0");
        String phone = verifiedUser();
        MainActivity main = start(phone);
        Drive.await(() -> dialogWith("升级提示") != null);
        Dialog update = dialogWith("升级提示");
        assertTrue(texts(update.getWindow().getDecorView()).contains("新版本 1.0.0"));
        update.findViewById(R.id.cancel).performClick();           // not now
        assertFalse(update.isShowing());
        assertFalse(main.isFinishing());
        new CXDownloadReceiver().onReceive(main, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));     // a download the update did not start: nothing to install
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());

        Activity me = tab(main, R.id.line_bottom4);
        Drive.click(me, R.id.lin_sting_more);
        SettingActivity setting = Drive.next(me, SettingActivity.class);
        Drive.click(setting, R.id.rel_appicon);
        AppMessActivity about = Drive.next(setting, AppMessActivity.class);
        assertEquals("0.9.0", text(about, R.id.mText_appness_versionId));
        Drive.click(about, R.id.lin_update);
        CheckVersionUpdateActivity check = Drive.next(about, CheckVersionUpdateActivity.class);
        assertEquals("新版本 1.0.0", text(check, R.id.tv_content));
        Drive.click(check, R.id.bt_reg3_next);
        Intent browser = started(check);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("下载新版本", title(http(browser.getDataString(), null)));
    }

    /**
     * The credit-rating H5 page in the web container: refused before a settlement card is bound, then the
     * page's title, a link, the JS bridge's share, its form, the error page and the close button.
     */
    @Test
    public void inAppWebPages() throws Exception {
        String phone = verifiedUser();
        MainActivity main = start(phone);
        Activity me = tab(main, R.id.line_bottom4);
        assertEquals(View.VISIBLE, me.findViewById(R.id.mIma_red_creditRating).getVisibility());
        Drive.click(me, R.id.lin_creditRating);                     // no settlement card yet
        assertNotNull(dialogWith("您未绑定结算储蓄卡"));
        synchronized (Store.get()) {
            Store.User u = user(phone);
            settlementCard(u);
            u.payPwd = Store.md5("135790");
            u.liveTest = "1";
        }
        CardJobsTest.backTo(me);
        Drive.await(() -> PreferencesUtils.getString(me, PreferencesUtils.LIVETEST).equals("1"));

        Drive.click(me, R.id.lin_creditRating);
        XYKtActivity web = Drive.next(me, XYKtActivity.class);
        String page = loaded(web);
        assertTrue(page, page.contains("/credit_rating/creditRating.html?"));
        WebView view = webView(web);
        Shadows.shadowOf(view).getWebChromeClient().onReceivedTitle(view, title(http(page, null)));
        assertEquals("开通宝贝信用", text(web, R.id.tv_title));
        String other = page.replace("creditRating.html", "creditRatingShow.html");
        assertFalse(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other)); // a link opens in place

        Object bridge = Shadows.shadowOf(view).getJavascriptInterface("android");
        java.lang.reflect.Method showShare = bridge.getClass().getMethod("showShare");
        showShare.setAccessible(true);
        Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(() -> {                              // the page's android.showShare(), on the bridge's thread
            try {
                showShare.invoke(bridge);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        js.start();
        js.join();
        assertNull(thrown[0]);
        Intent link = (Intent) started(web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("register.html?inviteCode=" + user(phone).merCode));

        assertTrue(submit(page, new String[0]).contains("宝贝信用开通成功"));
        Shadows.shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", page);
        Drive.await(() -> loaded(web).equals("file:///android_asset/error.html?content=net::ERR_NAME_NOT_RESOLVED"));
        assertNotNull(web.getAssets().open("error.html"));
        Drive.click(web, R.id.leftButton);
        assertTrue(web.isFinishing());

        CardJobsTest.backTo(me);
        Drive.await(() -> PreferencesUtils.getString(me, PreferencesUtils.CREDITRATINGTYPE).equals("1"));
        Drive.click(me, R.id.lin_creditRating);
        assertTrue(loaded(Drive.next(me, XYKtActivity.class)).contains("/credit_rating/creditRatingShow.html?"));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    /** The posts list stops at the last page; a share needs the referral link the server gives. */
    @Test
    public void postsEndAtTheLastPage() throws Exception {
        String phone = verifiedUser();
        MainActivity main = start(phone);
        Activity share = tab(main, R.id.line_bottom3);
        Drive.click(share, R.id.mLin_wak);
        DocumentActivity docs = Drive.next(share, DocumentActivity.class);
        ListView list = (ListView) docs.findViewById(R.id.homelistview);
        Drive.await(() -> items(list) != null && items(list).getCount() > 0);
        int shown = items(list).getCount();
        docs.onLoadMore();                                          // pulled up past the last post
        assertEquals("暂无数据", Drive.toast());
        assertEquals(shown, items(list).getCount());
    }

    /**
     * The merchant center follows the merchant's status: the store QR waits for the credit service (opened
     * on its H5 page), then shows and saves; under review and refused accounts get a toast and a dialog.
     */
    @Test
    public void merchantScreensFollowTheMerchantStatus() throws Exception {
        String phone = verifiedUser();
        synchronized (Store.get()) {
            Store.User u = user(phone);
            settlementCard(u);
            u.merchantType = "10";
            u.merchantName = "张三便利店";
        }
        MainActivity main = start(phone);
        Activity me = tab(main, R.id.line_bottom4);
        Drive.click(me, R.id.lin_roleType);
        ActivityController<SelfCenterActivity_merchants> center = next(me, SelfCenterActivity_merchants.class);
        Drive.click(center.get(), R.id.lin_myCode);
        ActivityController<MyCodeActivity_merchants> code = next(center.get(), MyCodeActivity_merchants.class);
        Drive.await(() -> dialogWith("使用店铺二维码前，请先开通宝贝信用") != null);
        dialogWith("使用店铺二维码前，请先开通宝贝信用").findViewById(R.id.determine).performClick();
        XYKtActivity credit = Drive.next(code.get(), XYKtActivity.class);
        assertTrue(submit(loaded(credit), new String[0]).contains("宝贝信用开通成功"));
        code.pause().resume();
        ImageView qr = (ImageView) code.get().findViewById(R.id.ivewm2);
        Drive.await(() -> qr.getDrawable() != null);
        qr.performClick();
        assertEquals("图片已保存至相册", Drive.toast());

        merchantStatus(phone, center, "90", "审核中");
        Drive.click(center.get(), R.id.lin_jsk);
        assertEquals("商户审核中", Drive.toast());
        merchantStatus(phone, center, "91", "审核失败");
        Drive.click(center.get(), R.id.lin_jsk);
        assertNotNull(dialogWith("商户审核失败"));
    }

    private static void merchantStatus(String phone, ActivityController<?> center, String type, String shown) throws Exception {
        synchronized (Store.get()) {
            user(phone).merchantType = type;
        }
        center.pause().resume();
        Drive.await(() -> text(center.get(), R.id.tv_auth_state).equals(shown));
    }

    /** The start dialog's upgrade opens the new version's page in the browser; an up-to-date app is told so. */
    @Test
    public void updateOnlyWhenTheServerHasANewerVersion() throws Exception {
        installedVersion("1.0.0");
        String phone = verifiedUser();
        MainActivity main = start(phone);
        assertNull(dialogWith("升级提示"));
        Activity me = tab(main, R.id.line_bottom4);
        Drive.click(me, R.id.lin_sting_more);
        SettingActivity setting = Drive.next(me, SettingActivity.class);
        Drive.click(setting, R.id.rel_appicon);
        AppMessActivity about = Drive.next(setting, AppMessActivity.class);
        Drive.click(about, R.id.lin_update);
        assertEquals("已经是最新版本", Drive.toast());

        installedVersion("0.9.0");
        MainActivity again = Drive.next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        Drive.await(() -> dialogWith("升级提示") != null);
        dialogWith("升级提示").findViewById(R.id.determine).performClick();
        Intent browser = started(again);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/flypay/html/download.html"));
    }

    /**
     * Pages opened with the titles 我的费率 / 信用卡代还 clear the rate red dot and reset the loan type (or close
     * when refused); the UnionPay card page (FkResultActivity) closes on its finish link or the return address only.
     */
    @Test
    public void webContainerHelpersAndCloseLinks() throws Exception {
        String phone = verifiedUser();
        synchronized (Store.get()) {
            user(phone).loanType = "1";
        }
        Activity me = tab(start(phone), R.id.line_bottom4);
        String page = UrlConstants.SERVER_WEB_IP + "/flypay/html/derivative/selfcenter/coupon/my_rate.html";
        web(page, "我的费率");
        Drive.await(() -> user(phone).prompts[0] == 0);

        PreferencesUtils.putString(me, PreferencesUtils.LOANTYPE, "1");
        XYKtActivity loan = web(page, "信用卡代还");
        dialogWith("以下界面将涉及您个人的手机号等隐私权限").findViewById(R.id.determine).performClick();
        assertEquals("修改成功", Drive.toast());
        assertEquals("0", user(phone).loanType);
        assertEquals("0", PreferencesUtils.getString(me, PreferencesUtils.LOANTYPE));
        PreferencesUtils.putString(me, PreferencesUtils.LOANTYPE, "1");
        loan = web(page, "信用卡代还");
        dialogWith("以下界面将涉及您个人的手机号等隐私权限").findViewById(R.id.cancel).performClick();
        assertTrue(loan.isFinishing());

        String openCard = UrlConstants.SERVER_IP + "/openCard";
        assertTrue(http(openCard, null).contains("href=\"finishWeb\""));
        FkResultActivity bind = bindCard(me, openCard);
        WebView view = webView(bind);
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page);    // another page: stays
        assertEquals(page, loaded(bind));
        assertFalse(bind.isFinishing());
        Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, UrlConstants.SERVER_IP + "/finishWeb");
        assertTrue(bind.isFinishing());
        assertEquals(102, Shadows.shadowOf(bind).getResultCode());
        assertEquals("0", Shadows.shadowOf(bind).getResultIntent().getStringExtra("type"));
        FkResultActivity bank = bindCard(me, openCard);
        Shadows.shadowOf(webView(bank)).getWebViewClient().onLoadResource(webView(bank), "http://pay-return.example/back?ok=1");
        assertTrue(bank.isFinishing());
    }

    /** FkCodeActivity's "进行银联绑卡" dialog (pay code without a UnionPay-bound card) opens the card page. */
    private static FkResultActivity bindCard(Activity from, String openCardUrl) {
        AuthUtils.showDialogFk(from, "进行银联绑卡", "您的付款卡未在银联进行相关绑定", openCardUrl);
        dialogWith("您的付款卡未在银联进行相关绑定").findViewById(R.id.determine).performClick();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(from).getNextStartedActivityForResult();
        assertEquals(102, opened.requestCode);
        FkResultActivity bind = Robolectric.buildActivity(FkResultActivity.class, opened.intent).setup().get();
        assertEquals(openCardUrl, loaded(bind));
        return bind;
    }

    // ---------------------------------------------------------------- helpers

    /** The web container as its callers open it, with a page and a title. */
    private static XYKtActivity web(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XYKtActivity.class).putExtra("content", url).putExtra("text", title);
        return Robolectric.buildActivity(XYKtActivity.class, intent).setup().get();
    }

    /** Like Drive.next, keeping the controller to resume the screen when the user comes back to it. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        Drive.await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Logs in; the home tab, the one MainActivity opens on, fetches the user's state. */
    private MainActivity start(String phone) throws Exception {
        MainActivity main = Drive.logIn(phone, PWD);
        Intent intent = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Shadows.shadowOf(main).setCurrentActivity(Robolectric.buildActivity(FuzhuActivityTwo.class, intent).setup().get());
        Drive.await(() -> PreferencesUtils.getString(main, PreferencesUtils.ISAPPTYPE).equals("0"));
        Drive.settle();                                             // the home screen's user info is stored too
        return main;
    }

    private Activity tab(MainActivity main, int id) throws Exception {
        Activity screen = Drive.tab(main, id);
        Drive.settle();
        ShadowToast.reset();
        return screen;
    }

    private static String verifiedUser() {
        String phone = Drive.newPhone();
        Drive.signUp(phone, PWD);
        verify(phone);
        return phone;
    }

    /** The real-name check passed on the server. */
    private static void verify(String phone) {
        synchronized (Store.get()) {
            Store.User u = user(phone);
            u.realName = "张三";
            u.idNo = "11010519491231002X";
            u.authStatus = "1";
        }
    }

    private static Store.Card settlementCard(Store.User u) {
        Store.Card c = Store.get().addCard(u, "6222020200112233445", u.phone);
        c.settlement = true;
        return c;
    }

    private static Store.User user(String phone) {
        synchronized (Store.get()) {
            return Store.get().byPhone(phone);
        }
    }

    /** The version of the app installed on the device. */
    private static void installedVersion(String version) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** The next intent the screen started (share sheet, dialer, browser). */
    private static Intent started(Activity a) throws InterruptedException {
        Drive.await(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    private static Adapter items(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** A showing dialog with this text (the signature warning stays over every screen). */
    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    // ---- the browser: what the web container loaded, the page's GET and form POST

    private static WebView webView(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.mWebContainer)).getChildAt(0);
    }

    private static String title(String html) {
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
        return m.find() ? m.group(1) : "";
    }
}
