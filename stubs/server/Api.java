// 替身：oula 应用的后台（flypayfx 服务端）拿不到，这是 UrlConstants 各接口的处理，按请求与内存状态计算应答。
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Store.Card;
import server.Store.Coupon;
import server.Store.Msg;
import server.Store.Order;
import server.Store.SkCode;
import server.Store.User;

/** 接口处理。调用方已锁住 Store.get()；应答的每个值都是字符串（列表是字符串值的对象数组）。 */
class Api {
    // 不需要登录的接口；其余接口按请求头 token 找用户，找不到回 008
    private static final List<String> PUBLIC = Arrays.asList("mobileExistVerify", "sendSms", "register", "login",
            "loginVerifySms", "verifyPhone", "loginVerify", "baiduFaceVerifyType", "appVersion", "displaySwitch",
            "textList", "bannerInfoData", "forgetPwd");
    static final String LATEST_VERSION = "1.0.0";
    private static final String[] FACE_ACTIONS = {"Eye", "Mouth", "HeadUp", "HeadDown", "HeadLeft", "HeadRight"};

    private final Store st = Store.get();
    private final Map<String, String> p;
    private final List<byte[]> files;
    private final String base;
    private User u;

    private Api(Map<String, String> p, List<byte[]> files, String base) {
        this.p = p;
        this.files = files;
        this.base = base;
    }

    /** 处理一个接口；未知接口返回 null。base 是服务器地址（http://host:port），用于拼绝对地址。 */
    static Map<String, Object> handle(String name, Map<String, String> p, List<byte[]> files, String token, String base) {
        Api a = new Api(p, files, base);
        a.u = Store.get().byToken(token);
        if (!PUBLIC.contains(name) && a.u == null) return fail("008", "登录已失效，请重新登录");
        return a.call(name);
    }

    private String s(String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("respCode", "000");
        m.put("respDesc", "成功");
        return m;
    }

