// 替身：oula 应用的后台（flypayfx 服务端）拿不到，这是它的网页：银联在线支付页、H5 设置页（表单提交改变状态）和静态说明页。
package server;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store.Card;
import server.Store.SkCode;
import server.Store.User;

/** 纯 HTML 页面，表单直接提交给服务器，不用脚本（支付完成后跳到 payFinish 除外）。 */
class Pages {
    // SERVER_IP 下的网页（其余 SERVER_IP 路径是加密接口）
    static final List<String> MOBILE = Arrays.asList("onlinePay", "payFinish", "finishWeb", "openCard", "sxyOrder");

    // 会改变状态的 H5 页面：路径 → {标题, 提交动作, 字段名:标签...}
    private static final Map<String, String[]> FORMS = new HashMap<>();
    // 说明页的标题
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        String[] bell = {"推送设置", "speechType", "speechType:收款语音播报（1 开，0 关）"};
        FORMS.put("derivative/smrz/auto/auto", new String[]{"实名认证（自动审核）", "realName", "realName:姓名", "idNo:身份证号"});
        FORMS.put("derivative/smrz/ren/ren2", new String[]{"实名认证（人工审核）", "realNameManual", "realName:姓名", "idNo:身份证号"});
        FORMS.put("merchants/smrz/bank/bank", new String[]{"绑定结算卡", "settlementCard", "cardNo:储蓄卡号", "reservedPhone:银行预留手机号"});
        FORMS.put("merchants/smrz/license/license", new String[]{"开通商户", "license", "merchantName:商户名称"});
        FORMS.put("merchants/smrz/fastlicense/fastlicense", new String[]{"开通小额商户", "fastlicense", "merchantName:商户名称"});
        FORMS.put("derivative/selfcenter/business/business", new String[]{"开通商户", "business", "merchantName:商户名称"});
        FORMS.put("derivative/selfcenter/cancel_app/cancel_app", new String[]{"申请注销账户", "cancel", "loginPwd:登录密码"});
        FORMS.put("derivative/selfcenter/setting/SettingSelect_bill", new String[]{"账单设置", "isShowTran", "isShowTran:交易前展示账单（1 是，0 否）"});
        FORMS.put("derivative/selfcenter/setting/SettingBell", bell);
        FORMS.put("merchants/selfcenter/setting/SettingBell", bell);
        FORMS.put("derivative/selfcenter/credit_rating/creditRating", new String[]{"开通宝贝信用", "creditRating"});
        FORMS.put("derivative/selfcenter/setting/SettingSecret", new String[]{"安全隐私设置", "secretType", "secretType:新设备登录验证（0 短信，1 人脸）"});
        String[] t = {"agreement_ol", "用户协议", "privacy_ol", "隐私保护说明", "agreement_nick", "昵称和头像获取方式协议",
                "explain", "转账说明", "authInfo", "审核信息", "bankInfo", "银行信息", "instructions", "银行限额表",
                "quartet", "联名卡详情", "member", "用户账号详情", "quotaexplain", "额度说明", "contractrate", "结算费率说明",
                "merchantuser", "商户及联系人信息", "SettingReal", "实名认证", "mandatory_photos", "必传照片",
                "idPicture", "身份证照片", "creditRating", "信用评级", "creditRatingShow", "信用评级", "SettingPrivacy", "隐私说明",
                "SettingSelect_bill_info_law", "账单说明", "administrator", "管理员管理", "suggest", "建议反馈",
                "standby", "备用手机号", "coupon_info", "优惠券使用说明", "coupon_info_law", "提现券使用说明", "my_rate", "我的优惠券",
                "withdr_info", "提现说明", "withdr_info_law", "提现券说明", "minTran_law", "转账次数说明", "amt_info", "提现",
                "jf_shop", "积分商城", "jf_shop_law", "积分优惠券说明", "cancel_info", "注销账户说明", "tranbill", "交易账单",
                "phoneActivat", "手机号码激活", "payResult", "支付结果", "register", "注册", "pay", "收款码", "download", "下载新版本"};
        for (int i = 0; i < t.length; i += 2) TITLES.put(t[i], t[i + 1]);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String hidden(Map<String, String> p) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            b.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
        }
        return b.toString();
    }

    /** 页面内容；不认识的路径返回 null。调用方已锁住 Store.get()。 */
    static String page(String path, String method, Map<String, String> p, String base) {
        Store st = Store.get();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith(OulaServer.API)) {
            switch (name) {
                case "onlinePay":
                    return onlinePay(method.equals("POST"), p);
                case "payFinish":
                    return html("支付成功", "<p>订单号：" + esc(p.get("orderId")) + "</p>");
                case "openCard":
                    return html("银联绑卡", "<p>请在银行卡列表中添加银行卡后再使用付款码。</p><a href=\"finishWeb\">完成</a>");
                case "sxyOrder": {
                    for (Store.WalletOrder w : st.walletOrders.values()) {
                        if (w.orderNumber.equals(p.get("orderNumber"))) {
                            String s = w.status.equals("SUCCESS") ? "支付成功" : w.status.equals("FAIL") ? "支付失败" : "处理中";
                            return html("支付结果查询", "<p>订单 " + esc(w.orderNumber) + "：" + s + "</p>");
                        }
                    }
                    return html("支付结果查询", "<p>订单不存在</p>");
                }
                default:
                    return html("完成", "");
            }
        }
        if (path.startsWith("/flypay/api/")) return html("提交结果", "<p>" + esc(act(name, p)) + "</p>");
        if (!path.endsWith(".html")) return null;
        String key = path.substring(0, path.length() - 5).replaceFirst("^/flypay/html/", "");
        String[] f = FORMS.get(key);
        if (f == null) {
            String title = TITLES.getOrDefault(name.substring(0, name.length() - 5), name);
            return html(title, "<p>" + esc(title) + "</p>");
        }
        User u = st.byToken(p.get("token"));
        StringBuilder b = new StringBuilder("<form method=\"post\" action=\"/flypay/api/" + f[1] + "\">");
        b.append("<input type=\"hidden\" name=\"token\" value=\"").append(esc(p.get("token"))).append("\">");
        for (int i = 2; i < f.length; i++) {
            String[] nl = f[i].split(":", 2);
            b.append("<p><label>").append(esc(nl[1])).append("<input name=\"").append(nl[0]).append("\" value=\"")
                    .append(esc(u == null ? "" : current(u, nl[0]))).append("\"></label></p>");
        }
        return html(f[0], b.append("<button type=\"submit\">提交</button></form>").toString());
    }

    private static String current(User u, String field) {
        switch (field) {
            case "isShowTran":
                return u.isShowTran;
            case "speechType":
                return u.speechType;
            case "secretType":
                return u.secretType;
            case "realName":
                return u.realName;
            case "merchantName":
                return u.merchantName;
            default:
                return "";
        }
    }

    /** H5 表单提交：按 token 找用户，改变状态，返回结果说明。 */
    static String act(String action, Map<String, String> p) {
        Store st = Store.get();
        User u = st.byToken(p.get("token"));
        if (u == null) return "登录已失效，请重新登录";
        String v = p.getOrDefault(action, "").trim();
        switch (action) {
            case "realName":
            case "realNameManual": {
                if (u.authStatus.equals("1")) return "已通过实名认证";
                u.realName = p.getOrDefault("realName", "").trim();
                u.idNo = p.getOrDefault("idNo", "").trim().toUpperCase();
                StringBuilder err = new StringBuilder();
                if (u.realName.length() < 2) err.append("#姓名不正确");
                if (!idValid(u.idNo)) err.append("#身份证号码校验失败");
                u.authError = err.length() > 0 ? err.substring(1) : "";
                u.authStatus = err.length() > 0 ? "0" : action.equals("realName") ? "1" : "2";
                return u.authStatus.equals("0") ? "认证失败：" + u.authError.replace('#', '，')
                        : u.authStatus.equals("1") ? "认证成功" : "已提交人工审核";
            }
            case "settlementCard": {
                String cardNo = p.getOrDefault("cardNo", "").trim(), phone = p.getOrDefault("reservedPhone", "").trim();
                String[] b = Store.bin(cardNo);
                if (b == null || !b[3].equals("J")) return "结算卡须为支持的储蓄卡";
                if (!phone.matches("1\\d{10}")) return "预留手机号不正确";
                Card c = u.cardByNo(cardNo);
                if (c == null) c = st.addCard(u, cardNo, phone);
                for (Card x : u.cards) x.settlement = x == c;
                return "结算卡绑定成功";
            }
            case "license":
            case "fastlicense":
            case "business": {
                String name = p.getOrDefault("merchantName", "").trim();
                if (!u.authStatus.equals("1")) return "请先完成实名认证";
                if (name.isEmpty()) return "请填写商户名称";
                u.merchantName = name;
                u.merchantType = action.equals("license") ? "1" : action.equals("fastlicense") ? "50" : "10";
                return "商户开通成功";
            }
            case "creditRating":
                if (!u.authStatus.equals("1")) return "请先完成实名认证";
                u.creditRating = "1";
                return "宝贝信用开通成功";
            case "cancel":
                if (!Store.md5(p.getOrDefault("loginPwd", "")).equalsIgnoreCase(u.loginPwd)) return "登录密码错误";
                u.cancelled = true;
                u.token = "";
                return "账户已注销";
            case "isShowTran":
            case "speechType":
            case "secretType":
                if (!v.equals("0") && !v.equals("1")) return "请填写 0 或 1";
                if (action.equals("isShowTran")) u.isShowTran = v;
                else if (action.equals("speechType")) u.speechType = v;
                else u.secretType = v;
                return "设置成功";
            default:
                return "未知操作";
        }
    }

    /** 18 位身份证号：前 17 位数字，末位按 GB 11643 校验。 */
    static boolean idValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** 银联在线支付页：GET 展示订单并确认，POST 完成支付后跳到 payFinish（客户端据此打开支付成功页）。 */
    private static String onlinePay(boolean confirm, Map<String, String> p) {
        Store st = Store.get();
        SkCode c = st.codes.get(p.get("content"));
        User payer = st.users.get(p.get("merIdPay"));
        Card card = payer == null ? null : payer.card(p.get("cardIdPay"));
        if (c == null || !c.open() || c.money == null) return html("支付失败", "<p>收款码已失效或未填写金额</p>");
        if (card == null) return html("支付失败", "<p>付款卡信息有误</p>");
        if (!confirm) {
            User payee = st.users.get(c.payee);
            String to = payee.realName.isEmpty() ? payee.phone.substring(7) : payee.realName;
            return html("银联在线支付", "<p>收款方：" + esc(to) + "</p><p>金额：" + c.money.toPlainString() + " 元</p><p>付款卡："
                    + esc(card.bankName) + " 尾号 " + card.cardNo.substring(card.cardNo.length() - 4) + "</p>"
                    + "<form method=\"post\" action=\"onlinePay\">" + hidden(p) + "<button type=\"submit\">确认支付</button></form>");
        }
        String err = st.pay(c, payer, card, "500");
        if (err != null) return html("支付失败", "<p>" + esc(err) + "</p>");
        String next = "payFinish?orderId=" + c.orderId;
        return html("支付成功", "<p><a href=\"" + next + "\">完成</a></p><script>location.href='" + next + "';</script>");
    }
}
