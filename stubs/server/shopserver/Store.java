/*
 * Holds all backend state in memory: tables of records keyed by kind, config values, SMS codes and
 * uploaded files. It is filled at construction from seed lines of the form kind|key=value|…, where
 * {base} becomes the server URL and now, now-Nd or now-Nh become epoch seconds. Insert helpers
 * fill missing keys with defaults before adding a record, and generated ids come from one counter
 * starting at 30000. Customers, income flows, withdrawable balance, invite rewards and
 * distributors are recomputed from orders, products and users on each call. Any call to
 * orders(uid) also closes every unpaid order older than 24 hours in the whole table.
 */
package shopserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 后端替身的内存状态：记录表（每条记录是 键→字符串 的 Map，图片和明细是 List），种子数据的读入，
 * 以及由订单、商品等算出来的派生数据（客户、收入流水、报表、邀请、分销员）。
 */
final class Store {
    static final Path SEED = Paths.get("stubs/server/shopserver/seed.txt");
    private static final Pattern NOW = Pattern.compile("now(-(\\d+)([dh]))?");

    final String base;
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, String> config = new HashMap<>();
    /** 每个手机号最近一次生成的短信验证码。 */
    final Map<String, String> smsCodes = new HashMap<>();
    /** 上传的文件：名字 → 内容、类型。 */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Random random = new Random();
    private int nextId = 30000;

