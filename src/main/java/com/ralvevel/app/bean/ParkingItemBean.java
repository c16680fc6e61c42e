package com.ralvevel.app.bean;

import java.io.Serializable;

/**
 * Serializable so it can be put into an Intent, for example through BaseFragemnt.JumpActivity's
 * map.
 */
public class ParkingItemBean implements Serializable {
    public String address;//停车场地址
    public double distance;//距离
    public String end;//时间结束
    public int id;//停车场id
    public double latitude;//停车场纬度
    public double longitude;//停车场经度
    public String name;//停车场名
    public double price;//停车场价格
    public String start;//时间开始
}
