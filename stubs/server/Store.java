// 替身：oula 应用的后台（flypayfx 服务端）拿不到，这是它的内存状态：用户、银行卡、收款码、订单、消息、短信验证码、图片。
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 后台的全部状态，一个 JVM（一个类加载器）一份。调用方先锁住 Store.get() 再读写。
 * 钱包 SDK 接口（/wallet/...）用 Store.get() 取同一份用户、订单；收款用 pay()。
 */
public class Store {
    private static final Store STATE = new Store();

    public static Store get() {
        return STATE;
    }

    public static final BigDecimal SAME_MIN = new BigDecimal("10.00");      // 收款最低金额
    public static final BigDecimal SAME_MAX = new BigDecimal("50000.00");   // 收款最高金额
    public static final BigDecimal MIN_TRAN_MIN = new BigDecimal("100.00"); // 小额收款金额区间
    public static final BigDecimal MIN_TRAN_MAX = new BigDecimal("1000.00");
    public static final int MIN_TRAN_DAILY = 3;                              // 每卡每日小额交易笔数
    public static final BigDecimal RATE = new BigDecimal("0.0060");          // 收款手续费率
    public static final BigDecimal WITHDRAW_FEE = new BigDecimal("2.00");    // 提现手续费
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    // 卡 BIN → 银行编号、银行名、卡种（J 储蓄卡，X 信用卡）
    static final String[][] BINS = {
            {"622202", "102", "中国工商银行", "J"}, {"622155", "102", "中国工商银行", "X"},
            {"622848", "103", "中国农业银行", "J"}, {"621661", "104", "中国银行", "J"},
            {"621700", "105", "中国建设银行", "J"}, {"436742", "105", "中国建设银行", "X"},
            {"622588", "308", "招商银行", "J"}, {"625802", "308", "招商银行", "X"},
    };

    public final Map<String, User> users = new LinkedHashMap<>();         // merId → 用户
    public final Map<String, Sms> sms = new LinkedHashMap<>();                // msgCode → 短信验证码
    public final Map<String, SkCode> codes = new HashMap<>();             // codeInformation → 收款码
    public final List<Order> orders = new ArrayList<>();
    public final Map<String, WalletOrder> walletOrders = new HashMap<>(); // paymentToken → 首信易订单
    public final Map<String, PayCode> payCodes = new HashMap<>();         // qrNo → 付款码
    public final Map<String, Charge> charges = new HashMap<>();           // valideData → 待确认的付款码扣款
    public final Map<String, byte[]> images = new HashMap<>();            // getImage 路径 → 图片
    public final List<Map<String, Object>> banners = new ArrayList<>();  // 首页轮播、公告、功能入口、推广素材
    public final List<String> notices = new ArrayList<>();
    public final List<Map<String, Object>> entries = new ArrayList<>();
    public final List<Map<String, Object>> documents = new ArrayList<>();
    final Random random = new Random();
    private long seq = 100000;

    public static class User {
        public String merId, merCode, phone, loginPwd, payPwd, token = "", openDate;
        public final Set<String> devices = new HashSet<>();       // 受信任的设备 IMEI
        public String realName = "", idNo = "", nickName = "", iconPath = "", chnlId = "";
        public String roleType = "0", authStatus = "-1", authError = "";  // -1 未认证 0 失败 1 通过 2 审核中
        public String liveTest = "-1", faceTime = "", faceType = "";
        public final List<byte[]> face = new ArrayList<>();      // 注册的人脸图片
        public int faceFails;
        public String passType = "0", openPayment = "0", merchantType = "0", merchantName = "";
        public String loanType = "0", speechType = "1", isShowTran = "0", secretType = "0", creditRating = "0";
        public boolean cancelled;
        public BigDecimal avlAmt = money("0"), lockAmt = money("0");
        public int points;
        public final int[] prompts = {1, 1, 1, 1};              // 我的费率、银行限额表、账单设置、钱包 的红点
        public final List<Card> cards = new ArrayList<>();
        public final List<Msg> msgs = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
        public final Map<String, Integer> vouchers = new LinkedHashMap<>(); // 提现券种类 → 张数

