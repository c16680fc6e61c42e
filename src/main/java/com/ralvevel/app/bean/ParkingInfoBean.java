package com.ralvevel.app.bean;

/**
 * Parking lot details; province, city and district hold codes, not names; position is given as
 * double latitude and longitude.
 */
public class ParkingInfoBean {
    public String address;//停车场地址
    public String city;//市编码
    public String district;//城区编码
    public String end;//可用至
    public double latitude;//停车场纬度
    public double longitude;//停车场经度
    public String name;//停车场名称
    public String phone;//联系方式
    public String plates;//锁定车牌
    public double price;//停车收费
    public String province;//省编码
    public int size;//剩余车位
    public String start;//可用时间
    public int type;//停车状态
}
