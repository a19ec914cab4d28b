/*
 * Stand-in for the app's backend server, which can't be had here. Serves /zt_serve/app/<name> (the paths in
 * url/Url.java), /zt_serve/imageShow?fileId=, the payment service's report POST /zt_serve/pay/notify (orderId, type),
 * the store's reply to a review POST /zt_serve/store/reply (orderId, storeComment), the feedback kept GET
 * /zt_serve/feedback, WeChat's GET /sns/oauth2/access_token and the release side's POST /zt_serve/version
 * (versionCode, versionName). Catalogue from seed.json; accounts, orders etc. live in memory.
 */
package com.platform.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {
    // 与 widget/AESOperator 相同的 key 和 iv
    static final String AES_KEY = "platform_booking", AES_IV = "0102030405060708";
    static final Charset UTF8 = StandardCharsets.UTF_8;
    static final String APP = "/zt_serve/app/";
    static final int PAGE = 10, STORE_PAGE = 4; // 商家列表每页 4 条，种子数据也能翻页
    static final double NEAR_KM = 20;
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Set<String> AUTH = new HashSet<>(Arrays.asList("getUserReg", "updateUser", "updateUserImage",
            "updatePassword", "verifyPhone", "checkVerificationCode", "updateBindPhone", "addStoreCollection",
            "getUserCollectionStore", "delStoreCollection", "toPay", "getBookedOrderById", "refund", "nowPayBooked",
            "accountsPay", "userInfoWallet", "getUserInfoAllStatusOrder", "getUserInfoStatusOrder",
            "getUserInfoRefundListByUid", "getRefundOrderById", "getFinishOrderById", "finishOrderComment",
            "getCommentByUid"));

    // 种子数据 (seed.json)
    static class Seed {
        Version version;
        List<Map<String, String>> homeCategories, hotCities;
        List<String> banners, hotWords;
        List<Area> areas;
        List<Store> stores;
    }

    static class Version {
        int versionCode;
        String versionName, content, url;
    }

    static class Area {
        String city, name;
        List<Street> streets;
    }

    static class Street {
        int id;
        String name;
    }

    static class Store {
        String id, categoryId, storeName, storeStyle, city, subscriptionPrice, logoImg, storeImgid, storePhone,
                storeMphone, storeAddress, storeBusinessHours, storeActivityPoint, notice;
        int styleId, streetId, totalScore, storeConsume, orderNum;
        double lat, lon;
        String[] discounts; // 周一..周日
        List<String> photos;
        List<Menu> menus;
        List<Act> activities;
        List<Comment> comments;
    }

    static class Menu {
        String commodityTypeName;
        List<Dish> storeCommodities;
    }

    static class Dish {
        String commodityImg, commodityName, commodityDesc;
    }

    static class Act {
        String beginTime, endTime, newestActivity;
        List<String> imgs;
    }

    static class Comment {
        String nickName, userImg, comment, commentTime, storeComment = "";
        int isAnonymous = 1, commentScore;
        List<String> imgs;
        transient User user;
        transient Order order;
    }

    // 运行时状态
    static class User {
        String phone, pwd, userName, nickName, userImg, openid;
    }

    static class Order {
        String id, type, useDate, manyPeople, deposit, discount, orderTime, payTime, totalAmount, amount;
        String comsumeTime = "", refundDate = "", refundStatus = "";
        int status; // 0 未支付, 1 待消费, 2 已消费, 3 退款
        int isComment; // 1 已评价, 2 待评价
        boolean bill, paid;
        User user;
        Store store;
        Order booking; // 买单所抵扣的预约
    }

    static class Coll {
        String id;
        User user;
        Store store;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Seed seed;
    final Map<String, Store> stores = new LinkedHashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Coll> colls = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Random rnd = new Random();
    int seq = 1000;
    HttpServer http;

    StandInServer() throws IOException {
        try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream("/seed.json"), UTF8)) {
            seed = gson.fromJson(r, Seed.class);
        }
        for (Store s : seed.stores) stores.put(s.id, s);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    public synchronized void setVersion(int code, String name) {
        seed.version.versionCode = code;
        seed.version.versionName = name;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at http://127.0.0.1:" + s.port() + "/zt_serve/app/");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals("/zt_serve/imageShow")) {
                image(ex, p.get("fileId"));
                return;
            }
            if (path.equals("/zt_serve/sms")) { // 短信网关的发件箱：某手机号最近收到的验证码
                send(ex, 200, "text/plain", String.valueOf(sms.getOrDefault(p.get("phone"), "")).getBytes(UTF8));
                return;
            }
            if (path.equals("/zt_serve/version")) { // 发布端：发布新版本 (versionCode, versionName)
                setVersion(Integer.parseInt(p.get("versionCode")), p.get("versionName"));
                send(ex, 200, "text/plain", "ok".getBytes(UTF8));
                return;
            }
            String code = p.get("code");
            // For /sns/oauth2/access_token, this stub accepts any code and builds the openid,
            // unionid and token from it, with a fixed 7200-second lifetime. WeChat's real endpoint
            // checks appid, secret and code, and answers a bad or reused code with errcode and
            // errmsg. On success it also returns refresh_token and scope.
            Object out = path.startsWith(APP) ? app(path.substring(APP.length()), p)
                    : path.equals("/zt_serve/pay/notify") ? payNotify(p)
                    : path.equals("/zt_serve/store/reply") ? reply(p)
                    : path.equals("/zt_serve/feedback") ? feedback
                    : path.equals("/sns/oauth2/access_token")
                    ? m("openid", "wx-" + code, "unionid", "u-" + code, "access_token", "at-" + code, "expires_in", 7200)
                    : null;
            if (out == null) send(ex, 404, "text/plain", ("no route " + path).getBytes(UTF8));
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(UTF8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        }
    }

    Object app(String name, Map<String, String> p) throws Exception {
        User u = tokens.get(String.valueOf(p.get("token")));
        if (AUTH.contains(name) && u == null) return r("90001", "登录过期，请重新登录");
        String ph = v(p, "phone") == null ? null : v(p, "phone").replace(" ", "");
        Store s = stores.get(String.valueOf(p.get("storeId")));
        switch (name) {
            // ---------- 账号 ----------
            case "getVerificationCode":
            case "getForgetVerificationCode":
            case "getSmsCode": {
                if (ph == null) return r("12", "手机号不能为空");
                if (name.startsWith("getForget") && user(ph) == null) return r("13", "该手机号未注册");
                String c = String.format("%06d", rnd.nextInt(1000000));
                sms.put(ph, c);
                System.out.println("SMS to " + ph + ": " + c);
                return name.equals("getSmsCode") ? ok(m("verificationCode", c)) : r("11", "验证码已发送");
            }
            case "checkPhoneCode":
                return codeOk(ph, v(p, "verificationCode")) ? r("11", "验证成功") : r("19", "验证码错误");
            case "register": {
                if (!codeOk(ph, v(p, "verificationCode"))) return r("19", "验证码错误");
                if (v(p, "psw") == null || !v(p, "psw").equals(v(p, "passWord"))) return r("16", "两次密码不一致");
                if (user(ph) != null) return r("18", "该手机号已注册");
                User n = new User();
                n.phone = n.userName = ph;
                n.pwd = v(p, "passWord");
                users.add(n);
                return r("11", "注册成功");
            }
            case "login": {
                User n = user(ph);
                if (n == null || n.pwd == null || !n.pwd.equals(v(p, "passWord"))) return r("20", "手机号或密码错误");
                return ok(m("tcode", token(n)));
            }
            case "phoneUpdatePassword": {
                User n = user(ph);
                if (n == null) return r("13", "该手机号未注册");
                if (!codeOk(ph, v(p, "code"))) return r("19", "验证码错误");
                if (v(p, "psd") == null || !v(p, "psd").equals(v(p, "password"))) return r("16", "两次密码不一致");
                n.pwd = v(p, "psd");
                return r("11", "密码修改成功");
            }
            case "thirdPartyLogin": {
                String openid = v(p, "sourceId");
                if (openid == null) return r("13", "缺少openid");
                for (User n : users) if (openid.equals(n.openid)) return ok(m("tcode", token(n)));
                if (ph == null) return ok(m("tcode", ""));
                if (!codeOk(ph, v(p, "verification"))) return r("19", "验证码错误");
                User n = user(ph);
                if (n == null) {
                    n = new User();
                    n.phone = n.userName = ph;
                    users.add(n);
                }
                n.openid = openid;
                return ok(m("tcode", token(n)));
            }
            case "getUserReg":
                return ok(m("userName", u.userName, "nickName", u.nickName, "phone", u.phone, "userImg", u.userImg));
            case "updateUser":
                u.nickName = v(p, "nickName");
                return r("11", "修改成功");
            case "updateUserImage":
                if (v(p, "img0") == null) return r("13", "没有图片");
                u.userImg = v(p, "img0");
                return ok(m("image", u.userImg));
            case "updatePassword":
                if (u.pwd == null || !u.pwd.equals(v(p, "passWord")) || v(p, "psw") == null) return r("13", "原密码错误");
                u.pwd = v(p, "psw");
                return r("11", "修改成功");
            case "verifyPhone":
                return u.phone.equals(ph) ? r("11", "验证成功") : r("13", "与当前绑定的手机号不一致");
            case "checkVerificationCode":
                return u.phone.equals(ph) && codeOk(ph, v(p, "verificationCode")) ? r("11", "验证成功") : r("19", "验证码错误");
            case "updateBindPhone": {
                if (!codeOk(ph, v(p, "verificationCode"))) return r("19", "验证码错误");
                if (user(ph) != null && user(ph) != u) return r("18", "该手机号已被绑定");
                if (u.phone.equals(u.userName)) u.userName = ph;
                u.phone = ph;
                return r("11", "绑定成功");
            }
            case "addFeedback":
                feedback.add(m("troubleDescribe", v(p, "troubleDescribe"), "mobile", v(p, "mobile"),
                        "contacts", v(p, "contacts"), "type", v(p, "type")));
                return r("11", "反馈成功");
            case "versionUpgrade":
                return ok(seed.version);
            // ---------- 首页与发现 ----------
            case "homeData": {
                List<Object> week = new ArrayList<>(), imgs = new ArrayList<>();
                for (LocalDate d : week()) week.add(m("date", d.format(DAY), "week", WEEK[d.getDayOfWeek().getValue() - 1]));
                for (String b : seed.banners) imgs.add(m("imgUrl", b));
                return ok(m("homeCategories", seed.homeCategories, "weekDate", week, "homeImgs", imgs));
            }
            case "recommendStore": {
                List<Store> l = find(city(p), null);
                l.sort((a, b) -> b.totalScore - a.totalScore);
                return ok(rows(page(l, p, STORE_PAGE), p, null));
            }
            case "getNearbyShop": {
                List<Store> l = find(city(p), v(p, "categoryId"));
                l.sort(Comparator.comparingDouble(a -> apart(a, p)));
                return ok(rows(page(l, p), p, null));
            }
            case "mapNearbyStore": {
                List<Store> l = find(null, v(p, "categoryId"));
                l.removeIf(a -> apart(a, p) > NEAR_KM);
                l.sort(Comparator.comparingDouble(a -> apart(a, p)));
                return ok(rows(l, p, null));
            }
            case "getHotCity":
                return ok(seed.hotCities);
            case "hotSearch": {
                List<Object> l = new ArrayList<>();
                for (String w : seed.hotWords) l.add(m("keyWord", w));
                return ok(l);
            }
            case "sorlSearch": {
                List<Object> l = new ArrayList<>();
                for (Store a : stores.values())
                    if (a.storeName.contains(nz(v(p, "name")))) l.add(m("name", a.storeName));
                return ok(l);
            }
            case "getStoreListShop":
                return storeList(p);
            // ---------- 商家 ----------
            case "findStoreDetail": {
                if (s == null) return r("13", "商家不存在");
                List<Object> ds = new ArrayList<>();
                for (LocalDate d : week())
                    ds.add(m("date", d.format(DAY), "dayWeek", WEEK[d.getDayOfWeek().getValue() - 1], "discount", disc(s, d)));
                Act a = s.activities.isEmpty() ? null : s.activities.get(0);
                return ok(m("store", m("categoryId", s.categoryId, "storeName", s.storeName, "storePhone", s.storePhone,
                                "storeAddress", s.storeAddress, "storeBusinessHours", s.storeBusinessHours,
                                "storeActivityPoint", s.storeActivityPoint, "notice", s.notice,
                                "subscriptionPrice", s.subscriptionPrice, "storeConsume", s.storeConsume,
                                "storeImgid", s.storeImgid, "storeLongitude", "" + s.lon, "storeLatitude", "" + s.lat),
                        "nowDate", LocalDate.now().format(DAY), "isCollection", coll(u, s) == null ? 0 : 1,
                        "totalScore", s.totalScore, "discount", ds,
                        "storeNewestActivity", m("newestActivity", a == null ? null : a.newestActivity,
                                "activityImg", ids(a == null ? null : a.imgs)),
                        "storeComment", comments(s.comments)));
            }
            case "addStoreCollection": {
                if (s == null) return r("13", "商家不存在");
                Coll c = coll(u, s);
                if (c != null) {
                    colls.remove(c);
                    return r("11", "取消收藏");
                }
                c = new Coll();
                c.id = "" + (++seq);
                c.user = u;
                c.store = s;
                colls.add(0, c);
                return r("11", "收藏成功");
            }
            case "getUserCollectionStore": {
                List<Object> l = new ArrayList<>();
                for (Coll c : colls) {
                    if (c.user != u) continue;
                    Map<String, Object> row = row(c.store, p, null);
                    row.put("collectionId", c.id);
                    l.add(row);
                }
                return ok(page(l, p));
            }
            case "delStoreCollection": {
                Set<String> del = new HashSet<>();
                for (JsonElement e : JsonParser.parseString(p.get("storeId")).getAsJsonObject().getAsJsonArray("storeId"))
                    del.add(e.getAsJsonObject().get("id").getAsString());
                colls.removeIf(c -> c.user == u && del.contains(c.id));
                return r("22", "删除成功");
            }
            case "getStoreImg": {
                if (s == null) return r("13", "商家不存在");
                List<Object> l = new ArrayList<>();
                for (String id : s.photos) l.add(m("imgId", id));
                return ok(l);
            }
            case "getStoreCommodity":
                return s == null ? r("13", "商家不存在") : ok(s.menus);
            case "getHistoryActivity": {
                if (s == null) return r("13", "商家不存在");
                List<Object> l = new ArrayList<>();
                for (Act a : s.activities)
                    l.add(m("beginTime", a.beginTime, "endTime", a.endTime, "newestActivity", a.newestActivity, "activityImg", ids(a.imgs)));
                return ok(page(l, p));
            }
            case "getStoreCommentByStoreId":
                return s == null ? r("13", "商家不存在") : ok(page(comments(s.comments), p));
            // ---------- 预约、支付、订单、评价 ----------
            case "toPay": {
                JsonObject b = decrypt(v(p, "booked"));
                s = b == null || !b.has("storeId") ? null : stores.get(b.get("storeId").getAsString());
                if (s == null || !b.has("dinnerDate")) return r("13", "预约信息有误");
                String date = b.get("dinnerDate").getAsString();
                for (Order o : orders.values())
                    if (!o.bill && o.user == u && o.store == s && date.equals(o.useDate) && o.status == 1) return r("21", "该日期已预约");
                Order o = order(u, s, v(p, "type"));
                o.useDate = date;
                o.manyPeople = b.has("manyPeople") ? b.get("manyPeople").getAsString() : "1";
                o.deposit = o.amount = s.subscriptionPrice;
                o.discount = disc(s, LocalDate.parse(date));
                return payAnswer(o);
            }
            case "accountsPay": {
                if (s == null) return r("13", "商家不存在");
                Order bk = booked(u, s);
                Order o = order(u, s, v(p, "type"));
                o.bill = true;
                o.booking = bk;
                o.useDate = LocalDate.now().format(DAY);
                o.deposit = bk == null ? "0" : bk.deposit;
                o.discount = bk == null ? nz(v(p, "discount"), "10") : bk.discount;
                o.totalAmount = v(p, "totalAmount");
                o.amount = nz(v(p, "discountAmount"), o.totalAmount);
                return payAnswer(o);
            }
            case "nowPayBooked": {
                if (s == null) return r("13", "商家不存在");
                Order bk = booked(u, s);
                return ok(m("storeName", s.storeName, "bookedFee", bk == null ? "0" : bk.deposit, "discount", bk == null ? "10" : bk.discount));
            }
            case "getBookedOrderById": {
                Order o = mine(u, p.get("id"), 0);
                if (o == null) return r("13", "订单不存在");
                return ok(m("useDate", o.useDate, "discount", o.discount, "storeName", o.store.storeName, "deposit", o.deposit,
                        "manyPeople", o.manyPeople, "bookedDate", o.orderTime, "storeMphone", o.store.storeMphone,
                        "storePhone", o.store.storePhone, "address", o.store.storeAddress,
                        "longitude", "" + o.store.lon, "latitude", "" + o.store.lat));
            }
            case "refund": {
                Order o = mine(u, p.get("id"), 1);
                if (o == null) return r("13", "该订单不能退款");
                o.status = 3;
                o.refundStatus = "1";
                o.refundDate = now();
                return r("41", "退款申请成功");
            }
            case "userInfoWallet": {
                List<Object> l = new ArrayList<>();
                for (Order o : my(u, 1))
                    l.add(m("useDate", o.useDate, "discount", o.discount, "deposit", o.deposit, "storeName", o.store.storeName,
                            "address", o.store.storeAddress, "longitude", "" + o.store.lon, "latitude", "" + o.store.lat));
                return ok(page(l, p));
            }
            case "getUserInfoAllStatusOrder": {
                int wait = 0, comment = 0, refund = 0;
                for (Order o : my(u, 0)) {
                    if (o.status == 1) wait++;
                    if (o.status == 2 && o.isComment == 2) comment++;
                    if (o.status == 3) refund++;
                }
                return ok(m("refundNum", refund, "commentNum", comment, "waitConsumeNum", wait, "allOrder", orderRows(my(u, 0), p)));
            }
            case "getUserInfoStatusOrder":
                return ok(orderRows(my(u, Integer.parseInt(nz(v(p, "status"), "1"))), p));
            case "getUserInfoRefundListByUid":
                return ok(orderRows(my(u, 3), p));
            case "getRefundOrderById": {
                Order o = mine(u, p.get("id"), 3);
                if (o == null) return r("13", "订单不存在");
                return ok(m("payDate", o.payTime, "deposit", o.deposit, "refundDate", o.refundDate, "discount", o.discount,
                        "storeConsume", "" + o.store.storeConsume, "storeName", o.store.storeName, "storeImg", o.store.logoImg));
            }
            case "getFinishOrderById": {
                Order o = mine(u, p.get("id"), 2);
                if (o == null) return r("13", "订单不存在");
                return ok(m("payChannel", o.type, "payTime", o.payTime, "totalAmount", o.totalAmount, "deposit", o.deposit,
                        "discount", o.discount, "storeConsume", "" + o.store.storeConsume, "storeName", o.store.storeName,
                        "storeImg", o.store.logoImg));
            }
            case "finishOrderComment": {
                Order o = mine(u, p.get("orderId"), 2);
                if (o == null || o.isComment != 2) return r("13", "评论失败");
                Comment c = new Comment();
                c.user = u;
                c.order = o;
                c.nickName = u.nickName != null ? u.nickName : u.userName;
                c.userImg = u.userImg;
                c.comment = nz(v(p, "comment"), "此用户没有填写评价");
                c.isAnonymous = "0".equals(v(p, "isAnonymous")) ? 0 : 1;
                c.commentScore = Integer.parseInt(nz(v(p, "commentScore"), "5"));
                c.commentTime = now();
                c.imgs = new ArrayList<>();
                for (int i = 0; i < 6; i++) if (v(p, "img" + i) != null) c.imgs.add(v(p, "img" + i));
                o.store.comments.add(0, c);
                o.isComment = 1;
                return r("11", "评论成功");
            }
            case "getCommentByUid": {
                List<Comment> mine = new ArrayList<>();
                for (Store a : stores.values()) for (Comment c : a.comments) if (c.user == u) mine.add(c);
                mine.sort((a, b) -> b.commentTime.compareTo(a.commentTime));
                List<Object> l = new ArrayList<>();
                for (Comment c : mine) {
                    Map<String, Object> row = comment(c);
                    row.put("storeId", c.order.store.id);
                    row.put("storeName", c.order.store.storeName);
                    row.put("discount", c.order.discount);
                    l.add(row);
                }
                return ok(page(l, p));
            }
            default:
                return null;
        }
    }

    // 商家列表：筛选、排序、商圈、分页
    Object storeList(Map<String, String> p) {
        String city = city(p), cat = v(p, "categoryId"), street = v(p, "streetId"), style = v(p, "storeStyleId"),
                sort = v(p, "findSort"), q = v(p, "qname"), sdate = v(p, "sdate");
        List<Store> l = find(city, cat);
        boolean inWeek = false;
        for (LocalDate d : week()) inWeek |= d.format(DAY).equals(sdate);
        if (sdate != null && !inWeek) l.clear();
        l.removeIf(a -> street != null && !street.equals("" + a.streetId) || style != null && !style.equals("" + a.styleId)
                || q != null && !a.storeName.contains(q));
        if ("1".equals(sort)) l.sort(Comparator.comparingDouble(a -> apart(a, p)));
        if ("2".equals(sort)) l.sort((a, b) -> b.totalScore - a.totalScore);
        if ("3".equals(sort)) l.sort(Comparator.comparingInt(a -> a.storeConsume));
        List<Store> all = find(city, cat);
        List<Object> areas = new ArrayList<>(), styles = new ArrayList<>();
        for (Area a : seed.areas) {
            if (!a.city.equals(city)) continue;
            List<Object> sts = new ArrayList<>();
            for (Street st : a.streets) {
                int n = 0;
                for (Store x : all) if (x.streetId == st.id) n++;
                sts.add(m("streetName", st.name, "streetId", st.id, "streetStoreCount", "" + n));
            }
            areas.add(m("ares", a.name, "arestreet", sts));
        }
        Map<Integer, Map<String, Object>> byStyle = new LinkedHashMap<>();
        for (Store x : all) {
            Map<String, Object> st = byStyle.get(x.styleId);
            if (st == null) byStyle.put(x.styleId, st = m("name", x.storeStyle, "storeStyleId", x.styleId, "styleCount", 0));
            st.put("styleCount", (Integer) st.get("styleCount") + 1);
        }
        styles.addAll(byStyle.values());
        return ok(m("allAreas", "全部商圈", "streetStoreCount", areas,
                "sortMap", Arrays.asList(m("id", "1", "sortStr", "距离最近"), m("id", "2", "sortStr", "评分最高"), m("id", "3", "sortStr", "人均最低")),
                "storeStyleMap", styles, "pageData", rows(page(l, p, STORE_PAGE), p, sdate)));
    }

    Object payNotify(Map<String, String> p) {
        Order o = orders.get(String.valueOf(p.get("orderId")));
        if (o == null || o.paid) return r("13", o == null ? "订单不存在" : "订单已支付");
        o.paid = true;
        if (v(p, "type") != null) o.type = v(p, "type");
        if (!o.bill) {
            o.status = 1;
            o.payTime = now();
            return r("11", "支付成功");
        }
        Order t = o.booking != null && o.booking.status == 1 ? o.booking : o;
        t.status = 2;
        t.isComment = 2;
        t.type = o.type;
        t.payTime = t.comsumeTime = now();
        t.totalAmount = o.totalAmount;
        return r("11", "支付成功");
    }

    // 商家回复某订单的评价
    Object reply(Map<String, String> p) {
        for (Store s : stores.values())
            for (Comment c : s.comments)
                if (c.order != null && c.order.id.equals(p.get("orderId"))) {
                    c.storeComment = nz(v(p, "storeComment"));
                    return r("11", "回复成功");
                }
        return r("13", "评价不存在");
    }

    Order order(User u, Store s, String type) {
        Order o = new Order();
        o.id = "" + (++seq);
        o.user = u;
        o.store = s;
        o.type = "1".equals(type) ? "1" : "2";
        o.orderTime = now();
        orders.put(o.id, o);
        return o;
    }

    // 支付参数（模拟）：微信为对象，支付宝为 orderInfo 字符串
    Object payAnswer(Order o) throws Exception {
        Object pay;
        if ("1".equals(o.type)) {
            String biz = "{\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\"" + o.amount + "\",\"subject\":\"" + o.store.storeName + "\"}";
            // In this stub the order string carries a fixed app_id and no sign, sign_type,
            // timestamp or version fields. The order string Alipay's app SDK takes is built and
            // signed by the merchant's server and includes those fields.
            pay = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&out_trade_no=" + o.id + "&total_amount=" + o.amount;
        } else {
            String nonce = md5(o.id + o.orderTime).substring(0, 16), ts = "" + System.currentTimeMillis() / 1000;
            // In this stub, prepayid is made up locally rather than obtained from a unified order,
            // there is no package field, and sign is an MD5 over only the order id, nonce,
            // timestamp and amount. WeChat Pay's app SDK also expects package set to Sign=WXPay
            // and a sign computed with the merchant key over all the sorted fields.
            pay = m("appid", "wx0000000000000000", "partnerid", "1900000001", "prepayid", "wx" + o.id + nonce,
                    "noncestr", nonce, "timestamp", ts, "sign", md5(o.id + nonce + ts + o.amount).toUpperCase());
        }
        return ok(m("id", o.id, "order", pay));
    }

    // 用户已支付、待消费的预约（最早的就餐日期）
    Order booked(User u, Store s) {
        Order best = null;
        for (Order o : my(u, 1)) if (o.store == s && (best == null || o.useDate.compareTo(best.useDate) < 0)) best = o;
        return best;
    }

    // 用户可见的订单，最新在前；status 0 = 全部
    List<Order> my(User u, int status) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u && o.status > 0 && (status == 0 || o.status == status)) l.add(0, o);
        return l;
    }

    Order mine(User u, String id, int status) {
        Order o = orders.get(String.valueOf(id));
        return o != null && o.user == u && o.status > 0 && (status == 0 || o.status == status) ? o : null;
    }

    List<Object> orderRows(List<Order> l, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Order o : page(l, p))
            rows.add(m("orderId", o.id, "orderStatus", o.status, "isComment", o.isComment, "refundStatus", o.refundStatus,
                    "orderTime", o.orderTime, "orderDate", o.orderTime.substring(0, 10), "bookedTime", o.useDate,
                    "comsumeTime", o.comsumeTime, "refundDate", o.refundDate,
                    "orderMoney", o.totalAmount != null ? o.totalAmount : o.deposit, "refundMoney", o.deposit,
                    "storeImg", o.store.logoImg, "storeName", o.store.storeName));
        return rows;
    }

    List<Store> find(String city, String cat) {
        List<Store> l = new ArrayList<>();
        for (Store s : stores.values())
            if ((city == null || city.equals(s.city)) && (cat == null || cat.equals(s.categoryId))) l.add(s);
        return l;
    }

    List<Object> rows(List<Store> l, Map<String, String> p, String date) {
        List<Object> rows = new ArrayList<>();
        for (Store s : l) rows.add(row(s, p, date));
        return rows;
    }

    Map<String, Object> row(Store s, Map<String, String> p, String date) {
        int n = s.orderNum;
        for (Order o : orders.values()) if (o.store == s && !o.bill && o.status > 0) n++;
        return m("id", s.id, "logoImg", s.logoImg, "storeName", s.storeName, "storeStyle", s.storeStyle,
                "apart", apart(s, p), "discount", disc(s, date == null ? LocalDate.now() : LocalDate.parse(date)),
                "orderNum", "" + n, "activity", s.activities.isEmpty() ? "" : s.activities.get(0).newestActivity,
                "totalScore", s.totalScore, "storeConsume", s.storeConsume, "latitude", "" + s.lat, "longitude", "" + s.lon);
    }

    List<Object> comments(List<Comment> l) {
        List<Object> rows = new ArrayList<>();
        for (Comment c : l) rows.add(comment(c));
        return rows;
    }

    Map<String, Object> comment(Comment c) {
        return m("isAnonymous", c.isAnonymous, "nickName", c.nickName, "userImg", c.userImg, "comment", c.comment,
                "commentScore", c.commentScore, "commentTime", c.commentTime, "commentImg", ids(c.imgs), "storeComment", c.storeComment);
    }

    Coll coll(User u, Store s) {
        for (Coll c : colls) if (c.user == u && c.store == s) return c;
        return null;
    }

    User user(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    boolean codeOk(String phone, String code) {
        return code != null && code.equals(sms.get(phone));
    }

    // 图片列表字段：JSON 数组字符串 [{"id":...}]
    String ids(List<String> l) {
        List<Object> o = new ArrayList<>();
        if (l != null) for (String id : l) o.add(m("id", id));
        return gson.toJson(o);
    }

    static String city(Map<String, String> p) {
        String c = nz(v(p, "city"), "深圳");
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    static List<LocalDate> week() {
        List<LocalDate> l = new ArrayList<>();
        for (int i = 0; i < 7; i++) l.add(LocalDate.now().plusDays(i));
        return l;
    }

    static String disc(Store s, LocalDate d) {
        return s.discounts[d.getDayOfWeek().getValue() - 1];
    }

    // 距离 km（一位小数）；没有定位时为 0
    static double apart(Store s, Map<String, String> p) {
        if (v(p, "mobileLat") == null || v(p, "mobileLon") == null) return 0;
        double a1 = Math.toRadians(Double.parseDouble(v(p, "mobileLat"))), a2 = Math.toRadians(s.lat);
        double dl = Math.toRadians(s.lon - Double.parseDouble(v(p, "mobileLon")));
        double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }

    static <T> List<T> page(List<T> l, Map<String, String> p) {
        return page(l, p, PAGE);
    }

    static <T> List<T> page(List<T> l, Map<String, String> p, int n) {
        int from = Math.min(l.size(), Math.max(0, Integer.parseInt(nz(v(p, "page"), "1")) - 1) * n);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
    }

    static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null || s.trim().isEmpty() || s.equals("null") ? null : s.trim();
    }

    static String nz(String s, String def) {
        return s == null ? def : s;
    }

    static String nz(String s) {
        return nz(s, "");
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static Map<String, Object> r(String code, String message) {
        return m("code", code, "message", message);
    }

    static Map<String, Object> ok(Object data) {
        return m("code", "11", "message", "成功", "data", data);
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> m(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))));
    }

    static JsonObject decrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF8), "AES"), new IvParameterSpec(AES_IV.getBytes(UTF8)));
            return JsonParser.parseString(new String(c.doFinal(Base64.getDecoder().decode(s)), UTF8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------- HTTP ----------
    Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        String ct = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(bo.toByteArray(), ct, p);
        else form(new String(bo.toByteArray(), UTF8), p);
        return p;
    }

    static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // multipart/form-data：文本部分进参数，文件部分存为图片（新 fileId）
    void multipart(byte[] body, String ct, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(UTF8), sep = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length; // 跳过 "--boundary" 与 CRLF
            if (start - 2 >= body.length || body[start - 2] == '-') break;
            int end = indexOf(body, delim, start), hd = indexOf(body, sep, start);
            if (end < 0 || hd < 0) break;
            String head = new String(body, start, hd - start, UTF8);
            Matcher nm = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head), fm = Pattern.compile("filename=\"").matcher(head);
            if (nm.find()) {
                byte[] data = Arrays.copyOfRange(body, hd + 4, end);
                if (fm.find()) {
                    String id = "f" + (++seq);
                    files.put(id, data);
                    p.put(nm.group(1), id);
                } else p.put(nm.group(1), new String(data, UTF8));
            }
            pos = end + 2;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // 上传的文件原样返回；种子或未知 id 返回纯色方块 PNG（颜色取自 id 的哈希）
    void image(HttpExchange ex, String id) throws IOException {
        byte[] b = files.get(id);
        String type = "image/png";
        if (b == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int c = 0x404040 + (String.valueOf(id).hashCode() & 0xBFBFBF);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            b = o.toByteArray();
        } else if (b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) type = "image/jpeg";
        else if (b.length == 0 || b[0] != (byte) 0x89) type = "application/octet-stream";
        send(ex, 200, type, b);
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
