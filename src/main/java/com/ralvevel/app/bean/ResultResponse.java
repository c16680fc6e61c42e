package com.ralvevel.app.bean;

/**
 * Generic response; data stays a raw string, so callers parse it themselves.
 */
public class ResultResponse {
    public int code;//错误码
    public String data;//返回数据
    public String msg;//错误消息

}