    Store(String base) {
        this.base = base;
        try {
            List<String> lines = Files.exists(SEED) ? Files.readAllLines(SEED, StandardCharsets.UTF_8)
                    : new BufferedReader(new InputStreamReader(Store.class.getResourceAsStream("seed.txt"),
                    StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
            for (String line : lines) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) seed(line.trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException("读不到种子数据 " + SEED.toAbsolutePath(), e);
        }
    }

    // ---- 种子：每行 类型|键=值|键=值… ----

    private void seed(String line) {
        String[] parts = line.split("\\|");
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 1; k < parts.length; k++) {
            int eq = parts[k].indexOf('=');
            String key = parts[k].substring(0, eq);
            String v = parts[k].substring(eq + 1).replace("{base}", base);
            Matcher m = NOW.matcher(v);
            if (m.matches()) {
                v = String.valueOf(now() - (m.group(1) == null ? 0
                        : Long.parseLong(m.group(2)) * ("d".equals(m.group(3)) ? 86400 : 3600)));
            }
            r.put(key, key.equals("images") ? new ArrayList<>(Arrays.asList(v.split(";"))) : v);
        }
        switch (parts[0]) {
            case "config":
                for (Map.Entry<String, Object> e : r.entrySet()) config.put(e.getKey(), (String) e.getValue());
                break;
            case "user":
                user(r);
                break;
            case "product":
                product(r);
                break;
            case "stock":
                stocks(find("spl_product", "id", (String) r.remove("spl"))).add(r);
                break;
            case "shelf":
                shelve((String) r.remove("uid"), (String) r.remove("spl")).putAll(r);
                break;
            case "order":
                order(r);
                break;
            case "item":
                item(find("order", "serial_number", (String) r.remove("order")), r);
                break;
            case "visit":
                for (int k = Integer.parseInt((String) r.get("count")); k > 0; k--) visit((String) r.get("uid"), (String) r.get("time"));
                break;
            default:
                table(parts[0]).add(r);
        }
    }

    // ---- 通用 ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static double num(Object s) {
        try {
            return Double.parseDouble(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Map<String, Object> r, String key) {
        Object v = r == null ? null : r.get(key);
        return v == null ? "" : v.toString();
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    List<Map<String, Object>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    Map<String, Object> find(String kind, String key, String value) {
        for (Map<String, Object> r : table(kind)) {
            if (str(r, key).equals(value)) return r;
        }
        return null;
    }

    List<Map<String, Object>> all(String kind, String key, String value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : table(kind)) {
            if (str(r, key).equals(value)) list.add(r);
        }
        return list;
    }

    /** 按 add_time 倒序（同一时刻按 id 倒序）。 */
    static void newestFirst(List<Map<String, Object>> list, String timeKey) {
        list.sort(Comparator.comparingDouble((Map<String, Object> r) -> -num(r.get(timeKey)))
                .thenComparingDouble(r -> -num(r.get("id"))));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> r, String key) {
        return (List<Map<String, Object>>) r.computeIfAbsent(key, k -> new ArrayList<>());
    }

    static List<Map<String, Object>> stocks(Map<String, Object> r) {
        return list(r, "stocks");
    }

    static List<Map<String, Object>> items(Map<String, Object> order) {
        return list(order, "items");
    }

    @SuppressWarnings("unchecked")
    static List<String> images(Map<String, Object> r) {
        return (List<String>) r.computeIfAbsent("images", k -> new ArrayList<String>());
    }

    // ---- 账户 ----

    /** 补齐账户的各个键后存入；新注册的账户没有店铺、未付门槛费。 */
    Map<String, Object> user(Map<String, Object> r) {
        String id = (String) r.computeIfAbsent("id", k -> newId());
        for (String k : new String[]{"password", "role", "supplier_uid", "invited_by", "shopname", "mall_logo", "mall_banner"}) {
            r.putIfAbsent(k, "");
        }
        for (String k : new String[]{"fx_payed", "own_goods", "login_ct", "is_mobilealipay_isavailable",
                "is_vgwxpay_isavailable", "is_baifubaopay_isavailable"}) {
            r.putIfAbsent(k, "0");
        }
        r.putIfAbsent("user_code", "KD" + id);
        r.putIfAbsent("crypt_id", Long.toHexString(id.hashCode() * 2654435761L));
        r.putIfAbsent("rong_cloud_user_id", "kd" + id);
        r.putIfAbsent("rong_cloud_token", r.get("rong_cloud_user_id") + ":" + r.get("crypt_id"));
        r.putIfAbsent("add_time", String.valueOf(now()));
        table("user").add(r);
        return r;
    }

    Map<String, Object> user(String id) {
        return find("user", "id", id);
    }

    /** employer 由账户本身决定；挂在某个供应商名下的是 employee；其余为空。 */
    String role(Map<String, Object> u) {
        if ("employer".equals(str(u, "role"))) return "employer";
        return str(u, "supplier_uid").isEmpty() ? "" : "employee";
    }

    String makeSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[shopserver] 短信验证码 " + phone + " : " + code);
        return code;
    }

    // ---- 商品 ----

    Map<String, Object> product(Map<String, Object> r) {
        r.putIfAbsent("id", newId());
        for (String k : new String[]{"spl_product_id", "category_id", "is_recommend", "is_deleted", "sale_count",
                "stock", "is_multi_spec"}) {
            r.putIfAbsent(k, "0");
        }
        for (String k : new String[]{"spl_uid", "spl_type", "article_ids", "content"}) r.putIfAbsent(k, "");
        r.putIfAbsent("is_added", "1");
        r.putIfAbsent("freight", "0.00");
        r.putIfAbsent("min_price", "0.00");
        r.putIfAbsent("add_time", String.valueOf(now()));
        r.putIfAbsent("thumb", images(r).isEmpty() ? "" : images(r).get(0));
        stocks(r);
        table("product").add(r);
        return r;
    }

    Map<String, Object> product(String uid, String id) {
        Map<String, Object> p = find("product", "id", id);
        return p != null && str(p, "uid").equals(uid) ? p : null;
    }

    /** 把市场商品上架到用户的小店：已有就重新上架，没有就照供应商商品建一件。 */
    Map<String, Object> shelve(String uid, String splId) {
        Map<String, Object> spl = find("spl_product", "id", splId);
        if (spl == null) return null;
        for (Map<String, Object> p : all("product", "uid", uid)) {
            if (str(p, "spl_product_id").equals(splId)) {
                p.put("is_added", "1");
                return p;
            }
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("uid", uid);
        p.put("spl_product_id", splId);
        p.put("spl_uid", str(spl, "spl_uid"));
        p.put("spl_type", "0");
        for (String k : new String[]{"name", "thumb", "content", "min_price", "freight", "article_ids"}) p.put(k, str(spl, k));
        p.put("images", new ArrayList<>(images(spl)));
        int stock = 0;
        List<Map<String, Object>> stocks = new ArrayList<>();
        for (Map<String, Object> s : stocks(spl)) {
            Map<String, Object> c = new LinkedHashMap<>(s);
            c.put("price", str(spl, "min_price"));
            stocks.add(c);
            stock += (int) num(s.get("stock_count"));
        }
        p.put("stocks", stocks);
        p.put("stock", String.valueOf(stock));
        p.put("is_multi_spec", stocks.size() > 1 ? "1" : "0");
        return product(p);
    }

    boolean onSale(String uid, String splId) {
        for (Map<String, Object> p : all("product", "uid", uid)) {
            if (str(p, "spl_product_id").equals(splId) && str(p, "is_added").equals("1")) return true;
        }
        return false;
    }

    /** 正在分销（已上架）这件市场商品的人数。 */
    String favoriteCount(String splId) {
        int n = 0;
        for (Map<String, Object> p : all("product", "spl_product_id", splId)) {
            if (str(p, "is_added").equals("1")) n++;
        }
        return String.valueOf(n);
    }

    String commission(Map<String, Object> spl) {
        return money(num(spl.get("min_price")) - num(spl.get("spl_price")));
    }

    // ---- 订单 ----

    Map<String, Object> order(Map<String, Object> r) {
        for (String k : new String[]{"spl_uid", "express", "waybill", "delivered_time", "customer_id", "name",
                "phone", "address", "portrait"}) {
            r.putIfAbsent(k, "");
        }
        r.putIfAbsent("total_freight", "0.00");
        r.putIfAbsent("status", "2");
        r.putIfAbsent("add_time", String.valueOf(now()));
        items(r);
        table("order").add(r);
        return r;
    }

    /** 订单明细：商品名、图、单价取自小店商品；市场商品另记供货价，订单记下供应商。 */
    void item(Map<String, Object> order, Map<String, Object> it) {
        Map<String, Object> p = find("product", "id", str(it, "product_id"));
        it.putIfAbsent("product_name", str(p, "name"));
        it.putIfAbsent("product_thumb", str(p, "thumb"));
        it.putIfAbsent("unit_price", str(p, "min_price"));
        it.putIfAbsent("amount", "1");
        it.putIfAbsent("spec_desc", "");
        it.put("spl_product_id", p == null ? "0" : str(p, "spl_product_id"));
        Map<String, Object> spl = find("spl_product", "id", str(it, "spl_product_id"));
        it.put("spl_price", spl == null ? "0.00" : str(spl, "spl_price"));
        if (spl != null) order.put("spl_uid", str(spl, "spl_uid"));
        items(order).add(it);
    }

    static String statusDesc(String status) {
        switch (status) {
            case "1": return "待付款";
            case "2": return "待发货";
            case "3": return "已发货";
            default: return "已取消";
        }
    }

    static boolean paid(Map<String, Object> o) {
        return str(o, "status").equals("2") || str(o, "status").equals("3");
    }

    static double itemsTotal(Map<String, Object> o, boolean splOnly) {
        double t = 0;
        for (Map<String, Object> it : items(o)) {
            if (!splOnly || !str(it, "spl_product_id").equals("0")) t += num(it.get("unit_price")) * num(it.get("amount"));
        }
        return t;
    }

    static double commissionTotal(Map<String, Object> o) {
        double t = 0;
        for (Map<String, Object> it : items(o)) {
            if (!str(it, "spl_product_id").equals("0")) {
                t += (num(it.get("unit_price")) - num(it.get("spl_price"))) * num(it.get("amount"));
            }
        }
        return t;
    }

    /** 卖家看得到的订单：自己店里的，和自己供货的；超过 24 小时未付款的先自动关闭。 */
    List<Map<String, Object>> orders(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : table("order")) {
            if (str(o, "status").equals("1") && num(o.get("add_time")) < now() - 86400) o.put("status", "4");
            if (str(o, "uid").equals(uid) || str(o, "spl_uid").equals(uid)) list.add(o);
        }
        newestFirst(list, "add_time");
        return list;
    }

    /** 客户：按买家汇总自己店里的订单。 */
    List<Map<String, Object>> customers(String uid) {
        Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
        for (Map<String, Object> o : orders(uid)) {
            if (!str(o, "uid").equals(uid)) continue;
            Map<String, Object> c = byId.get(str(o, "customer_id"));
            if (c == null) {
                c = new LinkedHashMap<>();
                c.put("customer_id", str(o, "customer_id"));
                for (String k : new String[]{"portrait", "name", "phone", "address"}) c.put(k, str(o, k));
                c.put("orders", new ArrayList<Map<String, Object>>());
                c.put("total", 0.0);
                byId.put(str(o, "customer_id"), c);
            }
            list(c, "orders").add(o);
            if (paid(o)) c.put("total", (Double) c.get("total") + itemsTotal(o, false));
        }
        return new ArrayList<>(byId.values());
    }

    // ---- 收入与提现 ----

    int rebateDays() {
        return Integer.parseInt(config.getOrDefault("rebate_days", "7"));
    }

    /** 收入流水：已付款订单的每条明细。自营为货款(1)，分销为佣金(2)，供应商得供货款(3)；运费记在第一条上。 */
    List<Map<String, Object>> flows(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders(uid)) {
            if (!paid(o)) continue;
            boolean seller = str(o, "uid").equals(uid), freightDone = false;
            int n = 0;
            for (Map<String, Object> it : items(o)) {
                boolean spl = !str(it, "spl_product_id").equals("0");
                String type = seller ? (spl ? "2" : "1") : "3";
                if (!seller && !spl) continue;
                double unit = num(it.get(type.equals("1") ? "unit_price" : "spl_price")), amount = num(it.get("amount"));
                double balance = type.equals("2") ? (num(it.get("unit_price")) - unit) * amount : unit * amount;
                boolean withFreight = !freightDone && !type.equals("2");
                freightDone |= withFreight;
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("id", str(o, "serial_number") + "-" + (++n));
                f.put("balance_type", type);
                f.put("balance", money(balance));
                f.put("freight", withFreight ? str(o, "total_freight") : "0.00");
                f.put("price", str(it, type.equals("3") ? "spl_price" : "unit_price"));
                f.put("amount", str(it, "amount"));
                f.put("name", str(it, "product_name"));
                f.put("serialnumber", str(o, "serial_number"));
                f.put("addtime", str(o, "add_time"));
                f.put("endtime", String.valueOf((long) num(o.get("add_time")) + 86400L * rebateDays()));
                f.put("spl_rebate_time", String.valueOf(rebateDays()));
                list.add(f);
            }
        }
        return list;
    }