    /** 拒绝。postToken 对 001 不提示：界面自己不提示的拒绝用 002，让用户看到原因。 */
    static Map<String, Object> fail(String code, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("respCode", code);
        m.put("respDesc", desc);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = ok();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(BigDecimal m) {
        return m.setScale(2).toPlainString();
    }

    private static String mask(String cardNo) {
        return cardNo.length() < 8 ? cardNo : cardNo.substring(0, 4) + "********" + cardNo.substring(cardNo.length() - 4);
    }

    private Map<String, Object> call(String name) {
        switch (name) {
            // ---- 账户 ----
            case "mobileExistVerify":
                return ok("isExist", st.byPhone(s("loginName")) != null ? "Y" : "N");
            case "sendSms":
                if (!s("phone").matches("1\\d{10}")) return fail("001", "手机号格式不正确");
                // 20 是找回登录密码，手机号须已注册；其余（注册）须未注册
                if (s("smsType").equals("20") != (st.byPhone(s("phone")) != null)) {
                    return fail("001", s("smsType").equals("20") ? "用户不存在" : "手机号已注册");
                }
                return sms(s("phone"), s("smsType"));
            case "register":
                return register();
            case "login":
                return login();
            case "loginVerifySms":
                if (st.byPhone(s("phone")) == null) return fail("001", "用户不存在");
                return sms(s("phone"), s("smsType"));
            case "verifyPhone": {
                User v = st.byPhone(s("phone"));
                if (v == null || !st.checkSms(s("msgCode"), s("phone"), s("smsCode"))) return fail("001", "验证码错误");
                v.devices.add(s("IMEI"));
                return ok();
            }
            case "loginVerify": {
                User v = st.byPhone(s("phone"));
                if (v == null || v.face.isEmpty()) return fail("1003", "未进行人脸注册，请使用短信验证");
                if (!sameFace(v.face, files)) return fail("1004", "人脸比对不一致");
                v.devices.add(s("IMEI"));
                return loggedIn(v);
            }
            case "forgetPwd": {
                User v = st.byPhone(s("loginName"));
                if (v == null || !st.checkSms(s("msgCode"), s("loginName"), s("smsCode"))) return fail("001", "验证码错误");
                if (s("newPwd").isEmpty()) return fail("001", "新密码不能为空");
                v.loginPwd = s("newPwd");
                return ok();
            }
            case "updateLoginPwd":
                if (!pwdMatches(s("oldPwd"), u.loginPwd)) return fail("002", "原密码错误");
                if (s("newPwd").isEmpty()) return fail("002", "新密码不能为空");
                u.loginPwd = s("newPwd");
                return ok();
            case "userInfo":
                return userInfo();
            case "setRoleType":
                if (s("roleType").equals("1") && u.merchantType.equals("0")) return fail("005", "未开通商户");
                u.roleType = s("roleType").equals("1") ? "1" : "0";
                return ok("roleType", u.roleType);
            case "setNickName":
                if (s("nickName").isEmpty()) return fail("002", "昵称不能为空");
                u.nickName = s("nickName");
                return ok("nickName", u.nickName);
            case "uploadFaceImg": {
                if (files.isEmpty()) return fail("001", "请上传头像");
                String path = "avatar/" + u.merId + "_" + st.next() + ".jpg";
                st.images.put(path, files.get(0));
                u.iconPath = path;
                return ok("iconPath", path);
            }
            case "queryAuthFailureReason":
                return ok("errorContent", u.authError, "idNo", u.idNo, "nickName", u.nickName,
                        "authenticationStatus", u.authStatus);
            case "setLoanType":
                u.loanType = s("loanType");
                return ok("loanType", u.loanType);
            case "setPrompt": {
                int t = s("promptType").matches("[0-3]") ? Integer.parseInt(s("promptType")) : -1;
                if (t < 0) return fail("002", "提示类型错误");
                u.prompts[t] = 0;
                return ok();
            }
            case "appVersion": {
                boolean old = !s("versionId").isEmpty() && compareVersion(s("versionId"), LATEST_VERSION) < 0;
                return ok("isUpdate", old ? "Y" : "N", "isForce", "0", "updateContent", "新版本 " + LATEST_VERSION,
                        "appUrl", base + "/flypay/html/download.html");
            }
            // ---- 人脸 ----
            case "baiduFaceVerifyType": {
                if (u != null && u.face.isEmpty()) return fail("1003", "未进行人脸注册");
                String a = FACE_ACTIONS[st.random.nextInt(6)], b = FACE_ACTIONS[st.random.nextInt(6)];
                String type = a.equals(b) ? a : a + "&" + b;
                if (u != null) u.faceType = type;
                return ok("FaceType", type, "baiduTime", "5");
            }
            case "baiduFaceVerifyTwo":
                if (u.face.isEmpty()) return fail("1003", "未进行人脸注册");
                if (files.isEmpty()) return fail("1001", "未采集到人脸，请重新采集");
                if (!sameFace(u.face, files)) {
                    return ++u.faceFails >= 3 ? fail("1005", "人脸比对不一致，可改用密码") : fail("1004", "人脸比对不一致，请重试");
                }
                u.faceFails = 0;
                return ok();
            case "baiduFaceRegister":
            case "baiduFaceRegisterUpdate":
                if (name.equals("baiduFaceRegisterUpdate") && u.face.isEmpty()) return fail("001", "尚未注册人脸");
                if (files.isEmpty()) return fail("001", "未采集到人脸");
                u.face.clear();
                u.face.addAll(files);
                u.liveTest = "1";
                u.faceFails = 0;
                u.faceTime = LocalDateTime.now().format(Store.TIME).substring(0, 8);
                return ok();
            case "queryBaiduUpType":
                return u.face.isEmpty() ? ok("baiduUpType", "2") : ok("baiduUpType", "1", "upTime", u.faceTime);
            // ---- 银行卡、密码 ----
            case "bindCardList":
                return cardList();
            case "validateBankCode": {
                String[] b = Store.bin(s("bankCode"));
                if (b == null) return fail("002", "暂不支持该银行卡");
                if (u.cardByNo(s("bankCode")) != null) return fail("002", "该卡已绑定");
                return ok("bankId", b[1], "bankName", b[2], "cardType", b[3], "isCode", "1");
            }
            case "sendBankSms":
                if (!s("phone").matches("1\\d{10}")) return fail("002", "手机号格式不正确");
                return sms(s("phone"), s("smsType"));
            case "addBankCard":
            case "updateCard":
                return addCard(name.equals("updateCard"));
            case "updateSltBankCard": {
                Card c = u.card(s("cardId"));
                if (c == null || !c.cardType.equals("J")) return fail("002", "只有储蓄卡才能设置成结算卡");
                for (Card x : u.cards) x.settlement = x == c;
                return ok();
            }
            case "deleteBankCard": {
                Card c = u.card(s("cardId"));
                if (c == null) return fail("002", "银行卡不存在");
                if (c.settlement) return fail("002", "结算卡不能删除");
                u.cards.remove(c);
                return ok();
            }
            case "verifyPassword":
                if (u.payPwd == null) return fail("002", "请先设置支付密码");
                return s("transPwd").equalsIgnoreCase(u.payPwd) ? ok() : fail("002", "支付密码错误");
            case "addPayPwd":
                if (s("newPwd").isEmpty()) return fail("001", "支付密码不能为空");
                u.payPwd = s("newPwd");
                return ok();
            case "modifySms":
                if (!s("loginName").equals(u.phone)) return fail("002", "手机号与账户不符");
                return sms(u.phone, s("smsType"));
            // ---- 收款码 ----
            case "createCollectionCode":
                return createCode();
            case "validationTwo": {
                SkCode c = st.codes.get(s("codeInformation"));
                if (c == null || !c.open()) return fail("001", "二维码已失效");
                User payee = st.users.get(c.payee);
                Map<String, Object> m = ok("reason", c.reason, "realName", payee.realName, "iconPath", payee.iconPath,
                        "MinTran", c.minTran, "feeType", c.feeType, "sameMin", str(Store.SAME_MIN), "MinTranAmtmin", str(Store.MIN_TRAN_MIN));
                if (c.money != null) m.put("money", str(c.money));
                return m;
            }
            case "addMoneyCollection":
                return addMoney();
            case "checkReceiveUserInfo": {
                SkCode c = st.codes.get(s("codeInformation"));
                if (c == null || !c.open()) return fail("001", "二维码已失效");
                User payee = st.users.get(c.payee);
                boolean named = !s("Username").isEmpty() && payee.realName.startsWith(s("Username"));
                if (!named || !payee.phone.endsWith(s("Mobile")) || s("Mobile").length() != 4) {
                    return fail("001", "收款人信息不符");
                }
                return ok();
            }
            case "cancelCollection": {
                SkCode c = st.codes.get(s("codeInformation"));
                if (c == null) return fail("001", "收款码不存在");
                if (!c.open()) return fail("001", c.status.equals("PAID") ? "订单已支付" : "收款已取消");
                c.status = "CANCELLED";
                return ok();
            }
            case "showTran": {
                Card c = u.card(s("cardId"));
                SkCode code = st.codes.get(s("content"));
                if (c == null || code == null || !code.open()) return fail("002", "交易信息有误");
                User payee = st.users.get(code.payee);
                Card settle = payee.settlementCard();
                String same = settle != null && settle.bankId.equals(c.bankId) ? "1" : "0";
                return ok("isSame", same, "isTran", "1", "isShowTranType", "1", "isPhotos", "0", "isMandatory", "0");
            }
            case "sxyPreOrder": {
                SkCode c = st.codes.get(s("content"));
                if (c == null || !c.open() || c.money == null) return fail("001", "收款码已失效或未填写金额");
                Store.WalletOrder w = new Store.WalletOrder();
                w.paymentToken = st.newToken();
                w.orderNumber = "SXY" + st.next();
                w.code = c.code;
                w.payer = u.merId;
                st.walletOrders.put(w.paymentToken, w);
                return ok("paymentToken", w.paymentToken, "walletId", "W" + u.merId, "userId", c.payee,
                        "code", "ONLINEPAY", "orderNumber", w.orderNumber);
            }
            case "searchRebateMerInfo":
                return ok("tgCodeNo", base + "/flypay/html/register.html?inviteCode=" + u.merCode,
                        "Sharecontent", "注册即送新人红包，扫码收款秒到账", "Sharetitle", "邀请您使用欧拉收款",
                        "merName", merName(u), "merCode", u.merCode);
            case "collectionCode":
                return ok("payUrl", base + "/flypay/html/pay.html?merCode=" + u.merCode);
            // ---- 付款码 ----
            case "setPayment":
                if (s("openPayment").equals("1") && u.payPwd == null) return fail("002", "请先设置支付密码");
                u.openPayment = s("openPayment").equals("1") ? "1" : "0";
                return ok("openPayment", u.openPayment);
            case "skCreateQrcode":
                return payCode();
            case "skAddnRecevie": {
                Store.Charge ch = st.charges.get(s("valideData"));
                if (ch == null || !ch.merId.equals(u.merId)) return fail("001", "交易不存在或已处理");
                st.charges.remove(ch.valideData);
                Order o = st.order(u, "400", "-1", ch.amt, u.card(ch.cardId));
                o.remark = ch.merName;
                st.message(u, "A", "付款成功", "向" + ch.merName + "付款" + str(ch.amt) + "元");
                return ok();
            }
            // ---- 余额提现 ----
            case "merFeeInfo":
                return ok("isSetTransPwd", u.payPwd == null ? "0" : "1", "feeT0", str(Store.WITHDRAW_FEE),
                        "dexchangeType", "1", "withdrawalType", u.voucher("22") > 0 ? "1" : "0",
                        "minFeeAmtT0", str(Store.SAME_MIN), "minFeeAmtT1", str(Store.SAME_MIN),
                        "maxFeeAmtT0", str(Store.SAME_MAX), "maxFeeAmtT1", str(Store.SAME_MAX));
            case "doAllyOut":
                return withdraw();
            // ---- 订单、消息、内容 ----
            case "queryOrderList":
                return orderList();
            case "addOrderRemark":
                for (Order o : st.orders) {
                    if (o.orderId.equals(s("orderId")) && o.merId.equals(u.merId)) {
                        o.remark = s("remark");
                        return ok();
                    }
                }
                return fail("001", "订单不存在");
            case "queryInfoList":
                return messages();
            case "newsInforQueryThere": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> d : page(st.documents)) {
                    Map<String, Object> x = new LinkedHashMap<>(d);
                    x.put("photo1_url", image((String) d.get("photo1_url")));
                    list.add(x);
                }
                return ok("list", list);
            }
            case "textList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String n : st.notices) list.add(map("text1", n));
                return ok("channelInfo", list);
            }
            case "bannerInfoData": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> b : st.banners) {
                    Map<String, Object> x = new LinkedHashMap<>(b);
                    x.put("actionUrl", base + b.get("actionUrl"));
                    list.add(x);
                }
                return ok("banners", list);
            }
            case "displaySwitch": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> e : st.entries) {
                    Map<String, Object> x = new LinkedHashMap<>(e);
                    x.put("img", image((String) e.get("img")));
                    x.put("webUrl", base + e.get("webUrl"));
                    list.add(x);
                }
                Map<String, Object> m = fail("0000", "成功");
                m.put("list", list);
                return m;
            }
            case "queryCouponTwo": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Coupon c : u.coupons) {
                    list.add(map("couponType", c.type, "couponAmt", str(c.amt), "couponMin", str(c.min), "couponMax", str(c.max)));
                }
                return ok("couponInfo", list, "rate", Store.RATE.toPlainString(), "rateOther", "3", "rateOtherAdditional", "1");
            }
            case "queryWithdrSecuritiesInfo": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, Integer> v : u.vouchers.entrySet()) {
                    if (s("type").equals("0") && v.getKey().equals("22")) continue;
                    list.add(map("withdrType", v.getKey(), "withdrNumber", String.valueOf(v.getValue()), "withdrState", "1"));
                }
                return ok("withdrInfo", list);
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> map(String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private String image(String path) {
        return base + OulaServer.API + "getImage/" + path;
    }

    private Map<String, Object> sms(String phone, String type) {
        Store.Sms s = st.newSms(phone, type);
        return ok("smsCode", s.code, "msgCode", st.msgCode(s));
    }

    private static boolean pwdMatches(String given, String stored) {
        // 客户端发的和自动登录存的都是 md5(密码)
        return !given.isEmpty() && given.equalsIgnoreCase(stored);
    }

    private Map<String, Object> register() {
        if (!s("loginName").matches("1\\d{10}")) return fail("001", "手机号格式不正确");
        if (st.byPhone(s("loginName")) != null) return fail("001", "手机号已注册");
        if (!st.checkSms(s("msgCode"), s("loginName"), s("smsCode"))) return fail("001", "验证码错误");
        if (s("loginPwd").isEmpty()) return fail("001", "密码不能为空");
        User v = st.register(s("loginName"), s("loginPwd"), s("IMEI"), s("chnlId"));
        return ok("isAuthentication", v.authStatus, "merId", v.merId, "token", v.token);
    }

    private Map<String, Object> login() {
        User v = st.byPhone(s("loginName"));
        if (v == null || !pwdMatches(s("loginPwd"), v.loginPwd)) return fail("001", "用户名或密码错误");
        if (v.cancelled) return fail("130", "该账户已注销");
        if (!v.devices.contains(s("IMEI"))) {
            return v.secretType.equals("1") && !v.face.isEmpty() ? fail("120", "新设备登录，需进行人脸验证")
                    : fail("110", "新设备登录，需进行短信验证");
        }
        return loggedIn(v);
    }

    /** 登录成功：换新 token，带上未读公告。 */
    private Map<String, Object> loggedIn(User v) {
        v.token = st.newToken();
        List<Map<String, Object>> news = new ArrayList<>();
        for (Msg m : v.msgs) {
            if (m.type.equals("N") && !m.read) news.add(map("news", m.content, "title", m.title));
        }
        return ok("isAuthentication", v.authStatus, "merId", v.merId, "token", v.token, "realName", v.realName,
                "roleType", v.roleType, "newsInfo", news);
    }

    private Map<String, Object> userInfo() {
        Card settle = u.settlementCard();
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        String month = LocalDateTime.now().format(Store.TIME).substring(0, 6);
        for (Order o : st.orders) {
            if (!o.merId.equals(u.merId) || !o.status.equals("S") || !o.time.format(Store.TIME).startsWith(month)) continue;
            if (o.cdType.equals("1")) in = in.add(o.amt);
            else out = out.add(o.amt);
        }
        int unread = 0;
        for (Msg m : u.msgs) {
            if (!m.read) unread++;
        }
        Map<String, Object> m = ok("phone", u.phone, "couponStatus", u.coupons.isEmpty() ? "0" : "1",
                "consultStatus", "0", "baiduTime", "5", "shareStatus", "1", "nfcStatus", "0", "creditRatingType", u.creditRating,
                "memberStatus", "1", "feeTypeStatus", "0", "minTranStatus", "1", "isShowTran", u.isShowTran,
                "balanceStatus", "1", "couponPrompt", "0", "totalavlAmt", str(u.avlAmt.add(u.lockAmt)),
                "isProtocol", "1", "FaceStatus", "0", "openPayment", u.openPayment, "paymentType", "1",
                "memberType", "0", "authAdditional", "0", "lockavlamt", str(u.lockAmt), "merRale", "0.60",
                "liveTest", u.liveTest, "passType", u.passType, "isally", "-1", "QRCode", "0", "nfcMin", "0",
                "nfcMax", "1000", "loanType", u.loanType, "bankName", settle == null ? "" : settle.bankName,
                "nickName", u.nickName, "speechType", u.speechType, "realType", u.authStatus.equals("1") ? "1" : "0",
                "isChnl", u.chnlId.isEmpty() ? "0" : "1", "cardNo", settle == null ? "" : settle.cardNo,
                "authenticationStatus", u.authStatus, "merCode", u.merCode, "settlementStatus", settle == null ? "0" : "1",
                "perMonthOutAmt", str(out), "perMonthInAmt", str(in), "avlAmt", str(u.avlAmt), "openDate", u.openDate,
                "isSetTransPwd", u.payPwd == null ? "0" : "1", "iconPath", u.iconPath, "realName", u.realName,
                "merchantName", u.merchantName, "avlPoint", String.valueOf(u.points), "merchantType", u.merchantType,
                "unReadedNum", String.valueOf(unread), "withdrawalStatus", "1",
                "withdrawalType", u.voucher("22") > 0 ? "1" : "0", "withdrsecuritiesStatus", "1",
                "withdrsecuritiesPrompt", "0", "isAppType", "0"); // 0：首页显示收款、付款入口（Utils.SetHide 存为 HIDE）
        return m;
    }

    private Map<String, Object> cardList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Card c : u.cards) {
            if (!s("cardType").isEmpty() && !s("cardType").equals(c.cardType)) continue;
            int n = st.minTranToday(c);
            Map<String, Object> m = map("cardId", c.cardId, "cardNo", c.cardNo, "cardType", c.cardType,
                    "openBankName", c.bankName, "bankIco", c.bankIco(), "isSettlmentCard", c.settlement ? "1" : "0");
            if (s("MinTran").equals("1")) {
                m.put("number", String.valueOf(n));
                m.put("isMinTran", n >= Store.MIN_TRAN_DAILY ? "1" : "0");
            }
            list.add(m);
        }
        return ok("ordersInfo", list);
    }

    /** 添加银行卡；settlement 为真时（updateCard）设为结算卡，须是储蓄卡。 */
    private Map<String, Object> addCard(boolean settlement) {
        String[] b = Store.bin(s("cardNo"));
        if (b == null) return fail("001", "暂不支持该银行卡");
        if (settlement && !b[3].equals("J")) return fail("001", "结算卡须为储蓄卡");
        Card c = u.cardByNo(s("cardNo"));
        if (c != null && !settlement) return fail("001", "该卡已绑定");
        if (!st.checkSms(s("msgCode"), s("reservedPhone"), s("theCode"))) return fail("001", "验证码错误");
        if (c == null) c = st.addCard(u, s("cardNo"), s("reservedPhone"));
        if (settlement) {
            for (Card x : u.cards) x.settlement = x == c;
        }
        return ok();
    }

    private String merName(User v) {
        return !v.merchantName.isEmpty() ? v.merchantName : !v.realName.isEmpty() ? v.realName : v.phone;
    }

    /** 金额规则：低于最低 0019，高于最高 0020，小额收款超出区间 0022；返回 null 表示可用。 */
    private Map<String, Object> checkMoney(BigDecimal m, String minTran) {
        if (m == null || m.compareTo(Store.SAME_MIN) < 0) return fail("0019", "收款金额不能低于" + str(Store.SAME_MIN) + "元");
        if (m.compareTo(Store.SAME_MAX) > 0) return fail("0020", "收款金额不能高于" + str(Store.SAME_MAX) + "元");
        if (minTran.equals("1") && (m.compareTo(Store.MIN_TRAN_MIN) < 0 || m.compareTo(Store.MIN_TRAN_MAX) > 0)) {
            return fail("0022", "小额收款金额须在" + str(Store.MIN_TRAN_MIN) + "至" + str(Store.MIN_TRAN_MAX) + "元之间");
        }
        return null;
    }

    private Map<String, Object> createCode() {
        SkCode c = new SkCode();
        c.code = "SK" + LocalDateTime.now().format(Store.TIME) + st.next();
        c.payee = u.merId;
        c.reason = s("reason");
        c.minTran = s("MinTran").equals("1") ? "1" : "0";
        c.feeType = s("feeType").equals("1") ? "1" : "0";
        if (!s("money").isEmpty()) {
            c.money = Store.amount(s("money"));
            Map<String, Object> bad = checkMoney(c.money, c.minTran);
            if (bad != null) return fail("001", (String) bad.get("respDesc"));
            c.status = "SET";
        }
        Coupon coupon = u.coupon(s("couponType"));
        if (coupon != null && c.feeType.equals("0")) c.couponType = coupon.type;
        if (u.voucher(s("withdrType")) > 0) c.withdrType = s("withdrType");
        st.codes.put(c.code, c);
        // 选了红包时最低金额是红包的起用金额（设置金额页以此拦下不够用红包的金额）
        BigDecimal sameMin = c.couponType.isEmpty() ? Store.SAME_MIN : coupon.min;
        return ok("codeInformation", c.code, "codeHDLink", "qr/" + c.code + ".png", "sameMin", str(sameMin),
                "MinTranAmtmin", str(Store.MIN_TRAN_MIN), "rateStatus", String.valueOf(u.prompts[0]),
                "quotaStatus", String.valueOf(u.prompts[1]), "selectBillStatus", String.valueOf(u.prompts[2]),
                "couponType", c.couponType, "couponTypeTwo", "", "withdrType", c.withdrType, "rate", Store.RATE.toPlainString(),
                "rateOther", "3", "rateOtherAdditional", "1", "returnRate", "0.45%",
                "couponAmt", coupon == null ? "0.00" : str(coupon.amt), "couponMin", str(coupon == null ? Store.SAME_MIN : coupon.min),
                "couponMax", str(coupon == null ? Store.SAME_MAX : coupon.max));
    }

    private Map<String, Object> addMoney() {
        SkCode c = st.codes.get(s("codeInformation"));
        if (c == null || !c.open()) return fail("0021", "收款码已失效");
        if (c.money != null && c.payer.isEmpty()) return fail("0021", "收款码金额已固定");
        if (!c.payer.isEmpty() && !c.payer.equals(u.merId)) return fail("0021", "收款码正在被他人支付");
        BigDecimal m = Store.amount(s("money"));
        Map<String, Object> bad = checkMoney(m, c.minTran);
        if (bad != null) return bad;
        c.money = m;
        if (!s("reason").isEmpty()) c.reason = s("reason");
        c.payer = u.merId;
        c.status = "SET";
        // 付给别人时先核对收款人身份（type 1）；付款人余额够付时走首信易钱包（shouxinyi 1，余额或钱包里的银行卡）
        return ok("type", c.payee.equals(u.merId) ? "0" : "1", "money", str(m), "reason", c.reason,
                "shouxinyi", u.avlAmt.compareTo(m) >= 0 ? "1" : "0");
    }

    private Map<String, Object> payCode() {
        if (!u.openPayment.equals("1")) return fail("002", "付款码未开通");
        Card c = s("cardId").isEmpty() ? u.settlementCard() : u.card(s("cardId"));
        if (c == null && s("cardId").isEmpty() && !u.cards.isEmpty()) c = u.cards.get(0);
        if (c == null) {
            Map<String, Object> m = fail("111", "未绑定银行卡");
            m.put("openCardUrl", base + OulaServer.API + "openCard");
            return m;
        }
        st.payCodes.values().removeIf(x -> x.merId.equals(u.merId));
        Store.PayCode pc = new Store.PayCode();
        pc.qrNo = "28" + st.digits(16);
        pc.merId = u.merId;
        pc.cardId = c.cardId;
        st.payCodes.put(pc.qrNo, pc);
        return ok("qrNo", pc.qrNo, "cardId", c.cardId, "cardNo", c.cardNo, "bankIco", c.bankIco(),
                "cardType", c.cardType, "openBankName", c.bankName);
    }

    private Map<String, Object> withdraw() {
        if (u.payPwd == null || !s("transPwd").equalsIgnoreCase(u.payPwd)) return fail("001", "支付密码错误");
        Card settle = u.settlementCard();
        if (settle == null) return fail("001", "请先绑定结算卡");
        BigDecimal amt = Store.amount(s("transAmt"));
        if (amt == null || amt.compareTo(Store.SAME_MIN) < 0 || amt.compareTo(Store.SAME_MAX) > 0) {
            return fail("001", "提现金额须在" + str(Store.SAME_MIN) + "至" + str(Store.SAME_MAX) + "元之间");
        }
        if (amt.compareTo(u.avlAmt) > 0) return fail("001", "余额不足");
        BigDecimal fee = Store.WITHDRAW_FEE;
        if (s("withdrawalType").equals("1") && u.voucher("22") > 0) {
            u.vouchers.put("22", u.voucher("22") - 1);
            fee = Store.money("0");
        }
        u.avlAmt = u.avlAmt.subtract(amt);
        Order o = st.order(u, s("transType").equals("T0") ? "710" : "700", "-1", amt, settle);
        o.fee = fee;
        st.message(u, "A", "提现成功", "提现" + str(amt) + "元，手续费" + str(fee) + "元，将到账" + settle.bankName);
        return ok();
    }

    private <T> List<T> page(List<T> all) {
        int size = s("pageSize").matches("\\d+") ? Math.max(1, Integer.parseInt(s("pageSize"))) : 10;
        int num = s("pageNum").matches("\\d+") ? Math.max(1, Integer.parseInt(s("pageNum"))) : 1;
        int from = Math.min(all.size(), (num - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static boolean typeMatches(String filter, String orderType) {
        if (filter.isEmpty()) return true;
        for (String t : filter.split("\\|")) {
            if (t.matches("\\d+") && Integer.parseInt(t) / 100 == Integer.parseInt(orderType) / 100) return true;
        }
        return false;
    }

    private static boolean within(String time, String start, String end) {
        return (start.isEmpty() || time.substring(0, Math.min(time.length(), start.length())).compareTo(start) >= 0)
                && (end.isEmpty() || time.substring(0, Math.min(time.length(), end.length())).compareTo(end) <= 0);
    }

    private Map<String, Object> orderList() {
        List<Order> mine = new ArrayList<>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            Order o = st.orders.get(i);
            String time = o.time.format(Store.TIME);
            if (!o.merId.equals(u.merId) || !typeMatches(s("orderType"), o.orderType)) continue;
            if (s("txType").equals("1") && !o.orderType.startsWith("7")) continue;
            if (!s("transStat").isEmpty() && !s("transStat").equals(o.status)) continue;
            if (!s("cdType").isEmpty() && !s("cdType").equals(o.cdType)) continue;
            if (!s("couponType").isEmpty() && !s("couponType").equals(o.couponType)) continue;
            if (within(time, s("startDate"), s("endDate"))) mine.add(o);
        }
        BigDecimal today = BigDecimal.ZERO, month = BigDecimal.ZERO;
        String now = LocalDateTime.now().format(Store.TIME);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : mine) {
            String time = o.time.format(Store.TIME);
            if (o.status.equals("S") && o.cdType.equals("1") && time.startsWith(now.substring(0, 6))) {
                month = month.add(o.amt);
                if (time.startsWith(now.substring(0, 8))) today = today.add(o.amt);
            }
        }
        for (Order o : page(mine)) {
            boolean withdraw = o.orderType.startsWith("7");
            list.add(map("orderId", o.orderId, "orderNum", o.orderNum, "fullOrderNum", o.orderNum,
                    "orderType", o.orderType, "cdType", o.cdType, "orderAmt", str(o.amt), "orderFee", str(o.fee),
                    "orderStatus", o.status, "createDateTime", o.time.format(Store.TIME), "cardNo", mask(o.cardNo),
                    "bankName", o.bankName, "transPayType", "10", "channelType", "1", "remark", o.remark,
                    "accType", "0", "finishStatus", o.status.equals("S") ? "1" : o.status.equals("F") ? "0" : "", "finishDate", o.time.format(Store.TIME),
                    "finishErrorInfo", "", "couponAmt", str(o.couponAmt), "couponType", o.couponType,
                    "withdrawalFee", withdraw ? str(o.fee) : "0.00",
                    "withdrawalFeeReturn", withdraw && o.fee.signum() == 0 ? str(Store.WITHDRAW_FEE) : "0.00"));
        }
        return ok("ordersInfo", list, "tradeAmt", str(today), "throughAmt", str(month));
    }

    private Map<String, Object> messages() {
        List<Msg> mine = new ArrayList<>();
        for (Msg m : u.msgs) {
            if (s("msgType").isEmpty() || s("msgType").equals(m.type)) mine.add(m);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Msg m : page(mine)) {
            m.read = true;
            list.add(map("title", m.title, "content", m.content, "createDateTime", m.time.format(Store.TIME)));
        }
        return ok("ordersInfo", list);
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }

    /** 人脸比对：任一上传图片与注册图片的 8x8 均值哈希相差不超过 10 位即视为同一人；不是图片时逐字节比较。 */
    static boolean sameFace(List<byte[]> registered, List<byte[]> given) {
        for (byte[] g : given) {
            for (byte[] r : registered) {
                Long a = hash(r), b = hash(g);
                if (a == null || b == null ? Arrays.equals(r, g) : Long.bitCount(a ^ b) <= 10) return true;
            }
        }
        return false;
    }

    private static Long hash(byte[] img) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(img));
            if (im == null) return null;
            int[] gray = new int[64];
            long sum = 0, bits = 0;
            for (int i = 0; i < 64; i++) {
                int rgb = im.getRGB((2 * (i % 8) + 1) * im.getWidth() / 16, (2 * (i / 8) + 1) * im.getHeight() / 16);
                gray[i] = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
                sum += gray[i];
            }
            for (int i = 0; i < 64; i++) {
                if (gray[i] * 64L > sum) bits |= 1L << i;
            }
            return bits;
        } catch (Exception e) {
            return null;
        }
    }
}
