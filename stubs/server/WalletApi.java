// 替身：钱包 SDK（com.fenretix.sdk.wepay，首信易钱包）的后台拿不到，这是它在本机的替代：POST /wallet/<方法名> 的 JSON 接口
// 和 GET /wallet/services 增值服务页，用的是 Store 里同一批用户、银行卡、收款码和首信易订单（walletOrders）。
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;

import server.Store.Card;
import server.Store.SkCode;
import server.Store.User;
import server.Store.WalletOrder;

/**
 * 钱包接口：请求体是请求 bean 的 JSON，请求头 TOKEN、MERCHANT_ID、WALLET_ID（"W" + merId，认出钱包的用户）、DEVICE_NO（ANDROID_ID）。
 * 应答 HTTP 200 的 JSON：status SUCCESS/FAIL，失败带 code、cause、errorMessage（"code|cause"）；金额是以分为单位的整数字符串。
 * 钱包令牌（请求体的 token、secretKey）是 sxyPreOrder 或商户下单（createOrder）发的 paymentToken，或不涉及订单的业务里用户的登录 token。
 */
public class WalletApi {
    static final String PREFIX = "/wallet/";
    /** 钱包累计支付超过这个金额（元）后须上传身份证照片（反洗钱要求） */
    static final BigDecimal ID_PICTURE_LIMIT = new BigDecimal("1000.00");
    /** 商户能下单的业务 → 记在应用订单上的类型（服务号支付 550，转账、红包 800，充值 900，提现 700；验密不动资金） */
    static final Map<String, String> ORDER_TYPES = Map.of("APP_PAY", "550", "TRANSFER", "800", "REDPACKET", "800",
            "RECHARGE", "900", "WITHHOLDING", "700", "VALIDATE_PASSWORD", "");

    /** 用户的钱包：支付密码（md5）、身份核验、身份证照片、刷脸支付开关、待确认的绑卡、找回密码的凭证 */
    public static class Wallet {
        public String payPwd;
        public boolean identityChecked, idNoChecked, faceOpen;
        public String idPeriod = "";
        public byte[] idFront, idBack;
        final Map<String, Bind> binds = new LinkedHashMap<>();
        String resetToken;
    }

    static class Bind {
        String id, cardNo, phone, msgCode;
        String[] bin;
    }

    private static final Map<String, Wallet> WALLETS = new HashMap<>();

    /** 用户的钱包（第一次用时开通）。调用方已锁住 Store.get()。 */
    public static Wallet of(User u) {
        return WALLETS.computeIfAbsent(u.merId, k -> new Wallet());
    }

    private final Store st = Store.get();
    private final JSONObject p;
    private final String device, base;
    private final User u, merchant;
    private final Wallet w;

