package com.ralvevel.app.bean;

/**
 * Parking record; start and end are strings, status a raw int code.
 */
public class ParkingRecordBean {
    public String end;//订单结束
    public String name;//停车场名
    public String phone;//停车场联系方式
    public String start;//订单开始
    public int status;//状态值
}
