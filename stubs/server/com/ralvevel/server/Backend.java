/*
 * Stand-in for the app's backend API server; not part of the app. It keeps users, published spots,
 * reservations and wallets in memory and answers the JSON calls the app posts, computing every
 * reply from the request and that state. The SMS gateway is outside: each code is printed.
 */
package com.ralvevel.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.services.core.Geo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Backend implements HttpHandler {

    private static final long SMS_MS = 5 * 60 * 1000L, CANCEL_MS = 5 * 60 * 1000L, HOLD_MS = 30 * 60 * 1000L;
    private static final String[] LIMITS = {"", "", "1,6", "2,7", "3,8", "4,9", "5,0", ""};// by Calendar.DAY_OF_WEEK
    private static final String[] SPOT_FIELDS = {"name", "phone", "plates", "type", "size", "price", "start", "end",
            "province", "city", "district", "address", "latitude", "longitude"};

    static class User {
        String phone, pwd, name = "", plates = "", avatar = "";
        int type;
        double balance;
        final List<JSONObject> wallet = new ArrayList<>();
    }

    static class Spot {
        int id, status = 1;
        User owner;
        JSONObject f;
    }

    static class Resv {
        int id, status = 1;
        Spot spot;
        User user;
        long time, end;
        String reason;
    }

    /** A failed call: its code and msg go back to the app. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    private final JSONObject weather;
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final List<Spot> spots = new ArrayList<>();
    private final List<Resv> resvs = new ArrayList<>();

    Backend() throws IOException {
        random.nextBytes(secret);
        try (InputStream in = Backend.class.getResourceAsStream("/weather.json")) {
            if (in == null) throw new IOException("weather.json not on the classpath");
            weather = JSON.parseObject(new String(StubServers.readAll(in), StandardCharsets.UTF_8));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject(true);
        try {
            String body = new String(StubServers.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            if (req == null) req = new JSONObject();
            Object data;
            synchronized (this) {
                data = call(ex.getRequestURI().getPath(), req, ex.getRequestHeaders().getFirst("token"));
            }
            reply.put("code", -1);
            reply.put("msg", "ok");
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
            reply.put("data", null);
        } catch (RuntimeException e) {
            reply.put("code", 1);
            reply.put("msg", "参数有误");
            reply.put("data", null);
        }
        byte[] out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object call(String path, JSONObject req, String token) throws Fail {
        long now = StubServers.clock.getAsLong();
        User u = null;
        if (path.startsWith("/user/a/") || path.startsWith("/parking/")) {
            u = token == null ? null : tokens.get(token);
            if (u == null) throw new Fail(2, "请先登录");
            expire(now);
        }
        switch (path) {
            case "/sms/get": {
                String phone = phone(req);
                String code = String.format("%06d", random.nextInt(1000000));
                long exp = now + SMS_MS;
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                JSONObject o = new JSONObject(true);
                o.put("exp", exp);
                o.put("sign", sign(phone, code, exp));
                return o;
            }
            case "/user/register":
            case "/user/forget": {
                String phone = phone(req), pwd = str(req, "pwd");
                long exp = req.getLongValue("exp");
                if (!sign(phone, str(req, "code"), exp).equals(str(req, "sign"))) throw new Fail(1, "验证码错误");
                if (exp < now) throw new Fail(1, "验证码已过期");
                if (pwd.isEmpty()) throw new Fail(1, "请输入密码");
                User user = users.get(phone);
                if (path.equals("/user/forget")) {
                    if (user == null) throw new Fail(1, "该手机号未注册");
                } else {
                    if (user != null) throw new Fail(1, "该手机号已注册");
                    user = new User();
                    user.phone = phone;
                    users.put(phone, user);
                }
                user.pwd = pwd;
                return token(user);
            }
            case "/user/login": {
                User user = users.get(str(req, "phone"));
                if (user == null) throw new Fail(1, "该手机号未注册");
                if (!user.pwd.equals(str(req, "pwd"))) throw new Fail(1, "密码错误");
                return token(user);
            }
            case "/user/a/consummate": {
                String name = str(req, "name"), plates = str(req, "plates");
                int type = req.getIntValue("type");
                if (name.isEmpty()) throw new Fail(1, "请输入昵称");
                if (plates.isEmpty()) throw new Fail(1, "请输入车牌号");
                if (type < 1 || type > 3) throw new Fail(1, "请选择车型");
                u.name = name;
                u.plates = plates;
                u.type = type;
                return null;
            }
            case "/user/a/modify": {
                String name = str(req, "name"), avatar = str(req, "avatar");
                if (name.isEmpty()) throw new Fail(1, "请输入昵称");
                u.name = name;
                if (!avatar.isEmpty()) u.avatar = avatar;
                return null;
            }
            case "/user/a/info": {
                JSONObject o = new JSONObject(true);
                o.put("avatar", u.avatar);
                o.put("integral", (int) u.balance);
                o.put("name", u.name);
                o.put("phone", u.phone);
                o.put("plates", u.plates);
                o.put("type", u.type);
                return o;
            }
            case "/user/a/wallet": {
                List<JSONObject> list = new ArrayList<>(u.wallet);
                Collections.reverse(list);
                JSONObject o = new JSONObject(true);
                o.put("integral", u.balance);
                o.put("list", page(list, req));
                return o;
            }
            case "/user/a/use_record": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = resvs.size() - 1; i >= 0; i--) {
                    Resv r = resvs.get(i);
                    if (r.user != u) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("address", r.spot.f.getString("address"));
                    o.put("end", r.end == 0 ? "" : fmt(r.end));
                    o.put("id", r.id);
                    o.put("name", r.spot.f.getString("name"));
                    o.put("price", r.spot.f.getDoubleValue("price"));
                    o.put("start", fmt(r.time));
                    o.put("status", r.status);
                    list.add(o);
                }
                return page(list, req);
            }
            case "/user/a/publish_record": {
                List<JSONObject> list = new ArrayList<>();
                for (int i = spots.size() - 1; i >= 0; i--) {
                    Spot s = spots.get(i);
                    if (s.owner != u) continue;
                    JSONObject o = new JSONObject(true);
                    for (String k : new String[]{"address", "end", "latitude", "longitude", "name", "phone", "plates", "price", "start"}) {
                        o.put(k, s.f.get(k));
                    }
                    o.put("id", s.id);
                    o.put("status", s.status);
                    list.add(o);
                }
                return page(list, req);
            }
            case "/parking/home": {
                String city = str(req, "city");
                JSONObject w = weather.getJSONObject(city);
                if (w == null) throw new Fail(1, "暂无该城市的天气数据");
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(now);
                Resv active = active(u);
                JSONObject o = new JSONObject(true);
                o.put("city", city);
                o.put("hint", w.getString("hint"));
                o.put("humidity", w.getString("humidity"));
                o.put("id", active == null ? 0 : active.id);
                o.put("limit", LIMITS[c.get(Calendar.DAY_OF_WEEK)]);
                o.put("temperature", w.getString("temperature"));
                o.put("weather", w.getString("weather"));
                return o;
            }
            case "/parking/list": {
                final String keyword = str(req, "keyword"), city = str(req, "city");
                double lat = req.getDoubleValue("latitude"), lng = req.getDoubleValue("longitude");
                List<JSONObject> list = new ArrayList<>();
                for (int i = spots.size() - 1; i >= 0; i--) {
                    Spot s = spots.get(i);
                    JSONObject f = s.f;
                    if (s.status != 1 || s.owner == u) continue;
                    if (!keyword.isEmpty() && !f.getString("name").contains(keyword) && !f.getString("address").contains(keyword)) continue;
                    if (!city.isEmpty() && !city.equals(f.getString("city"))) continue;
                    JSONObject o = new JSONObject(true);
                    for (String k : new String[]{"address", "end", "latitude", "longitude", "name", "price", "start"}) {
                        o.put(k, f.get(k));
                    }
                    o.put("distance", distance(lat, lng, f.getDoubleValue("latitude"), f.getDoubleValue("longitude")));
                    o.put("id", s.id);
                    list.add(o);
                }
                int type = req.getIntValue("type");
                if (type == 1 || type == 2) {// the list is newest first already for 0
                    final String key = type == 1 ? "start" : "distance";
                    Collections.sort(list, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return key.equals("start") ? a.getString(key).compareTo(b.getString(key))
                                    : Double.compare(a.getDoubleValue(key), b.getDoubleValue(key));
                        }
                    });
                }
                return page(list, req);
            }
            case "/parking/reservation": {
                Spot s = spot(req);
                if (s.owner == u) throw new Fail(1, "不能预约自己发布的车位");
                if (s.status != 1) throw new Fail(1, "该车位已被预约或已结束");
                if (active(u) != null) throw new Fail(1, "您已有进行中的预约");
                Resv r = new Resv();
                r.id = resvs.size() + 1;
                r.spot = s;
                r.user = u;
                r.time = now;
                resvs.add(r);
                s.status = 2;
                JSONObject o = new JSONObject();
                o.put("id", r.id);
                return o;
            }
            case "/parking/info": {
                Resv r = resv(req);
                if (r.user != u && r.spot.owner != u) throw new Fail(1, "预约不存在");
                JSONObject o = new JSONObject(true);
                for (String k : new String[]{"address", "latitude", "longitude", "name", "phone", "plates", "price", "size", "type", "start", "end"}) {
                    o.put(k, r.spot.f.get(k));
                }
                long left = r.time + CANCEL_MS - now;
                o.put("id", r.id);
                o.put("status", r.status);
                o.put("cancel", r.status == 1 && left > 0 ? left : 0);
                o.put("revert", r.status == 1 && left <= 0 ? r.time + HOLD_MS - now : 0);
                return o;
            }
            case "/parking/return": {
                Resv r = resv(req);
                if (r.user != u || r.status != 1) throw new Fail(1, "没有进行中的预约");
                r.end = now;
                if (now < r.time + CANCEL_MS) {
                    r.status = -1;
                    r.spot.status = 1;
                } else {
                    double price = r.spot.f.getDoubleValue("price");
                    r.status = 0;
                    r.spot.status = 0;
                    pay(u, -price, 1, now);
                    pay(r.spot.owner, price, 2, now);
                }
                return null;
            }
            case "/parking/return_reason": {
                Resv r = resv(req);
                if (r.user != u || r.status != -1) throw new Fail(1, "该预约未取消");
                String reason = str(req, "reason");
                if (reason.isEmpty()) throw new Fail(1, "请填写取消原因");
                r.reason = reason;
                return null;
            }
            case "/parking/cancel": {
                Spot s = spot(req);
                if (s.owner != u) throw new Fail(1, "只能取消自己发布的车位");
                if (s.status != 1) throw new Fail(1, "该车位已被预约或已结束");
                s.status = 0;
                return null;
            }
            case "/parking/record": {
                Spot s = spot(req);
                if (s.owner != u) throw new Fail(1, "只能查看自己发布的车位");
                List<JSONObject> list = new ArrayList<>();
                for (int i = resvs.size() - 1; i >= 0; i--) {
                    Resv r = resvs.get(i);
                    if (r.spot != s) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("name", r.user.name);
                    o.put("phone", r.user.phone);
                    o.put("start", fmt(r.time));
                    o.put("end", r.end == 0 ? "" : fmt(r.end));
                    o.put("status", r.status);
                    list.add(o);
                }
                return list;
            }
            case "/parking/last": {
                for (int i = spots.size() - 1; i >= 0; i--) {
                    if (spots.get(i).owner == u) return spots.get(i).f;
                }
                return null;
            }
            case "/parking/add": {
                JSONObject f = new JSONObject(true);
                for (String k : SPOT_FIELDS) {
                    f.put(k, req.get(k));
                }
                f.put("type", f.getIntValue("type"));
                f.put("size", f.getIntValue("size"));
                for (String k : new String[]{"price", "latitude", "longitude"}) {
                    f.put(k, f.getDoubleValue(k));
                }
                if (str(f, "address").isEmpty()) throw new Fail(1, "请选择车位地址");
                if (str(f, "name").isEmpty()) throw new Fail(1, "请填写联系人");
                if (str(f, "phone").isEmpty()) throw new Fail(1, "请填写联系电话");
                if (str(f, "plates").isEmpty()) throw new Fail(1, "请填写车牌号");
                if (f.getIntValue("type") < 1 || f.getIntValue("type") > 3) throw new Fail(1, "请选择车位类型");
                if (f.getIntValue("size") < 1 || f.getIntValue("size") > 3) throw new Fail(1, "请选择车位大小");
                if (f.getDoubleValue("price") <= 0) throw new Fail(1, "请选择车位价格");
                if (parse(str(f, "end")) <= parse(str(f, "start"))) throw new Fail(1, "结束时间须晚于开始时间");
                Spot s = new Spot();
                s.id = spots.size() + 1;
                s.owner = u;
                s.f = f;
                spots.add(s);
                return null;
            }
            default:
                throw new Fail(1, "接口不存在");
        }
    }

    /** Reverts active reservations whose 30-minute hold has ended: cancelled, spot open again. */
    private void expire(long now) {
        for (Resv r : resvs) {
            if (r.status == 1 && r.time + HOLD_MS <= now) {
                r.status = -1;
                r.end = r.time + HOLD_MS;
                r.spot.status = 1;
            }
        }
    }

    private Resv active(User u) {
        for (Resv r : resvs) {
            if (r.user == u && r.status == 1) return r;
        }
        return null;
    }

    private Spot spot(JSONObject req) throws Fail {
        int id = req.getIntValue("id");
        if (id < 1 || id > spots.size()) throw new Fail(1, "车位不存在");
        return spots.get(id - 1);
    }

    private Resv resv(JSONObject req) throws Fail {
        int id = req.getIntValue("id");
        if (id < 1 || id > resvs.size()) throw new Fail(1, "预约不存在");
        return resvs.get(id - 1);
    }

    private void pay(User u, double amount, int type, long now) {
        u.balance += amount;
        JSONObject o = new JSONObject(true);
        o.put("amount", amount);
        o.put("time", fmt(now));
        o.put("type", type);
        u.wallet.add(o);
    }

    private JSONObject token(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = StubServers.hex(b);
        tokens.put(token, u);
        JSONObject o = new JSONObject();
        o.put("token", token);
        return o;
    }

    private String sign(String phone, String code, long exp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return StubServers.hex(mac.doFinal((phone + "|" + code + "|" + exp).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String phone(JSONObject req) throws Fail {
        String phone = str(req, "phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式有误");
        return phone;
    }

    private static String str(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s.trim();
    }

    private static List<JSONObject> page(List<JSONObject> all, JSONObject req) {
        int size = req.getIntValue("size") > 0 ? req.getIntValue("size") : 10;
        int from = Math.min(all.size(), (Math.max(1, req.getIntValue("page")) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Great-circle distance in whole metres (stubs/amap's formula). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        return Math.round(Geo.distance(lat1, lng1, lat2, lng2));
    }

    private static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static long parse(String time) throws Fail {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setLenient(false);
        try {
            return f.parse(time).getTime();
        } catch (ParseException e) {
            throw new Fail(1, "时间格式有误");
        }
    }
}