    private WalletApi(JSONObject p, HttpExchange ex, String base) {
        this.p = p;
        this.device = header(ex, "DEVICE_NO");
        this.base = base;
        String walletId = header(ex, "WALLET_ID");
        this.u = walletId.startsWith("W") ? st.users.get(walletId.substring(1)) : null;
        this.w = u == null ? null : of(u);
        User m = st.users.get(header(ex, "MERCHANT_ID"));   // 商户下单时：请求头 TOKEN 是商户的登录 token
        this.merchant = m != null && !m.token.isEmpty() && m.token.equals(header(ex, "TOKEN")) ? m : null;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? OulaServer.HOST + ":" + OulaServer.PORT : host);
            if (name.equals("services")) {
                String html;
                synchronized (Store.get()) {
                    html = services(OulaServer.form(ex.getRequestURI().getRawQuery()));
                }
                OulaServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(OulaServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject p = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            Map<String, Object> reply;
            synchronized (Store.get()) {
                reply = new WalletApi(p, ex, base).call(name);
            }
            if (reply == null) {
                OulaServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            OulaServer.send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            OulaServer.send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String s(String key) {
        String v = p.getString(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "SUCCESS");
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> fail(String code, String cause) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "FAIL");
        m.put("code", code);
        m.put("cause", cause);
        m.put("errorMessage", code + "|" + cause);
        return m;
    }

    static String cents(BigDecimal yuan) {
        return yuan.movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    private Map<String, Object> call(String name) throws Exception {
        if (u == null) return fail("EJ0000101", "钱包不存在");
        switch (name) {
            // ---- 调起与支付 ----
            case "validateAndQueryInfo":
                return queryInfo(s("token"));
            case "queryPaymentModelList": {
                if (!owns(u, s("token"))) return fail("EJ0000100", "钱包令牌无效");
                return ok("queryStatus", "SUCCESS", "bindCards", cards(s("token")),
                        "balance", cents(u.avlAmt), "availBankCardType", "ALL");
            }
            case "onlinePayConfirm":
                return onlinePay();
            case "validateForMerchant": {
                Map<String, Object> bad = verify(s("payPassWord"), s("facePhoto"));
                WalletOrder o = st.walletOrders.get(s("token"));
                if (bad == null && o != null && unpayable(o, "VALIDATE_PASSWORD") == null) o.status = "CHECKED";   // 验密订单：待 faceQuickPay 确认
                return bad != null ? bad : ok();
            }
            case "faceQuickPay": {
                WalletOrder o = st.walletOrders.get(s("token"));
                if (o == null || !o.payer.equals(u.merId) || !o.merchant.equals(s("merchantId"))) return fail("EJ0000100", "订单不存在");
                if (!o.type.equals("VALIDATE_PASSWORD") || !o.status.equals("CHECKED")) return fail("EJ0000120", "请先验证支付密码");
                o.status = "SUCCESS";
                return ok();
            }
            case "onAppPayConfirm":
                return payOrder("APP_PAY", "appPayStatus", "SUCCESS");
            case "transfer":
                return payOrder("TRANSFER");
            case "redEnvelope":
                return payOrder("REDPACKET", "orderStatus", "SEND");
            case "deposit":
                return payOrder("RECHARGE", "orderStatus", "SUCCESS");
            case "withdraw":
                return payOrder("WITHHOLDING", "withholdingStatus", "SUCCESS");
            case "createOrder":
                return createOrder();
            // ---- 数字证书与实名 ----
            case "generateCertBySecretKey":
                if (!owns(u, s("secretKey"))) return fail("EJ0000100", "钱包令牌无效");
                return ok("pfx", pfx(device, u.merId));
            case "generateCert": {
                Map<String, Object> bad = checkIdentity();
                if (bad != null) return bad;
                w.identityChecked = true;
                return ok("pfx", pfx(s("deviceDesc"), u.merId));
            }
            case "authSms":
            case "sendCaptcha": {
                if (!u.authStatus.equals("1")) return fail("EJ0000120", "请先在应用内完成实名认证");
                Store.Sms sms = st.newSms(u.phone, "wallet");
                return ok("kaptchaId", st.msgCode(sms), "nameDesc", maskName(u.realName),
                        "idCardNoDesc", maskId(u.idNo), "mobileDesc", maskPhone(u.phone));
            }
            case "authUser": {
                Map<String, Object> bad = checkIdentity();
                if (bad != null) return bad;
                w.identityChecked = true;
                return ok("authStatus", "SUCCESS");
            }
            case "authSingleIdCardNo":
                if (u.idNo.isEmpty() || !u.idNo.equalsIgnoreCase(s("idCardNo"))) return fail("EJ0000120", "身份证号与实名信息不符");
                w.idNoChecked = true;
                return ok("authStatus", "SUCCESS");
            case "authPerson":
                if (u.face.isEmpty() || !Api.sameFace(u.face, Collections.singletonList(decode(s("photo"))))) {
                    return fail("EJ0000312", "人像认证未通过");
                }
                return ok("authStatus", "SUCCESS");
            case "ocrIdentify":
                return ocr(decode(s("imageBase64")), s("type"));
            case "idCardPicSubmit":
                return idCardPicSubmit();
            case "realNameInfo": {
                boolean expired = !w.idPeriod.isEmpty() && expired(w.idPeriod);
                return ok("nameDesc", maskName(u.realName), "nationality", "中国", "idCardType", "身份证",
                        "idCardNoDesc", maskId(u.idNo), "idCardPicStatus", w.idFront == null ? "未上传" : expired ? "已过期" : "已上传",
                        "idCardValidity", w.idPeriod.replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1.$2.$3"));
            }
            // ---- 支付密码 ----
            case "checkTradePassword": {
                Map<String, Object> bad = verify(s("payPassWord"), "");
                return bad != null ? bad : ok("safeStatus", "SUCCESS");
            }
            case "setTradePassword":
                if (w.payPwd != null) return fail("EJ0000120", "已设置支付密码，请通过修改密码更改");
                return setPwd(s("payPassWord"));
            case "setPayPassWordValidOriginal": {
                Map<String, Object> bad = verify(s("originalPayPassWord"), "");
                return bad != null ? bad : setPwd(s("payPassWord"));
            }
            case "setPayPassWordForForgetPassword":
                if (w.resetToken == null || !w.resetToken.equals(s("token"))) return fail("EJ0000120", "找回密码已失效，请重新验证");
                w.resetToken = null;
                return setPwd(s("payPassWord"));
            // ---- 银行卡 ----
            case "bindCardSubmit":
                return bindSubmit();
            case "sendBindCardPhoneSms": {
                Bind b = null;
                for (Bind x : w.binds.values()) {
                    if (x.phone.equals(s("phoneNumber"))) b = x;
                }
                if (b == null) return fail("EJ0000120", "请先提交绑卡信息");
                b.msgCode = st.msgCode(st.newSms(b.phone, "bindCard"));
                return ok("kaptchaId", b.id);
            }
            case "bindCardConfirm":
                return bindConfirm();
            case "unbind": {
                Card c = u.card(s("bindCardId"));
                if (c == null) return fail("EJ0000120", "银行卡不存在");
                if (c.settlement) return fail("EJ0000120", "结算卡不能解绑");
                u.cards.remove(c);
                return ok("bindStatus", "SUCCESS", "bindCardId", c.cardId);
            }
            // ---- 刷脸支付开关 ----
            case "faceScanConfigOpen":
                if (u.face.isEmpty()) return fail("EJ0000410", "未进行人脸注册，不能开通刷脸支付");
                if (!Api.sameFace(u.face, Collections.singletonList(decode(s("facePhoto"))))) return fail("EJ0000410", "人脸比对不一致");
                w.faceOpen = true;
                return ok();
            case "faceScanConfigClose":
                w.faceOpen = false;
                return ok();
            default:
                return null;
        }
    }

    /** 令牌属于这个用户：他的首信易订单的 paymentToken，或他的登录 token。 */
    static boolean owns(User u, String t) {
        WalletOrder o = Store.get().walletOrders.get(t);
        return o != null ? o.payer.equals(u.merId) : !t.isEmpty() && t.equals(u.token);
    }

    /** 令牌对应订单的金额（元），没有订单为 0。 */
    private BigDecimal amount(String t) {
        WalletOrder o = st.walletOrders.get(t);
        if (o != null && o.code == null) return o.amount;
        SkCode c = o == null ? null : st.codes.get(o.code);
        return c == null || c.money == null ? BigDecimal.ZERO.setScale(2) : c.money;
    }

    /** 余额（作为一张“卡”，够付时可用；充值、提现的另一方须是银行卡，不列余额）和已绑的银行卡。 */
    private List<Map<String, Object>> cards(String t) {
        List<Map<String, Object>> list = new ArrayList<>();
        WalletOrder o = st.walletOrders.get(t);
        boolean enough = u.avlAmt.compareTo(amount(t)) >= 0;
        if (o == null || !o.type.equals("RECHARGE") && !o.type.equals("WITHHOLDING")) {
            list.add(card("", "余额", "BALANCE", "", "", enough, enough ? "" : "余额不足", cents(u.avlAmt)));
        }
        for (Card c : u.cards) {
            list.add(card(c.cardId, c.bankName, c.cardType.equals("X") ? "CREDIT_CARD" : "DEBIT_CARD",
                    c.cardNo.substring(0, 6) + "******" + c.cardNo.substring(c.cardNo.length() - 4),
                    base + "/flypayfx/mobile/getImage/" + c.bankIco(), true, "", ""));
        }
        return list;
    }

    private static Map<String, Object> card(String id, String bank, String type, String desc, String logo, boolean usable,
                                            String usableMessage, String balance) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("bankName", bank);
        m.put("bankCardType", type);
        m.put("bankCardNumberDesc", desc);
        m.put("bankLogoUrl", logo);
        m.put("usable", usable);
        m.put("usableMessage", usableMessage);
        m.put("isSupportCredit", type.equals("CREDIT_CARD"));
        m.put("blance", balance);
        return m;
    }

    private Map<String, Object> queryInfo(String t) {
        if (!owns(u, t)) return fail("EJ0000100", "钱包令牌无效");
        WalletOrder o = st.walletOrders.get(t);
        BigDecimal amount = amount(t);
        List<String> auth = new ArrayList<>();
        if (!w.identityChecked) auth.add("AUTH_USER");
        if (o != null && (w.idFront == null || expired(w.idPeriod)) && paid().add(amount).compareTo(ID_PICTURE_LIMIT) > 0) {
            auth.add("AUTH_IDCARD_PIC");
        }
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("nameDesc", maskName(u.realName));
        wallet.put("idCardNoDesc", maskId(u.idNo));
        wallet.put("mobileDesc", maskPhone(u.phone));
        wallet.put("balance", cents(u.avlAmt));
        Map<String, Object> safety = new LinkedHashMap<>();
        safety.put("hasFaceScan", String.valueOf(!u.face.isEmpty()));
        safety.put("faceScanSwitch", w.faceOpen ? "OPEN" : "CLOSE");
        Map<String, Object> remark = new LinkedHashMap<>();
        remark.put("remark", o == null ? "" : o.code != null ? st.codes.get(o.code).reason : o.remark);
        boolean out = o != null && o.type.equals("WITHHOLDING");
        return ok("amount", cents(amount), o != null && o.type.equals("APP_PAY") ? "appPayOrder" : "onlinePayOrder", remark,
                "withholdingOrder", Collections.singletonMap("feeAmount", cents(out ? Store.WITHDRAW_FEE : BigDecimal.ZERO)),
                "hasPassword", w.payPwd != null, "paymentModel", "",
                "wallet", wallet, "authItems", auth, "bindCards", cards(t), "availBankCardType", "ALL",
                "payAuthType", w.faceOpen ? "FACE_SCAN" : "FORCE_PAY_PASSWORD", "walletSafety", safety);
    }

    /** 钱包已成功支付的金额（元）。 */
    private BigDecimal paid() {
        BigDecimal sum = BigDecimal.ZERO;
        for (WalletOrder o : st.walletOrders.values()) {
            if (o.payer.equals(u.merId) && o.status.equals("SUCCESS")) sum = sum.add(amount(o.paymentToken));
        }
        return sum;
    }

    /** 支付验证：带人脸照片时比对人脸，否则核对支付密码；通过返回 null。 */
    private Map<String, Object> verify(String pwd, String facePhoto) {
        if (!facePhoto.isEmpty()) {
            if (!w.faceOpen) return fail("EJ0000312", "未开通刷脸支付");
            return Api.sameFace(u.face, Collections.singletonList(decode(facePhoto))) ? null : fail("EJ0000312", "人脸比对不一致");
        }
        if (w.payPwd == null) return fail("EJ0000120", "请先设置支付密码");
        return w.payPwd.equals(Store.md5(pwd)) ? null : fail("EJ0000302", "支付密码错误，请重试");
    }

    /** 在线支付：验证后从余额或所选银行卡付收款码，首信易订单记为成功。 */
    private Map<String, Object> onlinePay() {
        WalletOrder o = st.walletOrders.get(s("token"));
        if (o == null || !o.payer.equals(u.merId) || !o.type.equals("ONLINEPAY")) return fail("EJ0000100", "订单不存在");
        Map<String, Object> bad = verify(s("payPassWord"), s("facePhoto"));
        if (bad != null) return bad;
        Card card = null;
        if (s("paymentModel").equals("BANK_CARD")) {
            card = u.card(s("bindCardId"));
            if (card == null) return fail("EJ0000121", "请选择或绑定银行卡");
        }
        String err = st.pay(st.codes.get(o.code), u, card, "500");
        if (err != null) return fail("EJ0000500", err);
        o.status = "SUCCESS";
        // 钱包受理即回 PROCESS：在线支付的结果由商户（应用后台）以订单查询为准，首信易订单页显示结算后的状态
        return ok("onlinePayStatus", "PROCESS");
    }

    /** 这个用户这种业务的待支付订单；不是时为失败应答，是时为 null。 */
    private Map<String, Object> unpayable(WalletOrder o, String type) {
        if (o == null || !o.payer.equals(u.merId)) return fail("EJ0000100", "订单不存在");
        if (!o.type.equals(type)) return fail("EJ0000120", "订单类型不符，不能用此方式支付");
        return o.status.equals("PROCESS") ? null : fail("EJ0000120", "订单已处理");
    }

    /**
     * 接入方订单的支付：服务号支付、转账、红包从余额或所选银行卡付给收款人的余额，充值从银行卡到余额，提现从余额到银行卡
     * （扣提现手续费）。验证支付密码或人脸后划转，订单记为成功，应答带 answer（各业务的订单状态）。
     */
    private Map<String, Object> payOrder(String type, Object... answer) {
        WalletOrder o = st.walletOrders.get(s("token"));
        Map<String, Object> bad = unpayable(o, type);
        if (bad == null) bad = verify(s("payPassWord"), s("facePhoto"));
        if (bad != null) return bad;
        boolean out = type.equals("WITHHOLDING"), own = out || type.equals("RECHARGE");
        Card card = null;
        if (own || s("paymentModel").equals("BANK_CARD")) {
            card = u.card(s("bindCardId"));
            if (card == null) return fail("EJ0000121", "请选择或绑定银行卡");
        }
        String err = st.move(u, out ? null : card, st.users.get(o.payee), out ? card : null, o.amount,
                out ? Store.WITHDRAW_FEE : BigDecimal.ZERO, ORDER_TYPES.get(type), o.remark);
        if (err != null) return fail("EJ0000500", err);
        o.status = "SUCCESS";
        return ok(answer);
    }

    /**
     * 商户下单（接入方后台调用）：请求头 MERCHANT_ID、TOKEN 是商户（应用后台的用户）和他的登录 token，WALLET_ID 是付款
     * （充值、提现、验密）的钱包；请求体 businessType、amount（分）、remark，转账和红包带收款钱包 payee（"W" + merId），
     * 服务号支付付给商户。应答钱包令牌 token：接入方用它和 businessType 调起 SDK。
     */
    private Map<String, Object> createOrder() {
        String type = s("businessType");
        if (merchant == null) return fail("EJ0000100", "商户令牌无效");
        if (!ORDER_TYPES.containsKey(type)) return fail("EJ0000120", "不支持的业务类型");
        boolean check = type.equals("VALIDATE_PASSWORD"), toPayee = type.equals("TRANSFER") || type.equals("REDPACKET");
        BigDecimal amount = check ? BigDecimal.ZERO.setScale(2)
                : s("amount").matches("\\d{1,10}") ? new BigDecimal(s("amount")).movePointLeft(2) : null;
        BigDecimal min = type.equals("WITHHOLDING") ? Store.WITHDRAW_FEE : BigDecimal.ZERO;
        if (amount == null || !check && amount.compareTo(min) <= 0) return fail("EJ0000120", "金额不正确");
        User payee = type.equals("APP_PAY") ? merchant : !toPayee ? u
                : s("payee").startsWith("W") ? st.users.get(s("payee").substring(1)) : null;
        if (payee == null || toPayee && payee == u) return fail("EJ0000120", "收款钱包不存在");
        WalletOrder o = new WalletOrder();
        o.paymentToken = st.newToken();
        o.orderNumber = "SXY" + st.next();
        o.payer = u.merId;
        o.type = type;
        o.merchant = merchant.merId;
        o.payee = payee.merId;
        o.remark = s("remark");
        o.amount = amount;
        st.walletOrders.put(o.paymentToken, o);
        return ok("token", o.paymentToken, "walletId", "W" + u.merId, "businessType", type, "orderNumber", o.orderNumber);
    }

    /** 身份核验：短信验证码（authSms/sendCaptcha 发出）和身份证号都与实名信息相符；通过返回 null。 */
    private Map<String, Object> checkIdentity() {
        if (u.idNo.isEmpty()) return fail("EJ0000120", "请先在应用内完成实名认证");
        if (!st.checkSms(s("kaptchaId"), u.phone, s("captcha"))) return fail("EJ0000120", "验证码错误");
        if (!u.idNo.equalsIgnoreCase(s("idCardNo"))) return fail("EJ0000120", "身份证号与实名信息不符");
        return null;
    }

    private Map<String, Object> setPwd(String pwd) {
        if (!pwd.matches("\\d{6}")) return fail("EJ0000120", "支付密码须为6位数字");
        w.payPwd = Store.md5(pwd);
        return ok();
    }

    private Map<String, Object> idCardPicSubmit() {
        Map<String, Object> m = ok();
        byte[] front = decode(s("frontBase64")), back = decode(s("backBase64"));
        String tip = front.length == 0 || back.length == 0 ? "请上传身份证正反面照片"
                : u.idNo.isEmpty() || !u.idNo.equalsIgnoreCase(s("idCardNumber")) ? "身份证与实名信息不符"
                : !s("period").matches("\\d{8}-(\\d{8}|长期)") || expired(s("period")) ? "身份证已过期或有效期不正确" : null;
        if (tip == null) {
            w.idFront = front;
            w.idBack = back;
            w.idPeriod = s("period");
        }
        m.put("orderStatus", tip == null ? "SUCCESS" : "FAIL");
        m.put("tipsMessage", tip == null ? "上传成功" : tip);
        return m;
    }

    private static boolean expired(String period) {
        String end = period.substring(period.indexOf('-') + 1);
        return !end.matches("\\d{8}") || end.compareTo(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)) < 0;
    }

    private Map<String, Object> bindSubmit() {
        String[] b = Store.bin(s("bankCardNumber"));
        if (b == null) return fail("EJ0000120", "暂不支持该银行卡");
        if (b[3].equals("X") && !s("allowCredit").equals("true")) return fail("EJ0000120", "暂不支持绑定信用卡");
        if (!s("phoneNumber").matches("1\\d{10}")) return fail("EJ0000120", "手机号格式不正确");
        Bind bind = new Bind();
        bind.id = "B" + st.next();
        bind.cardNo = s("bankCardNumber");
        bind.phone = s("phoneNumber");
        bind.bin = b;
        bind.msgCode = st.msgCode(st.newSms(bind.phone, "bindCard"));
        w.binds.put(bind.id, bind);
        return ok("bindStatus", "PROCESS", "bindCardId", bind.id, "bankCardType", b[3].equals("X") ? "CREDIT_CARD" : "DEBIT_CARD");
    }

    /** 确认绑卡（银行短信）；找回密码时（FORGET_PASSWORD）须先核对过身份证号，确认后发重设密码的凭证。 */
    private Map<String, Object> bindConfirm() {
        Bind b = w.binds.get(s("bindCardId"));
        if (b == null) return fail("EJ0000120", "绑卡信息不存在，请重新提交");
        boolean forget = s("businessType").equals("FORGET_PASSWORD");
        if (forget && !w.idNoChecked) return fail("EJ0000120", "请先验证身份证号");
        if (b.bin[3].equals("X") && (!s("bankCardCvv").matches("\\d{3}") || !s("bankCardExpireMonth").matches("0[1-9]|1[0-2]")
                || !s("bankCardExpireYear").matches("\\d{2}"))) {
            return fail("EJ0000120", "请填写信用卡有效期和安全码");
        }
        Card c = u.cardByNo(b.cardNo);
        if (c != null && !forget) return fail("EJ0000120", "该卡已绑定");
        if (!st.checkSms(b.msgCode, b.phone, s("kaptchaCode"))) return fail("EJ0000120", "验证码错误");
        w.binds.remove(b.id);
        if (c == null) c = st.addCard(u, b.cardNo, b.phone);
        if (forget) {
            w.idNoChecked = false;
            w.resetToken = st.newToken();
        }
        return ok("bindStatus", "SUCCESS", "bindCardId", c.cardId, "bankCardType", c.cardType.equals("X") ? "CREDIT_CARD" : "DEBIT_CARD",
                "token", forget ? w.resetToken : "");
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // ---- 证件识别（外部 OCR 服务的替身）：读出图片里二维码承载的证件文字，按证件上的栏目取值 ----

    private static final Pattern ID_NO = Pattern.compile("(\\d{17}[\\dXx])");
    private static final Pattern PERIOD = Pattern.compile("有效期限\\s*(\\d{4})\\.(\\d{2})\\.(\\d{2})\\s*-\\s*(?:(\\d{4})\\.(\\d{2})\\.(\\d{2})|(长期))");

    private Map<String, Object> ocr(byte[] image, String type) {
        String text = readText(image);
        Map<String, Object> m = ok("orderStatus", "FAIL", "idCardNumber", "", "period", "", "address", "", "birthday", "",
                "nation", "", "sex", "", "issue", "");
        if (text == null) return m;
        if (type.equals("BANKCARD")) {
            String no = text.replaceAll("[\\s-]", "");
            if (no.matches("\\d{15,19}")) {
                m.put("orderStatus", "SUCCESS");
                m.put("idCardNumber", no);
            }
            return m;
        }
        Matcher id = ID_NO.matcher(text), period = PERIOD.matcher(text);
        if (id.find() && Pages.idValid(id.group(1).toUpperCase())) {
            String no = id.group(1).toUpperCase();
            m.put("idCardNumber", no);
            m.put("birthday", no.substring(6, 14));
            m.put("sex", (no.charAt(16) - '0') % 2 == 1 ? "男" : "女");
            m.put("nation", field(text, "民族"));
            m.put("address", field(text, "住址"));
            m.put("orderStatus", "SUCCESS");
        } else if (period.find()) {
            m.put("period", period.group(1) + period.group(2) + period.group(3) + "-"
                    + (period.group(7) != null ? "长期" : period.group(4) + period.group(5) + period.group(6)));
            m.put("issue", field(text, "签发机关"));
            m.put("orderStatus", "SUCCESS");
        }
        return m;
    }

    private static String field(String text, String label) {
        Matcher m = Pattern.compile(label + "\\s*([^\\s]+)").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    /** 图片上二维码里的文字；不是图片或没有二维码时为 null。 */
    static String readText(byte[] image) {
        try {
            java.awt.image.BufferedImage im = ImageIO.read(new ByteArrayInputStream(image));
            if (im == null) return null;
            int[] rgb = im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
            RGBLuminanceSource source = new RGBLuminanceSource(im.getWidth(), im.getHeight(), rgb);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- 数字证书：PKCS12（一个私钥条目和自签名证书），库密码与私钥密码都是 md5("5upay-webox-wallet_" + ANDROID_ID) ----

    static String pfx(String device, String owner) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        byte[] alg = tlv(0x30, new byte[]{6, 9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}, new byte[]{5, 0});
        byte[] name = tlv(0x30, tlv(0x31, tlv(0x30, new byte[]{6, 3, 0x55, 4, 3}, tlv(0x0c, ("wallet " + owner).getBytes(StandardCharsets.UTF_8)))));
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'");
        byte[] validity = tlv(0x30, tlv(0x17, now.format(utc).getBytes(StandardCharsets.US_ASCII)),
                tlv(0x17, now.plusYears(5).format(utc).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = tlv(0x30, tlv(2, BigInteger.valueOf(System.nanoTime()).abs().toByteArray()), alg, name, validity, name,
                kp.getPublic().getEncoded());
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        sig.update(tbs);
        byte[] signature = sig.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(tlv(0x30, tbs, alg, tlv(3, bits))));
        char[] pw = Store.md5("5upay-webox-wallet_" + device).toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("wallet", kp.getPrivate(), pw, new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, pw);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** DER：标签、长度、内容（各部分依次拼接）。 */
    private static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.write(part, 0, part.length);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n & 0xff);
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    // ---- 脱敏 ----

    static String maskName(String name) {
        return name.length() < 2 ? name : "*".repeat(name.length() - 1) + name.substring(name.length() - 1);
    }

    static String maskId(String id) {
        return id.length() < 8 ? id : id.substring(0, 4) + "**********" + id.substring(id.length() - 4);
    }

    static String maskPhone(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** 增值服务页：钱包令牌须属于 walletId 的用户，页面列出钱包的余额、银行卡和安全设置。 */
    static String services(Map<String, String> q) {
        Store st = Store.get();
        String walletId = q.getOrDefault("walletId", "");
        User u = walletId.startsWith("W") ? st.users.get(walletId.substring(1)) : null;
        if (u == null) return Pages.html("增值服务", "<p>钱包不存在</p>");
        Wallet w = of(u);
        if (!owns(u, q.getOrDefault("token", ""))) {
            return Pages.html("增值服务", "<p>登录已失效，请重新进入</p>");
        }
        return Pages.html("增值服务", "<p>" + maskName(u.realName) + " " + maskPhone(u.phone) + "</p><ul>"
                + "<li>余额：" + u.avlAmt.setScale(2).toPlainString() + " 元</li>"
                + "<li>银行卡：" + u.cards.size() + " 张</li>"
                + "<li>支付密码：" + (w.payPwd == null ? "未设置" : "已设置") + "</li>"
                + "<li>刷脸支付：" + (w.faceOpen ? "已开通" : "未开通") + "</li></ul>");
    }
}
