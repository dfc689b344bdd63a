/*
 * 替身：App 所连的店铺后端（各个 .example 主机上的 JSON 接口）。
 *
 * 只用 JDK（com.sun.net.httpserver），状态都在内存里，启动时读入种子数据
 * stubs/server/shopserver/seed.txt（相对于工作目录，即项目根目录）。接口按路径分派，不看主机名；
 * App 一侧由系统属性 stubs.server 把所有请求改发到这里。短信不会真的发出：验证码打印到标准输出，
 * 测试用 smsCode(phone) 读取。上传的图片存在内存里，由 GET /uploads/<名字> 送回；种子里的图片
 * 由 GET /img/<名字>.png 现画一张纯色图。
 *
 * 测试里：ShopServer server = ShopServer.start(0);  // 空闲端口，并设置 System 属性 stubs.server
 *         …… server.account("13800000000") ……;  server.stop();
 * 单独运行：mvn test-compile 之后，在项目根目录执行
 *         java -cp target/test-classes shopserver.ShopServer 8080
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static shopserver.Store.str;

public final class ShopServer {
    static final String COOKIE = "KDSESSION";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    /** 会话：登录的账户，以及登录前的短信验证状态。 */
    static final class Session {
        String id, uid, smsPhone, verified;
        final Set<String> parts = new HashSet<>();
    }

    /** 一次请求：参数（查询串和请求体合并，同名取最后一个）、上传的文件、会话、登录的账户。 */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final List<Map<String, Object>> files = new ArrayList<>();
        Session session;
        Map<String, Object> user;
        String newCookie;

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Api api;
    private final Map<String, Session> sessions = new HashMap<>();

    private ShopServer(HttpServer http) {
        this.http = http;
        this.store = new Store(url());
        this.api = new Api(store, this);
    }

    public static ShopServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ShopServer server = new ShopServer(http);
            http.createContext("/", server::serve);
            http.start();
            System.setProperty("stubs.server", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("店铺后端替身已启动：" + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- 给测试看状态用的读取方法 ----

    /** 为这个手机号最近生成的短信验证码；没有则为 null。 */
    public synchronized String smsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    /** 按手机号找账户（键：id、username、password、role、supplier_uid、fx_payed、shopname、mall_logo…）。 */
    public synchronized Map<String, Object> account(String phone) {
        return store.find("user", "username", phone);
    }

    /** 某账户小店里按名字找商品（键：id、name、min_price、is_added、category_id、spl_product_id、stocks…）。 */
    public synchronized Map<String, Object> product(String phone, String name) {
        for (Map<String, Object> p : store.all("product", "uid", str(account(phone), "id"))) {
            if (str(p, "name").equals(name)) return p;
        }
        return null;
    }

    /** 按订单号找订单（键：status、express、waybill、uid、spl_uid、items…）。 */
    public synchronized Map<String, Object> order(String serialNumber) {
        return store.find("order", "serial_number", serialNumber);
    }

    /** 建一个新账户（已付门槛费，有店名），像注册并开店之后那样；返回账户。 */
    public synchronized Map<String, Object> addAccount(String phone, String password) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("username", phone);
        u.put("password", password);
        u.put("fx_payed", "1");
        u.put("shopname", phone + "的小店");
        return store.user(u);
    }

    /** 给这个手机号的小店建一张订单：status 状态，买家 customerId，每件商品按小店商品 id 记一条明细；返回订单。 */
    public synchronized Map<String, Object> addOrder(String phone, String status, String customerId, String... productIds) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("serial_number", "KD" + Store.now() + store.newId());
        o.put("uid", str(account(phone), "id"));
        o.put("status", status);
        o.put("customer_id", customerId);
        o.put("name", "客户" + customerId);
        o.put("phone", "13712345678");
        o.put("address", "上海市黄浦区南京东路 " + customerId + " 号");
        store.order(o);
        for (String id : productIds) store.item(o, new LinkedHashMap<String, Object>(Map.of("product_id", id)));
        return o;
    }

    /**
     * 某类记录的快照：user、product、type、order、auth、apply、brand、bulletin、read、upload、charge、
     * share、visit、spl_product、spl_category、banner、article、express、version。
     * 列表是副本，记录本身是活的 Map（测试可借此改目录数据，例如 version 的 "version"）。
     */
    public synchronized List<Map<String, Object>> records(String kind) {
        return new ArrayList<>(store.table(kind));
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        Req r = new Req();
        try {
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                boolean get = ex.getRequestMethod().equals("GET");
                if (get && path.startsWith("/uploads/")) {
                    String name = path.substring("/uploads/".length());
                    body = store.files.get(name);
                    type = store.fileTypes.get(name);
                    if (body == null) {
                        body = new byte[0];
                        status = 404;
                    }
                } else if (get && path.startsWith("/img/")) {
                    body = image(path);
                    type = "image/png";
                } else if (get && (path.matches("/shop/\\d+(/.*)?") || path.matches("/(invite|brand|page|app)/.*"))) {
                    body = page(path).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    readParams(ex, r);
                    body = Json.write(api.call(path, r)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = Json.write(Api.obj("code", 500, "msg", "服务器错误：" + e, "message", "服务器错误：" + e))
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (r.newCookie != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.newCookie + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 取会话（没有就发一个新的 Cookie），再合并查询串、表单或 multipart 请求体里的参数。 */
    private void readParams(HttpExchange ex, Req r) throws IOException {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile(COOKIE + "=([^;\\s]+)").matcher(cookies == null ? "" : cookies);
        r.session = m.find() ? sessions.get(m.group(1)) : null;
        if (r.session == null) {
            r.session = new Session();
            renew(r);
        }
        r.user = r.session.uid == null ? null : store.user(r.session.uid);
        // 同一个任务对象的参数会越积越多：GET 以查询串为准，其余以请求体为准（后读入的覆盖先读入的）
        boolean get = ex.getRequestMethod().equals("GET");
        if (!get) form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(ct == null ? "" : ct);
        if (ct != null && ct.startsWith("multipart/") && b.find()) {
            multipart(new String(body, StandardCharsets.ISO_8859_1), "--" + b.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r);
        }
        if (get) form(ex.getRequestURI().getRawQuery(), r);
    }

    /** 名=值&…；只有名字没有“=”的（App 里的 null 值）当作没给。 */
    private static void form(String text, Req r) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Besides the name-only case, a pair with an empty name such as "=x" is dropped; the
            // URL standard's form parsing would keep it as an empty name with value x.
            if (eq > 0) {
                r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(String body, String delim, Req r) {
        int pos = body.indexOf(delim);
        while (pos >= 0 && !body.startsWith("--", pos + delim.length())) {
            int start = body.indexOf("\r\n", pos) + 2, end = body.indexOf("\r\n" + delim, start);
            if (end < 0) break;
            int split = body.indexOf("\r\n\r\n", start);
            String headers = utf8(body.substring(start, split)), content = body.substring(split + 4, end);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (filename == null) {
                r.params.put(name, utf8(content));
            } else {
                Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)").matcher(headers);
                r.files.add(Api.obj("part", name, "filename", filename, "type", t.find() ? t.group(1) : "",
                        "bytes", content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = end + 2;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String attr(String headers, String key) {
        // Only quoted values are matched; a Content-Disposition parameter may also be an unquoted
        // token under RFC 2183, and such a parameter yields null here.
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private void renew(Req r) {
        sessions.remove(r.session.id);
        r.session.id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(r.session.id, r.session);
        r.newCookie = r.session.id;
    }

    /** 登录或注册：会话绑定到账户，并换发会话 Cookie。 */
    void bind(Req r, Map<String, Object> user) {
        renew(r);
        r.session.uid = str(user, "id");
        r.user = user;
    }

    void logout(Req r) {
        sessions.remove(r.session.id);
    }

    // ---- 图片和网页 ----

    /** 种子数据里的图片：按名字取一种颜色，画一张纯色 PNG。 */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 店铺页、商品页（记一次访客）、邀请页、品牌页、公告和文案页：一张简单的 HTML。 */
    private String page(String path) {
        String[] seg = path.split("/");
        String title = path, text = "";
        if (seg[1].equals("shop")) {
            Map<String, Object> u = store.user(seg[2]), p = seg.length > 4 ? store.product(seg[2], seg[4]) : null;
            store.visit(seg[2], String.valueOf(Store.now()));
            title = str(u, "shopname");
            text = p == null ? "" : str(p, "name") + " ¥" + str(p, "min_price");
        } else if (seg[1].equals("page") && seg.length > 3) {
            Map<String, Object> rec = store.find(seg[2], "id", seg[3]);
            title = str(rec, "title");
            text = str(rec, seg[2].equals("article") ? "description" : "summary");
        } else if (seg[1].equals("invite") && seg.length > 2) {
            title = "邀请码 " + seg[2];
        } else if (seg[1].equals("brand") && seg.length > 2) {
            title = str(store.find("brand", "uid", seg[2]), "name");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
