package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.project.oula.http.DESutil;
import com.project.oula.util.UrlConstants;

/** 替代后台，经由 HTTP 和客户端自己的 DES 信封（DESutil）访问。
 * 和界面测试一样在 Robolectric 里跑：服务器只起一次，它的状态（Store）在同一个类加载器里。 */
@RunWith(RobolectricTestRunner.class)
public class OulaServerTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000) * 100);
    private static final String PWD = Store.md5("123456");

    @BeforeClass
    public static void startServer() {
        OulaServer.start();
    }

    @Test
    public void aPaidCollectionBecomesAnOrderAndCreditsThePayee() throws Exception {
        String phone = register().getString("phone");
        JSONObject login = call("login", null, "loginName", phone, "loginPwd", PWD);
        assertEquals("000", login.getString("respCode"));
        String token = login.getString("token");
        String cardId = addCard(token, phone, "6222021234567890123");
        String code = call("createCollectionCode", token, "money", "", "reason", "午餐", "MinTran", "0", "feeType", "0")
                .getString("codeInformation");
        assertEquals("0", call("addMoneyCollection", token, "codeInformation", code, "money", "100.00", "MinTran", "0").getString("type"));

        String pay = UrlConstants.SERVER_IP + "/onlinePay?content=" + code + "&merIdPay=" + login.getString("merId") + "&cardIdPay=" + cardId;
        assertTrue(http(pay, null, null, null).contains("100.00"));
        assertTrue(http(pay, "content=" + code + "&merIdPay=" + login.getString("merId") + "&cardIdPay=" + cardId,
                "application/x-www-form-urlencoded", null).contains("payFinish"));

        List<JSONObject> orders = call("queryOrderList", token, "orderType", "500", "cdType", "1", "pageNum", "1", "pageSize", "10")
                .getJSONArray("ordersInfo").toJavaList(JSONObject.class);
        assertEquals(1, orders.size());
        assertEquals("100.00", orders.get(0).getString("orderAmt"));
        assertEquals("0.60", orders.get(0).getString("orderFee"));
        assertEquals("99.40", call("userInfo", token).getString("avlAmt"));
        assertEquals("001", call("validationTwo", token, "codeInformation", code).getString("respCode"));
    }

    @Test
    public void registrationRefusesAWrongSmsCodeAndADuplicatePhone() throws Exception {
        String phone = nextPhone();
        JSONObject sms = call("sendSms", null, "phone", phone, "smsType", "10");
        String wrong = sms.getString("smsCode").equals("000000") ? "111111" : "000000";
        assertEquals("001", call("register", null, "loginName", phone, "smsCode", wrong, "msgCode", sms.getString("msgCode"),
                "loginPwd", PWD).getString("respCode"));
        assertEquals("N", call("mobileExistVerify", null, "loginName", phone).getString("isExist"));

        String taken = register().getString("phone");
        assertEquals("Y", call("mobileExistVerify", null, "loginName", taken).getString("isExist"));
        assertEquals("001", call("sendSms", null, "phone", taken, "smsType", "10").getString("respCode"));
    }

    @Test
    public void loginChecksThePasswordAndTheDevice() throws Exception {
        String phone = register().getString("phone");
        assertEquals("001", call("login", null, "loginName", phone, "loginPwd", Store.md5("654321")).getString("respCode"));
        assertEquals("110", call("login", null, "loginName", phone, "loginPwd", PWD, "IMEI", "860000000000001").getString("respCode"));

        JSONObject sms = call("loginVerifySms", null, "phone", phone, "smsType", "90");
        assertEquals("000", call("verifyPhone", null, "phone", phone, "IMEI", "860000000000001",
                "smsCode", sms.getString("smsCode"), "msgCode", sms.getString("msgCode")).getString("respCode"));
        assertEquals("000", call("login", null, "loginName", phone, "loginPwd", PWD, "IMEI", "860000000000001").getString("respCode"));
    }

    @Test
    public void anUnknownTokenIsSentBackToLogin() throws Exception {
        assertEquals("008", call("userInfo", "no-such-token").getString("respCode"));
        assertEquals("008", call("bindCardList", null, "cardType", "").getString("respCode"));
    }

    @Test
    public void theSettlementCardCannotBeDeletedUntilAnotherTakesItsPlace() throws Exception {
        JSONObject user = register();
        String token = user.getString("token"), phone = user.getString("phone");
        JSONObject sms = call("sendBankSms", token, "phone", phone, "smsType", "80");
        assertEquals("000", call("updateCard", token, "cardNo", "6228481234567890", "reservedPhone", phone,
                "theCode", sms.getString("smsCode"), "msgCode", sms.getString("msgCode")).getString("respCode"));
        String other = addCard(token, phone, "6217001234567890");
        String settlement = null;
        for (JSONObject c : call("bindCardList", token, "cardType", "").getJSONArray("ordersInfo").toJavaList(JSONObject.class)) {
            if (c.getString("isSettlmentCard").equals("1")) settlement = c.getString("cardId");
        }
        assertEquals("001", call("deleteBankCard", token, "cardId", settlement).getString("respCode"));
        assertEquals("000", call("updateSltBankCard", token, "cardId", other).getString("respCode"));
        assertEquals("000", call("deleteBankCard", token, "cardId", settlement).getString("respCode"));
        assertEquals("1", call("userInfo", token).getString("settlementStatus"));
    }

    @Test
    public void verifyPasswordComparesWithThePayPasswordThatWasSet() throws Exception {
        String token = register().getString("token");
        assertEquals("001", call("verifyPassword", token, "transPwd", Store.md5("112233")).getString("respCode"));
        assertEquals("000", call("addPayPwd", token, "newPwd", Store.md5("112233")).getString("respCode"));
        assertEquals("002", call("verifyPassword", token, "transPwd", Store.md5("332211")).getString("respCode"));
        assertEquals("000", call("verifyPassword", token, "transPwd", Store.md5("112233")).getString("respCode"));
    }

    private static String nextPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** 新用户：取注册短信验证码后注册；返回注册应答，加上 phone。 */
    private static JSONObject register() throws Exception {
        String phone = nextPhone();
        JSONObject sms = call("sendSms", null, "phone", phone, "smsType", "10");
        JSONObject reg = call("register", null, "loginName", phone, "smsCode", sms.getString("smsCode"),
                "msgCode", sms.getString("msgCode"), "loginPwd", PWD);
        assertEquals("000", reg.getString("respCode"));
        reg.put("phone", phone);
        return reg;
    }

    private static String addCard(String token, String phone, String cardNo) throws Exception {
        JSONObject sms = call("sendBankSms", token, "phone", phone, "smsType", "80");
        assertEquals("000", call("addBankCard", token, "cardNo", cardNo, "reservedPhone", phone,
                "theCode", sms.getString("smsCode"), "msgCode", sms.getString("msgCode")).getString("respCode"));
        for (JSONObject c : call("bindCardList", token, "cardType", "").getJSONArray("ordersInfo").toJavaList(JSONObject.class)) {
            if (c.getString("cardNo").equals(cardNo)) return c.getString("cardId");
        }
        throw new AssertionError("card not listed");
    }

    /** 像 HttpRequest 一样封装请求（默认带 15 个 0 的 IMEI），解开加密应答。 */
    static JSONObject call(String api, String token, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        body.put("IMEI", "000000000000000");
        for (int i = 0; i < kv.length; i += 2) body.put(kv[i], kv[i + 1]);
        String sealed = DESutil.EncryptAsDoNet(URLEncoder.encode(body.toJSONString(), "utf-8"), "CHANGEME");
        JSONObject envelope = new JSONObject();
        envelope.put("flypayContent", sealed);
        String reply = http(UrlConstants.SERVER_IP + "/" + api, envelope.toJSONString(), "application/json", token);
        String plain = DESutil.DecryptDoNet(JSON.parseObject(reply).getString("flypayContent"), "CHANGEME");
        return JSON.parseObject(URLDecoder.decode(plain, "utf-8"));
    }

    private static String http(String url, String body, String type, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
