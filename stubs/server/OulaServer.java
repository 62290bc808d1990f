// 替身：oula 应用的后台（flypayfx 服务端）拿不到，这是在本机运行的小型替代后台（com.sun.net.httpserver，内存状态）。
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.project.oula.http.DESutil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 地址（与 UrlConstants 一致）：
 * POST /flypayfx/mobile/&lt;接口&gt;：请求体 {"flypayContent": DES(URL 编码的 JSON)}，应答同样加密；
 * 多段上传（multipart/form-data）的应答是明文 JSON；GET /flypayfx/mobile/getImage/&lt;路径&gt;：图片；
 * /flypayfx/mobile/onlinePay 等支付页、/flypay/html/... 的 H5 页面、根目录下的静态页（见 Pages）。
 */
public class OulaServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    static final String API = "/flypayfx/mobile/";
    static final String KEY = "CHANGEME";   // 与 HttpRequest.keys 相同的 DES 密钥
    private static HttpServer server;
    private static boolean running;

    /**
     * 在 127.0.0.1:18080 启动，每个 JVM 一次；重复调用无害。端口已被占用时（同一 JVM 里另一个
     * Robolectric 类加载器已经启动了它）视为已在运行。
     */
    public static synchronized void start() {
        if (running) return;
        try {
            server = bind();
            server.createContext("/", OulaServer::serve);
            server.createContext("/wallet/", WalletApi::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "oula-server");
                t.setDaemon(true);
                return t;
            }));
            // 分派线程继承启动它的线程的 daemon 属性：在守护线程里启动，服务器不会拖住 JVM 退出
            Thread t = new Thread(server::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (BindException e) {
            server = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = true;
    }

    /** 端口被另一个 JVM（并行跑的另一份测试）占着时等它放开；被本 JVM 另一个类加载器占着时抛 BindException。 */
    private static HttpServer bind() throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
                System.setProperty("oula.server", "running");
                return s;
            } catch (BindException e) {
                if (System.getProperty("oula.server") != null || i >= 1200) throw e;
                Thread.sleep(500);
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? HOST + ":" + PORT : host);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API + "getImage/")) {
                byte[] img = image(path.substring(API.length() + 9));
                send(ex, img == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img == null ? new byte[0] : img);
                return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", shape(path, 0));
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!path.startsWith(API) || Pages.MOBILE.contains(path.substring(API.length()))) {
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                String html;
                synchronized (Store.get()) {
                    html = Pages.page(path, ex.getRequestMethod(), params, base);
                }
                send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean multipart = type != null && type.startsWith("multipart/");
            List<byte[]> files = new ArrayList<>();
            Map<String, String> fields = multipart ? multipart(body, type, files) : open(body);
            Map<String, Object> reply;
            synchronized (Store.get()) {
                reply = Api.handle(path.substring(API.length()), fields, files, ex.getRequestHeaders().getFirst("token"), base);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String json = JSON.toJSONString(reply);
            send(ex, 200, "application/json;charset=UTF-8", (multipart ? json : seal(json)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** 解开请求信封：Base64 → DES 解密 → URL 解码 → JSON，值一律转成字符串。 */
    static Map<String, String> open(byte[] body) throws Exception {
        String sealed = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("flypayContent");
        JSONObject json = JSON.parseObject(URLDecoder.decode(DESutil.DecryptDoNet(sealed, KEY), "UTF-8"));
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (e.getValue() != null) fields.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return fields;
    }

    /** 封装应答：{"flypayContent": Base64(DES(URL 编码的 JSON))}。 */
    static String seal(String json) throws Exception {
        JSONObject o = new JSONObject();
        o.put("flypayContent", DESutil.EncryptAsDoNet(URLEncoder.encode(json, "UTF-8"), KEY));
        return o.toJSONString();
    }

    static Map<String, String> form(String query) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /** 多段上传：文本字段放入返回的表，文件内容按顺序放入 files。 */
    static Map<String, String> multipart(byte[] body, String type, List<byte[]> files) {
        byte[] delim = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, gap, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher m = NAME.matcher(headers);
            if (headers.contains("filename=")) files.add(data);
            else if (m.find()) fields.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** getImage：上传的头像；qr/&lt;收款码&gt;.png 生成二维码；银行、轮播、宫格的图是纯色形状的替身。 */
    private static byte[] image(String path) throws Exception {
        synchronized (Store.get()) {
            byte[] img = Store.get().images.get(path);
            if (img != null) return img;
            if (path.startsWith("qr/") && path.endsWith(".png")) {
                String code = path.substring(3, path.length() - 4);
                if (!Store.get().codes.containsKey(code)) return null;
                BitMatrix bm = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
                BufferedImage im = new BufferedImage(bm.getWidth(), bm.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < bm.getWidth(); x++) {
                    for (int y = 0; y < bm.getHeight(); y++) im.setRGB(x, y, bm.get(x, y) ? 0 : 0xffffff);
                }
                img = png(im);
            } else if (path.matches("(bank|banner|grid)/.*\\.png")) {
                img = shape(path, Store.get().images.size());
            } else {
                return null;
            }
            Store.get().images.put(path, img);
            return img;
        }
    }

    private static final int[] COLORS = {0x4FC3F7, 0x81C784, 0xFFB74D, 0xBA68C8, 0xE57373, 0x4DB6AC, 0x7986CB, 0xA1887F};

    /** 第 n 张替身图：轮播、资讯图是一整块长方形，图标是圆，颜色按 n 轮换。 */
    private static byte[] shape(String path, int n) throws IOException {
        boolean banner = path.startsWith("banner/");
        int w = banner ? 320 : 64, h = banner ? 128 : 64;
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(COLORS[n % COLORS.length]));
        if (banner) g.fillRect(0, 0, w, h); else g.fillOval(0, 0, w, h);
        g.dispose();
        return png(im);
    }

    private static byte[] png(BufferedImage im) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
