package com.ralvevel.app.bean;

/**
 * Reservation details; cancel and revert are longs, the times an expired reservation is cancelled
 * or restored.
 */
public class ReservationInfoBean {
    public String address;//停车场地址
    public long cancel;//预约到期取消订单时间
    public String end;//订单结束
    public int id;//停车场id
    public double latitude;//停车场纬度
    public double longitude;//停车场经度
    public String name;//停车场名称
    public String phone;//停车场联系方式
    public String plates;//车牌号码
    public double price;//停车场收费
    public long revert;//预约到期还原订单时间
    public int size;//车位大小
    public String start;//订单开始
    public int status;//订单状态
    public int type;//停车状态
}
