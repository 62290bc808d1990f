package com.project.oula.activity.home;

import static com.project.oula.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.view.view.VirtualKeyboardView;
import com.project.oula.Drive;
import com.project.oula.JobTestBase;
import com.project.oula.MainActivity;
import com.project.oula.R;
import com.project.oula.activity.home.jyjl.MessageContentActivity;
import com.project.oula.activity.home.jyjl.SearchActivity;
import com.project.oula.activity.home.jyjl.Setting_Remarks_Activity;
import com.project.oula.activity.home.jyjl.TransactActivity;
import com.project.oula.activity.home.mess.MsgContentActivity;
import com.project.oula.activity.home.mess.MsgListActivity;
import com.project.oula.activity.home.qianbao.WalletActivity;
import com.project.oula.activity.home.qianbao.WithDrawActivity;
import com.project.oula.activity.home.sk.SK_Setting_AmtActivity_new;
import com.project.oula.activity.home.sk.Sk_CodeActivity;
import com.project.oula.activity.home.tixian.MessageListOldActivity;
import com.project.oula.activity.selfcenter.code.MyCodeActivity;
import com.project.oula.activity.selfcenter.next.CouponActivity;
import com.project.oula.activity.selfcenter.next.WithdrSecuritiesActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Transactions, wallet and withdrawal, red packets, withdraw vouchers, messages and my code. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest extends JobTestBase {
    private static final String PWD = "abc13579";
    private static final String PAY_PWD = "135790";

    /** Two payments received; searched by today and UnionPay both stay, by WeChat none; the newer one gets a remark (an empty one is refused first). */
    @Test
    public void viewSearchAndRemarkTransactions() throws Exception {
        String phone = verifiedUser();
        paid(phone, "250.00", "房租");
        paid(phone, "100.00", "");
        Activity home = Drive.tab(Drive.logIn(phone, PWD), R.id.line_bottom2);
        Drive.click(home, R.id.sy_mLine_jyzd2);
        ActivityController<TransactActivity> transact = opened(home, TransactActivity.class);
        ListView list = transact.get().findViewById(R.id.homelistview);
        Drive.await(() -> rows(list).size() == 2);
        assertEquals("¥350.00", text(transact.get(), R.id.mText_transact_today));
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("收款成功 ¥250.00 房租"));

        search(transact.get(), Calendar.getInstance(), Calendar.getInstance(), R.id.mRela_search_yl);
        Drive.await(() -> rows(list).size() == 2);
        list.performItemClick(null, 1, 0);
        MessageContentActivity detail = Drive.next(transact.get(), MessageContentActivity.class);
        assertEquals("收款 +100.00 交易成功 成功 银联在线  1 实时入账", text(detail, R.id.tv4) + " " + text(detail, R.id.tv5) + " "
                + text(detail, R.id.tv3) + " " + text(detail, R.id.mText_finishStatus) + " " + text(detail, R.id.tvtypes) + " " + text(detail, R.id.tvttype));
        assertEquals("添加备注", text(detail, R.id.mTextRemarks));
        Drive.click(detail, R.id.mTextRemarks);
        Setting_Remarks_Activity remark = Drive.next(detail, Setting_Remarks_Activity.class);
        ShadowToast.reset();
        Drive.click(remark, R.id.bt_Determine);
        assertEquals("请输入备注信息", Drive.toast());
        Drive.type(remark, R.id.mEditText_setting_remarks, "午餐");
        Drive.click(remark, R.id.bt_Determine);
        assertEquals("成功", Drive.toast());
        assertTrue(remark.isFinishing());
        transact.pause().resume();
        Drive.await(() -> rows(list).size() == 2 && rows(list).get(0).startsWith("收款成功 ¥100.00 午餐"));

        search(transact.get(), Calendar.getInstance(), Calendar.getInstance(), R.id.mRela_search_wx);
        Drive.await(() -> rows(list).isEmpty());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** The wallet shows the balance a payment left; more than the balance is refused, 50 is withdrawn with the pay password (fee waived by the balance voucher); balance and record change. */
    @Test
    public void withdrawFromTheWallet() throws Exception {
        String phone = verifiedUser();
        paid(phone, "100.00", "");
        Activity me = Drive.tab(Drive.logIn(phone, PWD), R.id.line_bottom4);
        Drive.click(me, R.id.text_tx);
        ActivityController<WalletActivity> wallet = opened(me, WalletActivity.class);
        Drive.await(() -> text(wallet.get(), R.id.tv_wallet_mymoney).equals("99.40"));
        WithDrawActivity withdraw = withdrawScreen(wallet.get());
        Drive.type(withdraw, R.id.et_inputmoney, "120");
        ShadowToast.reset();
        Drive.click(withdraw, R.id.bt_ensure_withdraw);
        assertEquals("提现金额大于余额", Drive.toast());
        Drive.type(withdraw, R.id.et_inputmoney, "50");
        assertEquals("已选择 2.00元 50.0元", text(withdraw, R.id.mText_withdr_type) + " " + text(withdraw, R.id.mText_jianmian)
                + " " + text(withdraw, R.id.tv_fee3));
        Drive.click(withdraw, R.id.bt_ensure_withdraw);
        payPassword(PAY_PWD);
        assertEquals("发起提现成功", Drive.toast());
        assertTrue(withdraw.isFinishing());
        wallet.pause().resume();
        Drive.await(() -> text(wallet.get(), R.id.tv_wallet_mymoney).equals("49.40"));

        WithDrawActivity again = withdrawScreen(wallet.get());
        Drive.click(again, R.id.rightButton);
        MessageListOldActivity records = Drive.next(again, MessageListOldActivity.class);
        ListView list = records.findViewById(R.id.homelistview);
        Drive.await(() -> rows(list).size() == 1);
        list.performItemClick(null, 1, 0);
        MessageContentActivity detail = Drive.next(records, MessageContentActivity.class);
        assertEquals("提现 -50.00", text(detail, R.id.tv4) + " " + text(detail, R.id.tv5));
    }

    /** A friend joined with the user's invite code, so a new-user and a referral red packet show; the referral one is chosen for a collection; 确定 without an amount or under the packet's minimum is refused. */
    @Test
    public void chooseARedPacketForACollection() throws Exception {
        String phone = verifiedUser();
        synchronized (Store.get()) {
            Store.get().register(Drive.newPhone(), Store.md5(PWD), "860000000000001", Store.get().byPhone(phone).merCode);
        }
        Activity me = Drive.tab(Drive.logIn(phone, PWD), R.id.line_bottom4);
        Drive.click(me, R.id.lin_coupon);
        CouponActivity coupons = Drive.next(me, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.mListView_coupon);
        Drive.await(() -> rows(list).size() == 2);
        assertEquals("[5.00元 新人红包 使用, 3.00元 推荐红包 使用]", rows(list).toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.mLin_Use).performClick();
        SK_Setting_AmtActivity_new setting = Drive.next(coupons, SK_Setting_AmtActivity_new.class);
        Drive.await(() -> text(setting, R.id.mText_hbbt).startsWith("推荐红包"));
        ShadowToast.reset();
        Drive.click(setting, R.id.bt_Determine);
        assertEquals("请输入金额！", Drive.toast());
        keyIn(setting, "20");
        Drive.click(setting, R.id.bt_Determine);
        assertEquals("小于最低金额：100.00元", Drive.toast());
        keyIn(setting, "0");
        assertEquals("推荐红包返现：¥1.20元", text(setting, R.id.mText_hbbt));
        Drive.click(setting, R.id.bt_Determine);
        Sk_CodeActivity code = Drive.next(setting, Sk_CodeActivity.class);
        Drive.await(() -> text(code, R.id.mText_coupon).equals("推荐红包"));
    }

    /** The trade voucher (2 left) and the balance voucher (not for collections) show; the trade voucher is chosen for a collection under the minimum (refused), then 50; its payment returns 1.00 and leaves 1. */
    @Test
    public void chooseAWithdrawVoucherForACollection() throws Exception {
        String phone = verifiedUser();
        Activity me = Drive.tab(Drive.logIn(phone, PWD), R.id.line_bottom4);
        Drive.click(me, R.id.lin_withdrsecurities);
        WithdrSecuritiesActivity vouchers = Drive.next(me, WithdrSecuritiesActivity.class);
        ListView list = vouchers.findViewById(R.id.mListView_withdr);
        Drive.await(() -> rows(list).size() == 2);
        assertEquals("[-1.00元 交易提现券 2张 每笔交易成功返现1元 使用, -2.00元 余额提现券 1张 余额提现时免提现费2元]", rows(list).toString());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.mLin_Use).getVisibility());
        list.getAdapter().getView(0, null, list).findViewById(R.id.mLin_Use).performClick();
        SK_Setting_AmtActivity_new setting = Drive.next(vouchers, SK_Setting_AmtActivity_new.class);
        Drive.await(() -> text(setting, R.id.mText_jybt).equals("返现1元"));
        keyIn(setting, "5");
        ShadowToast.reset();
        Drive.click(setting, R.id.bt_Determine);
        assertEquals("小于最低金额：10.00元", Drive.toast());
        keyIn(setting, "0");
        Drive.click(setting, R.id.bt_Determine);
        Sk_CodeActivity code = Drive.next(setting, Sk_CodeActivity.class);
        Drive.await(() -> openCode(phone) != null);
        pay(openCode(phone));
        synchronized (Store.get()) {
            assertEquals("50.70", Store.get().byPhone(phone).avlAmt.toPlainString()); // 50.00 - 0.30 费 + 1.00 返现
        }
        Drive.click(me, R.id.lin_withdrsecurities);
        WithdrSecuritiesActivity after = Drive.next(me, WithdrSecuritiesActivity.class);
        ListView left = after.findViewById(R.id.mListView_withdr);
        Drive.await(() -> rows(left).size() == 2 && rows(left).get(0).contains("1张"));
    }

    /**
     * Nothing in the code starts MsgListActivity, so it is opened by intent; my collection code opens from
     * the me tab. Notices show the welcome, account messages the two payments; one
     * opens in MsgContentActivity; asking for more says 暂无数据; my collection code is drawn and saved.
     */
    @Test
    public void readMessagesAndMyCode() throws Exception {
        String phone = verifiedUser();
        paid(phone, "100.00", "");
        paid(phone, "120.00", "");
        MainActivity main = Drive.logIn(phone, PWD);
        MsgListActivity messages = Robolectric.buildActivity(MsgListActivity.class, new Intent(main, MsgListActivity.class)).setup().get();
        ListView list = messages.findViewById(R.id.list_msg);
        Drive.await(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("佣金消息 欢迎使用"));
        Drive.click(messages, R.id.tv_title2);
        Drive.await(() -> rows(list).size() == 2);
        list.performItemClick(null, 1, 0);
        MsgContentActivity content = Drive.next(messages, MsgContentActivity.class);
        assertEquals("收款成功 收款120.00元已到账，到账金额119.28元", text(content, R.id.tv_msgtitle) + " " + text(content, R.id.tv_msgcontent));
        assertTrue(text(content, R.id.tv_msgdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ShadowToast.reset();
        footer(list).performClick();
        assertEquals("暂无数据", Drive.toast());

        Activity me = Drive.tab(main, R.id.line_bottom4);
        Drive.click(me, R.id.lin_code);
        MyCodeActivity myCode = Drive.next(me, MyCodeActivity.class);
        ImageView qr = myCode.findViewById(R.id.ivewm);
        Drive.await(() -> qr.getDrawable() instanceof BitmapDrawable);
        Drive.click(myCode, R.id.tvssave);
        assertEquals("保存成功", Drive.toast());
    }

    // ---- 规则：列表筛选与分页 ----

    /**
     * The transaction list pages by 10 and says 暂无数据 past the end; the filter screen picks by direction, status
     * and days (a range over a month's end is fine), and refuses more than 30 days or an end before the start.
     */
    @Test
    public void transactionListFiltersAndPages() throws Exception {
        String phone = verifiedUser();
        for (int i = 1; i <= 11; i++) {
            paid(phone, (10 + i) + ".00", "");
        }
        String friend = verifiedUser();
        synchronized (Store.get()) {
            Store.User me = Store.get().byPhone(phone);
            Store.SkCode code = code(friend, "30.00");
            assertNull(Store.get().pay(code, me, me.settlementCard(), "500"));
        }
        Activity home = Drive.tab(Drive.logIn(phone, PWD), R.id.line_bottom2);
        Drive.click(home, R.id.sy_mLine_jyzd2);
        TransactActivity transact = Drive.next(home, TransactActivity.class);
        ListView list = transact.findViewById(R.id.homelistview);
        Drive.await(() -> rows(list).size() == 10);
        Drive.settle();                                             // onResume's second first page is in too
        assertTrue(rows(list).get(0).startsWith("付款成功 - ¥30.00"));
        footer(list).performClick();
        Drive.await(() -> rows(list).size() == 12);
        ShadowToast.reset();
        footer(list).performClick();
        assertEquals("暂无数据", Drive.toast());
        assertEquals(12, rows(list).size());

        Calendar today = Calendar.getInstance();
        search(transact, today, today, R.id.mRela_search_sfType_F);
        Drive.await(() -> rows(list).size() == 1);
        search(transact, today, today, R.id.mRela_search_sk_F);
        Drive.await(() -> rows(list).isEmpty());
        search(transact, day(1, 1, 25), day(1, 2, 5));
        Drive.await(() -> rows(list).isEmpty());
        search(transact, today, today);
        Drive.await(() -> rows(list).size() == 10);

        SearchActivity tooLong = searchScreen(transact, day(1, 1, 1), day(1, 2, 5));
        ShadowToast.reset();
        Drive.click(tooLong, R.id.mRela_search_confirm);
        assertEquals("查询时间超过一个月，请重新选择！", Drive.toast());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SearchActivity backwards = searchScreen(transact, today, yesterday);
        assertEquals("结束时间不得小于开始时间", Drive.toast());
        assertEquals(text(backwards, R.id.mText_search_start_date), text(backwards, R.id.mText_search_end_date));
    }

    // ---- 规则：提现金额、手续费与提现券、余额不为负 ----

    /**
     * Withdrawal: under the minimum is refused on the screen; a wrong pay password is refused by the server; the
     * balance voucher is used once, after it the fee comes off the amount; a screen with a stale balance asking for
     * more than is left is refused by the server, and the balance never goes below zero.
     */
    @Test
    public void withdrawalMinimumFeeVoucherAndBalance() throws Exception {
        String phone = verifiedUser();
        paid(phone, "100.00", "");
        Activity me = Drive.tab(Drive.logIn(phone, PWD), R.id.line_bottom4);
        Drive.click(me, R.id.text_tx);
        WalletActivity wallet = Drive.next(me, WalletActivity.class);
        Drive.await(() -> text(wallet, R.id.tv_wallet_mymoney).equals("99.40"));
        WithDrawActivity first = withdrawScreen(wallet);
        WithDrawActivity stale = withdrawScreen(wallet);

        Drive.type(first, R.id.et_inputmoney, "5");
        ShadowToast.reset();
        Drive.click(first, R.id.bt_ensure_withdraw);
        assertEquals("提现金额不能为小于10.00元", Drive.toast());
        Drive.type(first, R.id.et_inputmoney, "60");
        Drive.click(first, R.id.bt_ensure_withdraw);
        payPassword("000000");
        assertEquals("支付密码错误", Drive.toast());
        assertEquals("99.40", balance(phone));
        pad().getContentView().findViewById(R.id.leftButton).performClick();
        Drive.click(first, R.id.bt_ensure_withdraw);
        payPassword(PAY_PWD);
        assertEquals("发起提现成功", Drive.toast());
        assertEquals("39.40", balance(phone));

        WithDrawActivity after = withdrawScreen(wallet);
        assertEquals("无此优惠券", text(after, R.id.mText_withdr_type));
        Drive.type(after, R.id.et_inputmoney, "30");
        assertEquals("未选择 0.00元 28.0元", text(after, R.id.mText_withdr_type) + " " + text(after, R.id.mText_jianmian)
                + " " + text(after, R.id.tv_fee3));

        Drive.type(stale, R.id.et_inputmoney, "60");
        Drive.click(stale, R.id.bt_ensure_withdraw);
        payPassword(PAY_PWD);
        assertEquals("余额不足", Drive.toast());
        assertEquals("39.40", balance(phone));
    }

    // ---- 帮手 ----

    /** A user who passed the real-name and face checks, bound a settlement card and set a pay password (the jobs before these). */
    private static String verifiedUser() {
        String phone = Drive.newPhone();
        Drive.signUp(phone, PWD);
        synchronized (Store.get()) {
            Store.User u = Store.get().byPhone(phone);
            u.realName = "王小明";
            u.idNo = "11010119900307001X";
            u.authStatus = "1";
            u.liveTest = "1";
            u.payPwd = Store.md5(PAY_PWD);
            Store.get().addCard(u, "622202" + Store.get().digits(13), phone).settlement = true;
        }
        return phone;
    }

    /** A collection code of this user with the amount set. */
    private static Store.SkCode code(String phone, String money) {
        Store.SkCode c = new Store.SkCode();
        c.code = "SK" + Store.get().next();
        c.payee = Store.get().byPhone(phone).merId;
        c.money = Store.money(money);
        c.status = "SET";
        Store.get().codes.put(c.code, c);
        return c;
    }

    /** The user's collection code that is still open (the one the app just made). */
    private static Store.SkCode openCode(String phone) {
        synchronized (Store.get()) {
            for (Store.SkCode c : Store.get().codes.values()) {
                if (c.payee.equals(Store.get().byPhone(phone).merId) && c.status.equals("SET")) {
                    return c;
                }
            }
            return null;
        }
    }

    /** Another user pays the user's collection code with a bank card, as the online-pay page does. */
    private static void paid(String phone, String money, String reason) {
        synchronized (Store.get()) {
            Store.SkCode c = code(phone, money);
            c.reason = reason;
            pay(c);
        }
    }

    private static void pay(Store.SkCode code) {
        synchronized (Store.get()) {
            Store.User payer = Store.get().byPhone(verifiedUser());
            assertNull(Store.get().pay(code, payer, payer.settlementCard(), "500"));
        }
    }

    private static String balance(String phone) {
        synchronized (Store.get()) {
            return Store.get().byPhone(phone).avlAmt.toPlainString();
        }
    }

    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> cls) throws InterruptedException {
        Drive.await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static WithDrawActivity withdrawScreen(Activity wallet) throws InterruptedException {
        Drive.click(wallet, R.id.bt_withdraw);
        WithDrawActivity withdraw = Drive.next(wallet, WithDrawActivity.class);
        Drive.await(() -> text(withdraw, R.id.TextView).equals("单笔最低提现金额：10.00元"));
        return withdraw;
    }

    /** Types the pay password on the pad of the popup that is showing. */
    private static void payPassword(String pwd) {
        ShadowToast.reset();
        press((VirtualKeyboardView) pad().getContentView().findViewById(R.id.evtevia_pwd_keyboard), pwd);
    }

    private static PopupWindow pad() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Keys an amount in on the collection screen's number pad. */
    private static void keyIn(Activity activity, String digits) {
        press((VirtualKeyboardView) activity.findViewById(R.id.virtualKeyboardView), digits);
    }

    private static void press(VirtualKeyboardView keyboard, String keys) {
        AdapterView<?> grid = keyboard.getGridView();
        for (char k : keys.toCharArray()) {
            for (int i = 0; i < keyboard.getValueList().size(); i++) {
                if (keyboard.getValueList().get(i).get("name").equals(String.valueOf(k))) {
                    grid.performItemClick(null, i, i);
                    break;
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Searches on the filter screen: from the first day 00:00 to the last 23:59, with the choices clicked; the list gets the result. */
    private static void search(Activity transact, Calendar from, Calendar to, int... choices) throws InterruptedException {
        SearchActivity search = searchScreen(transact, from, to);
        Drive.click(search, R.id.mLin_search_end_time);
        Dialog time = ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.evtevia_picker_1)).setValue(23);
        ((NumberPicker) time.findViewById(R.id.evtevia_picker_2)).setValue(59);
        time.findViewById(R.id.evtevia_picker_ok).performClick();
        for (int choice : choices) {
            Drive.click(search, choice);
        }
        Drive.click(search, R.id.mRela_search_confirm);
        assertTrue(search.isFinishing());
        Shadows.shadowOf(transact).receiveResult(search.getIntent(), Shadows.shadowOf(search).getResultCode(),
                Shadows.shadowOf(search).getResultIntent());
    }

    private static SearchActivity searchScreen(Activity transact, Calendar from, Calendar to) throws InterruptedException {
        Drive.click(transact, R.id.mLin_transact_sx);
        SearchActivity search = Drive.next(transact, SearchActivity.class);
        // 重置 first: a start after the last search's end is refused, as an end before its start is
        Drive.click(search, R.id.mRela_search_clear);
        pick(search, R.id.mLin_search_start_date, from);
        pick(search, R.id.mLin_search_end_date, to);
        return search;
    }

    private static Calendar day(int yearsAgo, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR) - yearsAgo, month - 1, day);
        return c;
    }

    /** Picks a day on the wheel date picker that the field opens. */
    private static void pick(Activity activity, int field, Calendar day) {
        Drive.click(activity, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.evtevia_picker_1)).setValue(day.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.evtevia_picker_2)).setValue(day.get(Calendar.MONTH) + 1);
        ((NumberPicker) picker.findViewById(R.id.evtevia_picker_3)).setValue(day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.evtevia_picker_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The visible texts of each item of a list (headers and footers left out). */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (list.getVisibility() != View.VISIBLE || adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                rows.add(texts(adapter.getView(i, null, list)).trim());
            }
        }
        return rows;
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            return t.length() > 0 ? t + " " : "";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