        public Card settlementCard() {
            for (Card c : cards) {
                if (c.settlement) return c;
            }
            return null;
        }

        public Card card(String cardId) {
            for (Card c : cards) {
                if (c.cardId.equals(cardId)) return c;
            }
            return null;
        }

        /** 这个卡号的已绑卡，没有时为 null。 */
        public Card cardByNo(String cardNo) {
            for (Card c : cards) {
                if (c.cardNo.equals(cardNo)) return c;
            }
            return null;
        }

        public Coupon coupon(String type) {
            for (Coupon c : coupons) {
                if (c.type.equals(type)) return c;
            }
            return null;
        }

        public int voucher(String type) {
            return vouchers.getOrDefault(type, 0);
        }
    }

    public static class Card {
        public String cardId, cardNo, cardType, bankId, bankName, phone;
        public boolean settlement;

        public String bankIco() {
            return "bank/" + bankId + ".png";
        }
    }

    /** 收款码：NEW 刚生成，SET 已填金额，PAID 已支付，CANCELLED 已取消。 */
    public static class SkCode {
        public String code, payee, payer = "", reason = "", minTran = "0", feeType = "0";
        public String couponType = "", withdrType = "", status = "NEW", orderId = "";
        public BigDecimal money;

        public boolean open() {
            return status.equals("NEW") || status.equals("SET");
        }
    }

    public static class Order {
        public String orderId, orderNum, merId, orderType, cdType, status, cardId = "", cardNo = "", bankName = "";
        public String remark = "", couponType = "", minTran = "0";
        public BigDecimal amt, fee = money("0"), couponAmt = money("0");
        public LocalDateTime time = LocalDateTime.now();
    }

    public static class Msg {
        public String type, title, content;
        public LocalDateTime time = LocalDateTime.now();
        public boolean read;
    }

    /** 红包：type 0 新人 1 推荐 2 会员 3 定额；amt 抵扣手续费的金额，min/max 适用的交易金额。 */
    public static class Coupon {
        public String type;
        public BigDecimal amt, min, max;
    }

    public static class Sms {
        public String phone, code, type;
    }

    /**
     * 首信易订单：收款码的在线支付（code），或接入方下的其他业务订单（type；payee 收款人，金额 amount）。
     * status PROCESS 待支付，CHECKED 已验密（验证支付密码的订单），SUCCESS 已完成。
     */
    public static class WalletOrder {
        public String paymentToken, orderNumber, code, payer, status = "PROCESS";
        public String type = "ONLINEPAY", merchant = "", payee = "", remark = "";
        public BigDecimal amount;
    }

    public static class PayCode {
        public String qrNo, merId, cardId;
    }

    public static class Charge {
        public String valideData, merId, cardId, merName;
        public BigDecimal amt;
    }

    Store() {
        banner("banner/1.png", "/flypay/html/derivative/home/member/member.html", "会员权益");
        notices.add("收款到账实时通知，请留意消息中心");
        notices.add("绑定结算卡后即可提现");
        entry("2", "grid/share.png", "分享有礼", "/flypay/html/derivative/selfcenter/shop/jf_shop.html");
        entry("2", "grid/rate.png", "我的费率", "/flypay/html/derivative/selfcenter/coupon/my_rate.html");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("text1", "扫码收款，秒到账");
        d.put("createTime", String.valueOf(System.currentTimeMillis()));
        d.put("photo1_url", "banner/doc1.png");
        documents.add(d);
    }

