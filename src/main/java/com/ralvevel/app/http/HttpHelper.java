/*
 * Turns the arguments of each backend call into a compact JSON string, ready to be the request
 * body passed to HttpUtils.doPost. Each method builds a new fastjson object, puts the arguments
 * under fixed key names and serialises it. No state is kept apart from the lazily created shared
 * instance.
 */
package com.ralvevel.app.http;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the JSON bodies of the backend calls from the callers' arguments.
 */
public class HttpHelper {

    private static HttpHelper mInstance;

    /**
     * Synchronised so that two threads asking at once still get one instance.
     */
    public static synchronized HttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HttpHelper();
        }
        return mInstance;
    }

    /**
     * For example, login("13800000000", "x") gives a body with the keys "phone" and "pwd".
     */
    public String login(String phone, String pwd) {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        obj.put("pwd", pwd);
        return obj.toJSONString();
    }

    public String getCode(String phone) {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        return obj.toJSONString();
    }

    /**
     * 注册，重置密码
     */
    public String register(String phone, String pwd, String code, long exp, String sign) {
        JSONObject obj = new JSONObject();
        obj.put("phone", phone);
        obj.put("pwd", pwd);
        obj.put("code", code);
        obj.put("exp", exp);
        obj.put("sign", sign);
        return obj.toJSONString();
    }

    /**
     * 完善信息
     */
    public String consummate(String name, String plates, int type) {
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("plates", plates);
        obj.put("type", type);
        return obj.toJSONString();
    }

    /**
     * 修改头像和昵称
     */
    public String consummate(String avatar, String name) {
        JSONObject obj = new JSONObject();
        obj.put("avatar", avatar);
        obj.put("name", name);
        return obj.toJSONString();
    }

    public String appHomeData(String city) {
        JSONObject obj = new JSONObject();
        obj.put("city", city);
        return obj.toJSONString();
    }

    /**
     * Nine keys: the search text, the region, the caller's coordinates, the type and the paging
     * values. Under fastjson's default settings a null string argument is left out of the output.
     */
    public String parkingList(String keyword, String province, String city, String district, double latitude,
                              double longitude, int type, int page, int size) {
        JSONObject obj = new JSONObject();
        obj.put("keyword", keyword);
        obj.put("province", province);
        obj.put("city", city);
        obj.put("district", district);
        obj.put("latitude", latitude);
        obj.put("longitude", longitude);
        obj.put("type", type);
        obj.put("page", page);
        obj.put("size", size);
        return obj.toJSONString();
    }

    public String reservationParking(int id) {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        return obj.toJSONString();
    }

    /**
     * Returning a spot sends the same {"id": id} body as reserving one.
     */
    public String returnParking(int id) {
        return reservationParking(id);
    }

    public String cancelReason(int id, String reason) {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("reason", reason);
        return obj.toJSONString();
    }

    /**
     * Shared body for the list calls that only page, for example {"page":1,"size":10}.
     */
    public String listParam(int page, int size) {
        JSONObject obj = new JSONObject();
        obj.put("page", page);
        obj.put("size", size);
        return obj.toJSONString();
    }

    /**
     * Sends the form's fields under fixed keys. start and end are passed as the caller's strings,
     * with no parsing.
     */
    public String submitParking(String name, String phone, String plates, int type, int size, double price,
                                String start, String end, String province, String city, String district,
                                String address, double latitude, double longitude) {
        JSONObject obj = new JSONObject();
        obj.put("name", name);
        obj.put("phone", phone);
        obj.put("plates", plates);
        obj.put("type", type);
        obj.put("size", size);
        obj.put("price", price);
        obj.put("start", start);
        obj.put("end", end);
        obj.put("province", province);
        obj.put("city", city);
        obj.put("district", district);
        obj.put("address", address);
        obj.put("latitude", latitude);
        obj.put("longitude", longitude);
        return obj.toJSONString();
    }
}
