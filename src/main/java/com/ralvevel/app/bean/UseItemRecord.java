package com.ralvevel.app.bean;

/**
 * Usage record; status is a raw int, start and end are strings.
 */
public class UseItemRecord {
    public String address;//停车地址
    public String end;//停车订单结束
    public int id;//停车id
    public String name;//停车名称
    public double price;//停车收费
    public String start;//停车订单开始
    public int status;//停车场状态
}