    private void banner(String img, String action, String name) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("imgUrl", img);
        b.put("actionUrl", action);
        b.put("name", name);
        banners.add(b);
    }

    private void entry(String type, String img, String name, String url) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", type);
        e.put("img", img);
        e.put("name", name);
        e.put("webUrl", url);
        entries.add(e);
    }

    public synchronized String next() {
        return String.valueOf(++seq);
    }

    /** 给用户绑一张卡：开户行和卡类型按卡号的 BIN（bin() 须认得这个卡号）。 */
    public Card addCard(User u, String cardNo, String phone) {
        String[] b = bin(cardNo);
        Card c = new Card();
        c.cardId = next();
        c.cardNo = cardNo;
        c.bankId = b[1];
        c.bankName = b[2];
        c.cardType = b[3];
        c.phone = phone;
        u.cards.add(c);
        return c;
    }

    public String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    public User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    public User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** 新用户：信任注册时的设备，送欢迎消息、新人红包和提现券。 */
    public User register(String phone, String loginPwd, String device, String chnlId) {
        User u = new User();
        u.merId = "8" + next() + digits(8);
        u.merCode = "M" + u.merId.substring(1);
        u.phone = phone;
        u.loginPwd = loginPwd;
        u.chnlId = chnlId == null ? "" : chnlId;
        u.openDate = LocalDateTime.now().format(TIME).substring(0, 8);
        u.devices.add(device);
        u.token = newToken();
        Coupon c = new Coupon();
        c.type = "0";
        c.amt = money("5");
        c.min = money("100");
        c.max = SAME_MAX;
        u.coupons.add(c);
        u.vouchers.put("1", 2);
        u.vouchers.put("22", 1);
        for (User inviter : users.values()) {
            if (inviter.merCode.equals(u.chnlId)) { // 邀请码（推广链接的 inviteCode）是邀请人的 merCode：送推荐红包
                Coupon r = new Coupon();
                r.type = "1";
                r.amt = money("3");
                r.min = money("100");
                r.max = SAME_MAX;
                inviter.coupons.add(r);
                message(inviter, "N", "推荐奖励", "好友注册成功，推荐红包已放入您的卡包");
            }
        }
        users.put(u.merId, u);
        message(u, "N", "欢迎使用", "注册成功，新人红包已放入您的卡包");
        return u;
    }

    public String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public Sms newSms(String phone, String type) {
        Sms s = new Sms();
        s.phone = phone;
        s.code = digits(6);
        s.type = type;
        sms.put("MSG" + next(), s);
        return s;
    }

    public String msgCode(Sms s) {
        for (Map.Entry<String, Sms> e : sms.entrySet()) {
            if (e.getValue() == s) return e.getKey();
        }
        return "";
    }

    /** 校验短信验证码：回执码、手机号、验证码都对上才通过，通过后作废。 */
    public boolean checkSms(String msgCode, String phone, String code) {
        Sms s = msgCode == null ? null : sms.get(msgCode);
        if (s == null || !s.phone.equals(phone) || !s.code.equals(code)) return false;
        sms.remove(msgCode);
        return true;
    }

    public void message(User u, String type, String title, String content) {
        Msg m = new Msg();
        m.type = type;
        m.title = title;
        m.content = content;
        u.msgs.add(0, m);
    }

    public Order order(User u, String orderType, String cdType, BigDecimal amt, Card card) {
        Order o = new Order();
        o.orderId = next();
        o.orderNum = o.time.format(TIME) + o.orderId;
        o.merId = u.merId;
        o.orderType = orderType;
        o.cdType = cdType;
        o.status = "S";
        o.amt = amt;
        if (card != null) {
            o.cardId = card.cardId;
            o.cardNo = card.cardNo;
            o.bankName = card.bankName;
        }
        orders.add(o);
        return o;
    }

    /** 今日该卡的小额交易笔数。 */
    public int minTranToday(Card card) {
        String today = LocalDateTime.now().format(TIME).substring(0, 8);
        int n = 0;
        for (Order o : orders) {
            if (o.cardId.equals(card.cardId) && o.minTran.equals("1") && o.time.format(TIME).startsWith(today)) n++;
        }
        return n;
    }

    /**
     * 付款人用银行卡（card 为 null 时用余额）支付收款码：收款方入账（扣手续费，红包抵扣，提现券返现），
     * 双方记订单、发消息。返回失败原因，成功返回 null。
     */
    public String pay(SkCode c, User payer, Card card, String orderType) {
        User payee = users.get(c.payee);
        if (!c.open() || c.money == null) return "收款码已失效或未填写金额";
        if (!c.payer.isEmpty() && !c.payer.equals(payer.merId)) return "收款码正在被他人支付";
        if (card != null && c.minTran.equals("1") && minTranToday(card) >= MIN_TRAN_DAILY) return "该卡当日小额交易已达上限";
        if (card == null) {
            if (payer.avlAmt.compareTo(c.money) < 0) return "余额不足";
            payer.avlAmt = payer.avlAmt.subtract(c.money);
        }
        BigDecimal fee = c.money.multiply(RATE).setScale(2, RoundingMode.HALF_UP);
        Order in = order(payee, orderType, "1", c.money, card);
        in.remark = c.reason;
        Coupon coupon = payee.coupon(c.couponType);
        if (coupon != null && c.money.compareTo(coupon.min) >= 0 && c.money.compareTo(coupon.max) <= 0) {
            in.couponAmt = coupon.amt.min(fee);
            in.couponType = c.couponType;
            fee = fee.subtract(in.couponAmt);
            payee.coupons.remove(coupon);
        }
        in.fee = fee;
        BigDecimal credit = c.money.subtract(fee);
        if (payee.voucher(c.withdrType) > 0 && !c.withdrType.equals("22")) {
            payee.vouchers.put(c.withdrType, payee.voucher(c.withdrType) - 1);
            credit = credit.add(new BigDecimal(c.withdrType));
        }
        payee.avlAmt = payee.avlAmt.add(credit);
        payee.points += c.money.intValue();
        if (payer != payee) {
            Order out = order(payer, orderType, "-1", c.money, card);
            out.remark = c.reason;
            out.minTran = c.minTran;
            message(payer, "A", "付款成功", "您已付款" + c.money.toPlainString() + "元");
        } else {
            in.minTran = c.minTran;
        }
        c.status = "PAID";
        c.payer = payer.merId;
        c.orderId = in.orderId;
        message(payee, "A", "收款成功", "收款" + c.money.toPlainString() + "元已到账，到账金额" + credit.toPlainString() + "元");
        return null;
    }

    /**
     * 钱包订单的资金划转：付款人的余额（fromCard 非 null 时从这张卡扣）付出 amt，收款人收入 amt - fee 记入余额
     * （toCard 非 null 时打到这张卡）；双方各记一笔订单，自己的卡和余额之间（充值、提现）只记卡那一边的一笔。
     * 返回失败原因，成功返回 null。
     */
    public String move(User payer, Card fromCard, User payee, Card toCard, BigDecimal amt, BigDecimal fee, String orderType, String remark) {
        if (fromCard == null) {
            if (payer.avlAmt.compareTo(amt) < 0) return "余额不足";
            payer.avlAmt = payer.avlAmt.subtract(amt);
        }
        if (toCard == null) payee.avlAmt = payee.avlAmt.add(amt.subtract(fee));
        boolean own = payer == payee;
        if (!own) order(payer, orderType, "-1", amt, fromCard).remark = remark;
        Order in = order(payee, orderType, own && toCard != null ? "-1" : "1", amt, own && fromCard != null ? fromCard : toCard);
        in.remark = remark;
        in.fee = fee;
        return null;
    }

    /**
     * 商户扫了用户的付款码：记一笔待用户确认的扣款，返回 valideData（推送 type 222 的内容，用户确认后调 skAddnRecevie）。
     * 付款码不存在返回 null。
     */
    public String charge(String qrNo, BigDecimal amt, String merName) {
        PayCode pc = payCodes.remove(qrNo);
        if (pc == null) return null;
        Charge ch = new Charge();
        ch.valideData = "VD" + next() + digits(6);
        ch.merId = pc.merId;
        ch.cardId = pc.cardId;
        ch.amt = amt;
        ch.merName = merName;
        charges.put(ch.valideData, ch);
        return ch.valideData;
    }

    public static String[] bin(String cardNo) {
        if (cardNo == null || !cardNo.matches("\\d{15,19}")) return null;
        for (String[] b : BINS) {
            if (cardNo.startsWith(b[0])) return b;
        }
        return null;
    }

    public static BigDecimal money(String s) {
        return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    /** 金额字符串，格式不对返回 null。 */
    public static BigDecimal amount(String s) {
        try {
            BigDecimal m = new BigDecimal(s.trim());
            return m.scale() > 2 ? null : m.setScale(2);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