    /** 可提现余额：已过结算期的流水减去全部提现申请。 */
    double totalMoney(String uid) {
        double t = 0;
        for (Map<String, Object> f : flows(uid)) {
            if (num(f.get("endtime")) <= now()) t += num(f.get("balance")) + num(f.get("freight"));
        }
        for (Map<String, Object> a : all("apply", "uid", uid)) t -= num(a.get("amount"));
        return t;
    }

    double applied(String uid, String finished) {
        double t = 0;
        for (Map<String, Object> a : all("apply", "uid", uid)) {
            if (str(a, "is_finished").equals(finished)) t += num(a.get("amount"));
        }
        return t;
    }

    // ---- 邀请、分销员 ----

    /** 受邀人付过门槛费或开张有单即“已成交”，邀请人得一笔奖励。 */
    boolean dealt(Map<String, Object> invitee) {
        if (str(invitee, "fx_payed").equals("1")) return true;
        for (Map<String, Object> o : all("order", "uid", str(invitee, "id"))) {
            if (paid(o)) return true;
        }
        return false;
    }

    List<Map<String, Object>> invitees(String uid) {
        List<Map<String, Object>> list = all("user", "invited_by", uid);
        newestFirst(list, "add_time");
        return list;
    }

    double inviteMoney(String uid) {
        double t = 0;
        for (Map<String, Object> u : invitees(uid)) {
            if (dealt(u)) t += num(config.getOrDefault("invite_reward", "0"));
        }
        return t;
    }

    /** 供应商的分销员：他的员工、受他邀请注册的人，以及上架了他的商品的人。 */
    List<Map<String, Object>> distributors(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : table("user")) {
            boolean shelved = false;
            for (Map<String, Object> p : all("product", "uid", str(u, "id"))) shelved |= str(p, "spl_uid").equals(uid);
            if (!str(u, "id").equals(uid) && (shelved || str(u, "supplier_uid").equals(uid) || str(u, "invited_by").equals(uid))) list.add(u);
        }
        return list;
    }

    void visit(String uid, String time) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("uid", uid);
        v.put("time", time);
        table("visit").add(v);
    }

    /** 最近 7 天（含今天）的日期，旧的在前。 */
    static List<String> lastWeek() {
        List<String> days = new ArrayList<>();
        for (int k = 6; k >= 0; k--) days.add(day(now() - 86400L * k));
        return days;
    }
}
