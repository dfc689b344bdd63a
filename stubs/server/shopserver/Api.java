package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static shopserver.Store.money;
import static shopserver.Store.num;
import static shopserver.Store.str;

/**
 * 各个接口：按路径（区分大小写，照 App 的写法）分派，答复由状态和请求算出。
 * 成功为 {"code":0,"message":…,"data":…}；失败为非 0 的 code 带 msg 和 message；要登录而没有登录的为 10011。
 */
final class Api {
    /** 业务失败：直接作为答复返回。 */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private final Store s;
    private final ShopServer server;

    Api(Store s, ShopServer server) {
        this.s = s;
        this.server = server;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object data) {
        return obj("code", 0, "message", message, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    Map<String, Object> call(String path, ShopServer.Req r) {
        try {
            return route(path, r);
        } catch (Fail f) {
            return obj("code", f.code, "msg", f.getMessage(), "message", f.getMessage());
        }
    }

    private Map<String, Object> me(ShopServer.Req r) {
        if (r.user == null) throw new Fail(10011, "请重新登录");
        return r.user;
    }

    private String uid(ShopServer.Req r) {
        return str(me(r), "id");
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, ShopServer.Req r) {
        int page = Math.max(1, (int) num(r.get("page").isEmpty() ? "1" : r.get("page")));
        int size = r.get("page_size").isEmpty() ? 10 : (int) num(r.get("page_size"));
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private Map<String, Object> route(String path, ShopServer.Req r) {
        switch (path) {
            // ---- 账户 ----
            case "/user/get_phone_info":
            case "/user/check_register_phone": {
                Map<String, Object> u = s.find("user", "username", r.get("username"));
                String type = u == null ? "0" : str(u, "password").isEmpty() ? "2" : "1";
                if (path.equals("/user/check_register_phone") && type.equals("1")) throw fail("该手机号已注册，请直接登录");
                return ok(obj("type", type, "is_need_code", s.config.getOrDefault("need_invite_code", "0")));
            }
            case "/user/send_sms_code": {
                if (r.get("username").isEmpty()) throw fail("手机号不能为空");
                s.makeSmsCode(r.get("username"));
                r.session.smsPhone = r.get("username");
                return ok("短信验证码已发送", obj());
            }
            case "/user/check_sms_code": {
                String phone = r.session.smsPhone != null ? r.session.smsPhone : r.get("username");
                if (r.get("smscode").isEmpty() || !r.get("smscode").equals(s.smsCodes.get(phone))) throw fail("验证码错误");
                r.session.verified = phone;
                return ok("验证成功", obj());
            }
            case "/user/register_user": {
                String phone = r.get("username"), code = r.get("user_code");
                if (!phone.equals(r.session.verified)) throw fail("请先验证手机号");
                Map<String, Object> inviter = code.isEmpty() ? null : s.find("user", "user_code", code);
                if (!code.isEmpty() && inviter == null) throw fail("邀请码不存在");
                if (code.isEmpty() && "1".equals(s.config.get("need_invite_code"))) throw fail("请填写邀请码");
                Map<String, Object> u = s.find("user", "username", phone);
                if (u != null && !str(u, "password").isEmpty()) throw fail("该手机号已注册");
                if (u == null) u = s.user(obj("username", phone));
                u.put("password", r.get("password"));
                if (inviter != null && str(u, "invited_by").isEmpty()) u.put("invited_by", str(inviter, "id"));
                server.bind(r, u);
                return ok("注册成功", obj());
            }
            case "/user/login": {
                Map<String, Object> u = s.find("user", "username", r.get("username"));
                if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(r.get("password"))) {
                    throw fail("用户名或密码错误");
                }
                return login(r, u);
            }
            case "/user/login_through_sms": {
                String phone = r.get("username");
                if (phone.isEmpty() || !phone.equals(r.session.verified)) throw fail("请先验证短信验证码");
                Map<String, Object> u = s.find("user", "username", phone);
                return login(r, u != null ? u : s.user(obj("username", phone)));
            }
            case "/user/send_find_password_sms_code": {
                if (s.find("user", "username", r.get("username")) == null) throw fail("该手机号尚未注册");
                String code = s.makeSmsCode(r.get("username"));
                r.session.smsPhone = r.get("username");
                Map<String, Object> m = ok("短信验证码已发送", obj());
                m.put("smscode", code);
                return m;
            }
            case "/user/rename_password_by_verify_code": {
                Map<String, Object> u = s.find("user", "username", r.get("username"));
                if (u == null) throw fail("该手机号尚未注册");
                if (r.get("smscode").isEmpty() || !r.get("smscode").equals(s.smsCodes.get(r.get("username")))) throw fail("验证码错误");
                setPassword(u, r);
                return ok("密码已重置", obj());
            }
            case "/user/reset_password": {
                Map<String, Object> u = me(r);
                if (!str(u, "password").equals(r.get("password"))) throw fail("原密码不正确");
                setPassword(u, r);
                return ok("修改密码成功", obj());
            }
            case "/user/logout":
                server.logout(r);
                return ok("已退出登录", obj());

            // ---- 上传 ----
            case "/upload/upload_image":
            case "/shop/uploadimg": {
                String uid = uid(r);
                if (r.files.isEmpty()) throw fail("没有收到图片");
                List<Map<String, Object>> parts = new ArrayList<>(r.files);
                parts.sort(Comparator.comparing((Map<String, Object> f) -> r.session.parts.contains(str(f, "part"))));
                List<Object> urls = new ArrayList<>();
                for (Map<String, Object> f : parts) {
                    r.session.parts.add(str(f, "part"));
                    String name = s.newId() + "_" + str(f, "filename").replaceAll("[^A-Za-z0-9._-]", "_");
                    s.files.put(name, (byte[]) f.get("bytes"));
                    s.fileTypes.put(name, str(f, "type").isEmpty() ? "image/jpeg" : str(f, "type"));
                    String url = s.base + "/uploads/" + name;
                    s.table("upload").add(obj("uid", uid, "name", name, "url", url, "uploadtype", r.get("uploadtype"),
                            "size", String.valueOf(((byte[]) f.get("bytes")).length)));
                    urls.add(url);
                }
                Map<String, Object> m = ok("上传成功", obj());
                m.put("img_url", urls);
                return m;
            }

            // ---- 店铺、认证 ----
            case "/shop/get_shop_info": {
                Map<String, Object> u = me(r);
                return ok(obj("shopname", str(u, "shopname"), "name", str(u, "shopname"), "shop_url", shopUrl(u),
                        "mall_logo", str(u, "mall_logo"), "mall_banner", str(u, "mall_banner"),
                        "is_mobilealipay_isavailable", str(u, "is_mobilealipay_isavailable"),
                        "is_vgwxpay_isavailable", str(u, "is_vgwxpay_isavailable"),
                        "is_baifubaopay_isavailable", str(u, "is_baifubaopay_isavailable")));
            }
            case "/shop/edit_shop": {
                Map<String, Object> u = me(r);
                if (r.get("shopname").trim().isEmpty()) throw fail("店铺名称为空");
                for (String k : new String[]{"shopname", "mall_logo", "mall_banner", "is_mobilealipay_isavailable",
                        "is_vgwxpay_isavailable", "is_baifubaopay_isavailable"}) {
                    if (!r.get(k).isEmpty() && !r.get(k).equals("null")) u.put(k, r.get(k));
                }
                return ok("店铺已保存", obj());
            }
            case "/auth/get_auth_info": {
                Map<String, Object> a = s.find("auth", "uid", uid(r));
                if (a == null) throw fail("尚未提交认证信息");
                return ok(pick(a, "name", "mobile", "idnumber", "alipayid", "idscanitem", "license", "attestation",
                        "attestation_str", "rejectreason"));
            }
            case "/auth/add_auth_info":
            case "/auth/edit_auth_info": {
                String uid = uid(r);
                s.table("auth").remove(s.find("auth", "uid", uid));
                Map<String, Object> a = obj("uid", uid);
                for (String k : new String[]{"name", "mobile", "idnumber", "alipayid", "idscanitem", "license"}) a.put(k, r.get(k));
                // 审核规则：11 位手机号、15 或 18 位身份证号即通过
                String reason = !r.get("mobile").matches("1\\d{10}") ? "手机号格式不正确"
                        : !r.get("idnumber").matches("\\d{15}|\\d{17}[\\dXx]") ? "身份证号格式不正确" : "";
                a.put("attestation", reason.isEmpty() ? "1" : "-1");
                a.put("attestation_str", reason.isEmpty() ? "已认证" : "认证未通过");
                a.put("rejectreason", reason);
                s.table("auth").add(a);
                return ok("认证信息已提交", obj());
            }

            // ---- 小店商品 ----
            case "/product/get_product_list":
            case "/product/get_type_product_list": {
                String uid = uid(r);
                boolean byType = path.endsWith("type_product_list");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> p : s.all("product", "uid", uid)) {
                    if (byType ? str(p, "category_id").equals(r.get("category_id")) : str(p, "is_added").equals(r.get("added"))) list.add(p);
                }
                Store.newestFirst(list, "add_time");
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> p : page(list, r)) {
                    Map<String, Object> row = pick(p, "id", "spl_product_id", "add_time", "sale_count", "is_multi_spec",
                            "article_ids", "name", "thumb", "stock", "min_price", "spl_type", "is_added");
                    row.put("product_url", productUrl(p));
                    rows.add(row);
                }
                return ok(rows);
            }
            case "/product/get_product_info": {
                Map<String, Object> p = myProduct(r, "id");
                Map<String, Object> d = pick(p, "id", "uid", "spl_product_id", "spl_uid", "is_added", "category_id",
                        "is_recommend", "is_deleted", "name", "thumb", "stock", "sale_count", "content", "is_multi_spec", "min_price");
                d.put("images", paths(p));
                d.put("freight", obj("min", str(p, "freight"), "max", str(p, "freight")));
                d.put("favorite_count", str(p, "spl_product_id").equals("0") ? "0" : s.favoriteCount(str(p, "spl_product_id")));
                d.put("is_bonded", "0");
                d.put("is_direct_mail", "0");
                d.put("is_need_buyer_real_info", "0");
                return ok(d);
            }
            case "/product/shelve_product":
                myProduct(r, "id").put("is_added", "1");
                return ok("上架成功", obj());
            case "/product/unshelve_product":
                myProduct(r, "id").put("is_added", "0");
                return ok("下架成功", obj());
            case "/product/delete_product":
                s.table("product").remove(myProduct(r, "id"));
                return ok("删除成功", obj());
            case "/product/edit_product_category": {
                Map<String, Object> p = myProduct(r, "id");
                p.put("category_id", type(r, r.get("category_id")) == null ? "0" : r.get("category_id"));
                return ok("编辑商品分类成功", obj());
            }
            case "/product/add_product":
                editProduct(s.product(obj("uid", uid(r), "spl_product_id", "0", "is_added", "1")), r);
                return ok("添加商品成功", obj());
            case "/product/edit_product":
                editProduct(myProduct(r, "id"), r);
                return ok("编辑商品成功", obj());
            case "/product/get_product_article_list": {
                Map<String, Object> p = myProduct(r, "id");
                List<Object> rows = new ArrayList<>();
                for (String id : str(p, "article_ids").split(",")) {
                    Map<String, Object> a = s.find("article", "id", id.trim());
                    if (a != null) rows.add(pick(a, "title", "create_time", "thumb", "description", "article_url"));
                }
                return ok(rows);
            }

            // ---- 小店分类 ----
            case "/type/get_type_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> t : s.all("type", "uid", uid(r))) rows.add(typeJson(t));
                return ok(rows);
            }
            case "/type/get_type_info":
                return ok(typeJson(myType(r)));
            case "/type/add_type": {
                if (r.get("name").trim().isEmpty()) throw fail("分类名称为空");
                Map<String, Object> t = obj("id", s.newId(), "uid", uid(r), "name", r.get("name"));
                s.table("type").add(t);
                return ok("添加分类成功", typeJson(t));
            }
            case "/type/edit_type": {
                Map<String, Object> t = myType(r);
                if (r.get("name").trim().isEmpty()) throw fail("分类名称为空");
                t.put("name", r.get("name"));
                return ok("编辑分类成功", typeJson(t));
            }
            case "/type/delete_type": {
                Map<String, Object> t = myType(r);
                s.table("type").remove(t);
                for (Map<String, Object> p : s.all("product", "uid", str(t, "uid"))) {
                    if (str(p, "category_id").equals(str(t, "id"))) p.put("category_id", "0");
                }
                return ok("删除分类成功", obj());
            }

            // ---- 分销市场 ----
            case "/spl_product/get_first_category_list":
            case "/spl_product/get_secondary_category_list": {
                uid(r);
                boolean first = path.endsWith("first_category_list");
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> c : s.all("spl_category", "pid", first ? "0" : r.get("id"))) {
                    if (!first || !str(c, "special").equals("1") || r.get("include_special_category").equals("1")) {
                        rows.add(pick(c, "id", "name", "pid"));
                    }
                }
                return ok(rows);
            }
            case "/spl_product/get_distribution_markets_banner_list": {
                uid(r);
                List<Map<String, Object>> list = s.all("banner", "is_check", "1");
                list.sort(Comparator.comparingDouble(b -> num(b.get("sorting"))));
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> b : list) {
                    rows.add(pick(b, "fxappbanner_logo", "fxappbanner_name", "site_url", "sorting", "is_check"));
                }
                return ok(rows);
            }
            case "/spl_product/get_spl_product_list": {
                String uid = uid(r), first = r.get("first_category_id"), second = r.get("secondary_category_id");
                List<Map<String, Object>> list = new ArrayList<>();
                boolean special = str(s.find("spl_category", "id", first), "special").equals("1");
                for (Map<String, Object> p : s.table("spl_product")) {
                    if (special || str(p, "first_category_id").equals(first)
                            && (second.isEmpty() || second.equals("0") || str(p, "secondary_category_id").equals(second))) {
                        list.add(p);
                    }
                }
                // 特别分类（热卖）按销量排
                if (special) list.sort(Comparator.comparingDouble(p -> -num(p.get("sale_count"))));
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> p : page(list, r)) rows.add(splRow(uid, p));
                return ok(rows);
            }
            case "/spl_product/get_spl_product_info": {
                Map<String, Object> p = spl(r.get("id"));
                Map<String, Object> d = splRow(uid(r), p);
                d.put("images", paths(p));
                d.put("content", str(p, "content"));
                d.put("freight", obj("min", str(p, "freight"), "max", str(p, "freight")));
                return ok(d);
            }
            case "/spl_product/shelve_spl_product":
                s.shelve(uid(r), str(spl(r.get("id")), "id"));
                return ok("上架成功", obj());
            case "/spl_product/unshelve_spl_product": {
                String uid = uid(r);
                for (Map<String, Object> p : s.all("product", "uid", uid)) {
                    if (str(p, "spl_product_id").equals(r.get("id")) && str(p, "is_added").equals("1")) {
                        p.put("is_added", "0");
                        return ok("下架成功", obj());
                    }
                }
                throw fail("该商品不在你的小店里");
            }
            case "/spl_product/get_secondary_category_list_for_shelve_spl_product": {
                uid(r);
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> c : s.table("spl_category")) {
                    if (!str(c, "pid").equals("0")) rows.add(pick(c, "id", "name"));
                }
                return ok(rows);
            }
            case "/spl_product/shelve_spl_product_by_category_ids": {
                String uid = uid(r);
                Set<String> ids = new HashSet<>(Arrays.asList(r.get("category_ids").split(",")));
                int n = 0;
                for (Map<String, Object> p : new ArrayList<>(s.table("spl_product"))) {
                    if (ids.contains(str(p, "secondary_category_id"))) {
                        s.shelve(uid, str(p, "id"));
                        n++;
                    }
                }
                if (n == 0) throw fail("所选分类下没有商品");
                return ok("上架成功", obj("count", String.valueOf(n)));
            }
            case "/spl_product/get_spl_product_info_for_customize_price": {
                Map<String, Object> p = myProduct(r, "product_id");
                List<Object> stocks = new ArrayList<>();
                for (Map<String, Object> st : Store.stocks(p)) {
                    stocks.add(pick(st, "stock_id", "stock_count", "spec", "spec_desc", "price", "spl_price"));
                }
                return ok(obj("product_id", str(p, "id"), "spl_product_id", str(p, "spl_product_id"), "name", str(p, "name"),
                        "thumb", str(p, "thumb"), "favorite_count", s.favoriteCount(str(p, "spl_product_id")),
                        "category_id", str(p, "category_id"), "stock_items", stocks));
            }
            case "/spl_product/customize_spl_product_price": {
                Map<String, Object> p = myProduct(r, "product_id");
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> prices = (List<Map<String, Object>>) Json.parse(r.get("price_list"));
                Map<Map<String, Object>, String> changes = new LinkedHashMap<>();
                for (Map<String, Object> pr : prices) {
                    Map<String, Object> st = null;
                    for (Map<String, Object> c : Store.stocks(p)) if (str(c, "stock_id").equals(str(pr, "stock_id"))) st = c;
                    if (st == null) throw fail("规格不存在");
                    if (num(pr.get("customize_price")) < num(st.get("spl_price"))) {
                        throw fail("商品售价不得低于" + str(st, "spl_price") + "元");
                    }
                    changes.put(st, money(num(pr.get("customize_price"))));
                }
                double min = Double.MAX_VALUE;
                for (Map<String, Object> st : Store.stocks(p)) {
                    if (changes.containsKey(st)) st.put("price", changes.get(st));
                    min = Math.min(min, num(st.get("price")));
                }
                if (min < Double.MAX_VALUE) p.put("min_price", money(min));
                return ok("编辑商品价格成功", obj());
            }

            // ---- 订单 ----
            case "/order/get_order_quantity": {
                int[] n = new int[5];
                List<Map<String, Object>> orders = s.orders(uid(r));
                for (Map<String, Object> o : orders) n[(int) num(o.get("status"))]++;
                return ok(obj("no_pay", "" + n[1], "paid", "" + n[2], "delivered", "" + n[3], "closed", "" + n[4],
                        "total", "" + orders.size()));
            }
            case "/order/get_order_list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> o : s.orders(uid(r))) {
                    if (r.get("status").isEmpty() || str(o, "status").equals(r.get("status"))) list.add(o);
                }
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> o : page(list, r)) rows.add(orderRow(o));
                return ok(rows);
            }
            case "/order/get_order_info": {
                Map<String, Object> o = myOrder(r);
                Map<String, Object> d = orderRow(o);
                d.put("address_info", pick(o, "name", "phone", "address"));
                d.put("delivery_info", pick(o, "express", "waybill"));
                return ok(d);
            }
            case "/order/get_express_info": {
                uid(r);
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> e : s.table("express")) rows.add(str(e, "name"));
                return ok(rows);
            }
            case "/order/delivery": {
                String uid = uid(r);
                Map<String, Object> o = myOrder(r);
                String shipper = str(o, "spl_uid").isEmpty() ? str(o, "uid") : str(o, "spl_uid");
                if (!str(o, "status").equals("2")) throw fail("该订单不是待发货状态");
                if (!shipper.equals(uid)) throw fail("该订单由供货商发货");
                o.put("status", "3");
                o.put("express", r.get("express"));
                o.put("waybill", r.get("waybill"));
                o.put("delivered_time", String.valueOf(Store.now()));
                return ok("发货成功", obj());
            }

            // ---- 客户 ----
            case "/customer/get_customer_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> c : page(s.customers(uid(r)), r)) rows.add(customerRow(c));
                return ok(rows);
            }
            case "/customer/get_customer_info": {
                for (Map<String, Object> c : s.customers(uid(r))) {
                    if (str(c, "customer_id").equals(r.get("customer_id"))) {
                        Map<String, Object> d = customerRow(c);
                        d.put("address", str(c, "address"));
                        List<Object> orders = new ArrayList<>();
                        for (Map<String, Object> o : Store.list(c, "orders")) orders.add(orderRow(o));
                        d.put("order_list", orders);
                        return ok(d);
                    }
                }
                throw fail("客户不存在");
            }

            // ---- 收入、提现、报表 ----
            case "/income/get_income_info": {
                String uid = uid(r);
                return ok(obj("totalMoney", money(s.totalMoney(uid)), "logSum", money(s.applied(uid, "1")),
                        "ongoingLogSum", money(s.applied(uid, "0")), "invitation_total_money", money(s.inviteMoney(uid))));
            }
            case "/balance/get_user_balance_list":
                return ok(page(s.flows(uid(r)), r));
            case "/balance/get_apply_list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> a : s.all("apply", "uid", uid(r))) {
                    if (str(a, "is_finished").equals(r.get("is_finished"))) list.add(a);
                }
                Store.newestFirst(list, "add_time");
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> a : page(list, r)) rows.add(applyRow(a));
                return ok(rows);
            }
            case "/balance/apply_balance": {
                String uid = uid(r);
                if (!str(s.find("auth", "uid", uid), "attestation").equals("1")) throw fail("请先完成实名认证");
                double amount = num(r.get("amount"));
                if (amount < 1) throw fail("提现金额不得小于一元");
                if (amount > s.totalMoney(uid) + 0.001) throw fail("账户可提现余额不足");
                Map<String, Object> a = obj("id", s.newId(), "uid", uid, "amount", money(amount), "card_id", r.get("card_id"),
                        "cellphone", r.get("cellphone"), "is_finished", "0", "status_str", "提现中",
                        "add_time", String.valueOf(Store.now()), "finish_time", "");
                s.table("apply").add(a);
                return ok("提现申请已提交", applyRow(a));
            }
            case "/report/get_order_report": {
                Map<String, Object> num = new LinkedHashMap<>(), balance = new LinkedHashMap<>();
                List<Map<String, Object>> orders = s.orders(uid(r));
                for (String day : Store.lastWeek()) {
                    int n = 0;
                    double sum = 0;
                    for (Map<String, Object> o : orders) {
                        if (Store.paid(o) && Store.day((long) num(o.get("add_time"))).equals(day)) {
                            n++;
                            sum += Store.itemsTotal(o, false);
                        }
                    }
                    num.put(day, String.valueOf(n));
                    balance.put(day, money(sum));
                }
                return ok(obj("order_num", num, "order_balance", balance));
            }
            case "/report/get_pv_report": {
                Map<String, Object> pv = new LinkedHashMap<>();
                List<Map<String, Object>> visits = s.all("visit", "uid", uid(r));
                for (String day : Store.lastWeek()) {
                    int n = 0;
                    for (Map<String, Object> v : visits) if (Store.day((long) num(v.get("time"))).equals(day)) n++;
                    pv.put(day, String.valueOf(n));
                }
                return ok(obj("pv", pv));
            }

            // ---- 邀请 ----
            case "/invitation/get_invitation_share_info": {
                Map<String, Object> u = me(r);
                return ok(obj("title", "邀请好友开小店，一起赚佣金", "content", "注册时填写我的邀请码 " + str(u, "user_code")
                        + "，开店即可分销上千件好货。", "url", inviteUrl(u), "thumb", thumb(u)));
            }
            case "/invitation/get_invitation_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> u : page(s.invitees(uid(r)), r)) {
                    boolean dealt = s.dealt(u);
                    String money = money(dealt ? num(s.config.getOrDefault("invite_reward", "0")) : 0);
                    rows.add(obj("username", str(u, "username"), "status", dealt ? "已成交" : "未成交",
                            "available_money", money, "commission_money", money));
                }
                return ok(rows);
            }
            case "/invitation/get_invitation_basic_info": {
                Map<String, Object> u = me(r);
                return ok(obj("total_number", String.valueOf(s.invitees(str(u, "id")).size()),
                        "money_sum", money(s.inviteMoney(str(u, "id"))), "invitation_code", str(u, "user_code")));
            }

            // ---- 供应商、品牌、分销员 ----
            case "/Supplier/get_brand_info": {
                Map<String, Object> b = s.find("brand", "uid", uid(r));
                return ok(b == null ? obj("name", "", "pic", "", "summary", "", "propaganda", "", "tel", "")
                        : pick(b, "name", "pic", "summary", "propaganda", "tel"));
            }
            case "/Supplier/add_or_update_brand_info": {
                String uid = uid(r);
                Map<String, Object> b = s.find("brand", "uid", uid);
                if (b == null) s.table("brand").add(b = obj("uid", uid));
                for (String k : new String[]{"name", "pic", "summary", "propaganda", "tel"}) b.put(k, r.get(k));
                return ok("更新成功", obj());
            }
            case "/Supplier/get_supplier_share_info": {
                Map<String, Object> u = me(r);
                Map<String, Object> sup = supplier(u), b = s.find("brand", "uid", str(sup, "id"));
                return ok(obj("title", b == null || str(b, "name").isEmpty() ? str(sup, "shopname") : str(b, "name"),
                        "content", str(b, "summary"), "thumb", b == null ? thumb(sup) : str(b, "pic"),
                        "url", s.base + "/brand/" + str(sup, "id") + "?code=" + str(sup, "user_code")));
            }
            case "/supplier/share_qr_code_for_brand":
                return ok(obj("thumb", s.base + "/img/brand-qr-" + str(supplier(me(r)), "id") + ".png"));
            case "/Supplier/get_spl_order_stat_list": {
                String uid = uid(r);
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> u : page(s.distributors(uid), r)) {
                    int n = 0;
                    double total = 0, commission = 0;
                    for (Map<String, Object> o : s.all("order", "uid", str(u, "id"))) {
                        if (Store.paid(o) && str(o, "spl_uid").equals(uid)) {
                            n++;
                            total += Store.itemsTotal(o, true);
                            commission += Store.commissionTotal(o);
                        }
                    }
                    rows.add(obj("username", str(u, "username"), "real_name", str(s.find("auth", "uid", str(u, "id")), "name"),
                            "is_employee", str(u, "supplier_uid").equals(uid) ? "1" : "0", "amount", String.valueOf(n),
                            "order_total", money(total), "commission_total", money(commission)));
                }
                return ok(rows);
            }
            case "/Supplier/set_employee_for_supplier":
            case "/Supplier/cancel_employee_for_supplier": {
                Map<String, Object> u = me(r), target = s.find("user", "username", r.get("username"));
                if (!s.role(u).equals("employer")) throw fail("只有供应商可以设置员工");
                if (target == null || target == u) throw fail("用户不存在");
                boolean set = path.contains("/set_");
                if (!set && !str(target, "supplier_uid").equals(str(u, "id"))) throw fail("该用户不是你的员工");
                target.put("supplier_uid", set ? str(u, "id") : "");
                return ok(set ? "设置成功" : "取消设置成功", obj());
            }
            case "/Distributor/get_spl_order_list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> o : s.orders(uid(r))) {
                    if (str(o, "uid").equals(uid(r)) && Store.paid(o) && !str(o, "spl_uid").isEmpty()) list.add(o);
                }
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> o : page(list, r)) {
                    List<Object> items = new ArrayList<>();
                    for (Map<String, Object> it : Store.items(o)) {
                        if (!str(it, "spl_product_id").equals("0")) items.add(pick(it, "product_name", "amount"));
                    }
                    rows.add(obj("order_items", items, "order_total", money(Store.itemsTotal(o, true)),
                            "add_time", str(o, "add_time"), "commission_total", money(Store.commissionTotal(o))));
                }
                return ok(rows);
            }

            // ---- 公告、IM、版本、分享、门槛费 ----
            case "/bulletin/get_bulletin_list": {
                String uid = uid(r);
                List<Map<String, Object>> list = new ArrayList<>(s.table("bulletin"));
                Store.newestFirst(list, "add_time");
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> b : page(list, r)) {
                    Map<String, Object> row = pick(b, "id", "title", "summary", "thumb", "add_time", "link");
                    row.put("is_read", read(uid, str(b, "id")) ? "1" : "0");
                    rows.add(row);
                }
                return ok(rows);
            }
            case "/bulletin/add_bulletin_log": {
                String uid = uid(r);
                if (s.find("bulletin", "id", r.get("id")) == null) throw fail("公告不存在");
                if (!read(uid, r.get("id"))) s.table("read").add(obj("uid", uid, "bulletin", r.get("id")));
                return ok(obj());
            }
            case "/IM/get_rong_cloud_token": {
                uid(r);
                Map<String, Object> u = s.find("user", "rong_cloud_user_id", r.get("user_id"));
                if (u == null) throw fail("用户不存在");
                return ok(obj("user_id", str(u, "rong_cloud_user_id"),
                        "nick_name", str(u, "shopname").isEmpty() ? str(u, "username") : str(u, "shopname"), "portrait", str(u, "mall_logo")));
            }
            case "/index/get_app_latest_version":
                return ok(pick(s.table("version").get(0), "version", "url"));
            case "/index/get_user_share_info": {
                Map<String, Object> u = me(r);
                return ok(obj("title", str(u, "shopname").isEmpty() ? "一起来开小店" : str(u, "shopname") + "邀你一起开小店",
                        "content", "我的邀请码：" + str(u, "user_code"), "url", inviteUrl(u), "thumb", thumb(u)));
            }
            case "/index/share_times_stat":
                s.table("share").add(obj("uid", uid(r), "share_url", r.get("share_url"), "share_to", r.get("share_to"),
                        "time", String.valueOf(Store.now())));
                return ok(obj());
            case "/fx_threshold_pay/create_charge": {
                String uid = uid(r);
                // The charge is built here with an empty credential and never sent to Ping++; a
                // real Ping++ charge comes from its servers and carries the chosen channel's
                // payment credential.
                Map<String, Object> charge = obj("id", "ch_" + s.newId(), "object", "charge", "livemode", false, "paid", false,
                        "channel", r.get("channel"), "amount", (int) num(s.config.getOrDefault("charge_amount", "0")),
                        "currency", "cny", "order_no", "FX" + uid + Store.now(), "subject", "分销门槛费",
                        "body", "开通分销市场", "created", Store.now(), "credential", obj());
                s.table("charge").add(obj("uid", uid, "charge", charge));
                Map<String, Object> m = ok(obj());
                m.put("charge", charge);
                return m;
            }
            default:
                throw new Fail(404, "接口不存在：" + path);
        }
    }

    // ---- 帮助 ----

    private Map<String, Object> login(ShopServer.Req r, Map<String, Object> u) {
        server.bind(r, u);
        u.put("login_ct", String.valueOf((int) num(u.get("login_ct")) + 1));
        return ok("登录成功", obj("id", str(u, "id"), "username", str(u, "username"), "domain", str(u, "id"),
                "fx_payed", str(u, "fx_payed"), "own_goods", str(u, "own_goods"), "shopname", str(u, "shopname"),
                "login_ct", str(u, "login_ct"), "crypt_id", str(u, "crypt_id"),
                "rong_cloud_user_id", str(u, "rong_cloud_user_id"), "rong_cloud_token", str(u, "rong_cloud_token"),
                "role", s.role(u), "user_code", str(u, "user_code")));
    }

    private static void setPassword(Map<String, Object> u, ShopServer.Req r) {
        if (r.get("newpassword").isEmpty()) throw fail("新密码不能为空");
        if (!r.get("newpassword").equals(r.get("confirmation"))) throw fail("两次输入的密码不一致");
        u.put("password", r.get("newpassword"));
    }

    static Map<String, Object> pick(Map<String, Object> r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, str(r, k));
        return m;
    }

    private static List<Object> paths(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        for (String url : Store.images(p)) list.add(obj("path", url));
        return list;
    }

    private String shopUrl(Map<String, Object> u) {
        return s.base + "/shop/" + str(u, "id");
    }

    private String productUrl(Map<String, Object> p) {
        return s.base + "/shop/" + str(p, "uid") + "/product/" + str(p, "id");
    }

    private String inviteUrl(Map<String, Object> u) {
        return s.base + "/invite/" + str(u, "user_code");
    }

    private String thumb(Map<String, Object> u) {
        return str(u, "mall_logo").isEmpty() ? s.base + "/img/invite.png" : str(u, "mall_logo");
    }

    /** 员工看他的供应商，其余人看自己。 */
    private Map<String, Object> supplier(Map<String, Object> u) {
        return str(u, "supplier_uid").isEmpty() ? u : s.user(str(u, "supplier_uid"));
    }

    private boolean read(String uid, String bulletin) {
        for (Map<String, Object> m : s.all("read", "uid", uid)) if (str(m, "bulletin").equals(bulletin)) return true;
        return false;
    }

    private Map<String, Object> myProduct(ShopServer.Req r, String param) {
        Map<String, Object> p = s.product(uid(r), r.get(param));
        if (p == null) throw fail("商品不存在");
        return p;
    }

    private Map<String, Object> spl(String id) {
        Map<String, Object> p = s.find("spl_product", "id", id);
        if (p == null) throw fail("商品不存在");
        return p;
    }

    private Map<String, Object> type(ShopServer.Req r, String id) {
        Map<String, Object> t = s.find("type", "id", id);
        return t != null && str(t, "uid").equals(uid(r)) ? t : null;
    }

    private Map<String, Object> myType(ShopServer.Req r) {
        Map<String, Object> t = type(r, r.get("id"));
        if (t == null) throw fail("分类不存在");
        return t;
    }

    private Map<String, Object> typeJson(Map<String, Object> t) {
        int n = 0;
        for (Map<String, Object> p : s.all("product", "uid", str(t, "uid"))) if (str(p, "category_id").equals(str(t, "id"))) n++;
        return obj("id", str(t, "id"), "name", str(t, "name"), "count", String.valueOf(n));
    }

    private Map<String, Object> myOrder(ShopServer.Req r) {
        String uid = uid(r);
        for (Map<String, Object> o : s.orders(uid)) {
            if (str(o, "serial_number").equals(r.get("serial_number"))) return o;
        }
        throw fail("订单不存在");
    }

    /** 新增或编辑自营商品；content 和 images 是 HTML 转义过的，images 以 | 分隔。 */
    private void editProduct(Map<String, Object> p, ShopServer.Req r) {
        p.put("name", r.get("name"));
        p.put("min_price", money(num(r.get("price"))));
        p.put("stock", String.valueOf((int) num(r.get("stock"))));
        p.put("freight", money(num(r.get("freight"))));
        p.put("is_recommend", r.get("is_recommend").isEmpty() ? "0" : r.get("is_recommend"));
        p.put("category_id", type(r, r.get("category_id")) == null ? "0" : r.get("category_id"));
        p.put("content", unescape(r.get("content")));
        List<String> images = Store.images(p);
        images.clear();
        for (String url : unescape(r.get("images")).split("\\|")) if (!url.trim().isEmpty()) images.add(url.trim());
        p.put("thumb", images.isEmpty() ? "" : images.get(0));
    }

    static String unescape(String t) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < t.length(); k++) {
            int semi = t.indexOf(';', k);
            if (t.charAt(k) == '&' && semi > k && semi - k < 10) {
                String e = t.substring(k + 1, semi);
                String c = e.startsWith("#x") || e.startsWith("#X") ? String.valueOf((char) Integer.parseInt(e.substring(2), 16))
                        : e.startsWith("#") ? String.valueOf((char) Integer.parseInt(e.substring(1)))
                        : e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
                        : e.equals("apos") ? "'" : e.equals("nbsp") ? "\u00a0" : null;
                if (c != null) {
                    sb.append(c);
                    k = semi;
                    continue;
                }
            }
            sb.append(t.charAt(k));
        }
        return sb.toString();
    }

    private Map<String, Object> splRow(String uid, Map<String, Object> p) {
        Map<String, Object> row = pick(p, "id", "name", "thumb", "min_price", "spl_price");
        row.put("commission", s.commission(p));
        row.put("sale_count", str(p, "sale_count"));
        row.put("favorite_count", s.favoriteCount(str(p, "id")));
        row.put("is_on_sale", s.onSale(uid, str(p, "id")) ? "1" : "0");
        return row;
    }

    private static Map<String, Object> orderRow(Map<String, Object> o) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> it : Store.items(o)) {
            items.add(pick(it, "product_thumb", "product_name", "unit_price", "amount", "spec_desc"));
        }
        return obj("serial_number", str(o, "serial_number"), "order_items", items, "add_time", str(o, "add_time"),
                "order_total", money(Store.itemsTotal(o, false)), "total_freight", str(o, "total_freight"),
                "status", str(o, "status"), "status_desc", Store.statusDesc(str(o, "status")), "spl_uid", str(o, "spl_uid"));
    }

    private static Map<String, Object> customerRow(Map<String, Object> c) {
        return obj("customer_id", str(c, "customer_id"), "portrait", str(c, "portrait"), "name", str(c, "name"),
                "phone", str(c, "phone"), "order_total", money((Double) c.get("total")),
                "order_count", String.valueOf(((List<?>) c.get("orders")).size()));
    }

    private static Map<String, Object> applyRow(Map<String, Object> a) {
        return pick(a, "id", "amount", "card_id", "cellphone", "is_finished", "status_str", "add_time", "finish_time");
    }
}
