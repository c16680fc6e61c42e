package com.ralvevel.app.bean;

/**
 * Published parking item; status is a raw int, start and end are strings.
 */
public class PublishItemRecord {
    public String address;//停车场地址
    public String end;//结束时间
    public int id;//停车场id
    public double latitude;//停车场纬度
    public double longitude;//停车场经度
    public String name;//停车场名
    public String phone;//停车场联系方式
    public String plates;//车牌号码
    public double price;//停车场收费
    public String start;//开始时间
    public int status;//停车场状态
}
