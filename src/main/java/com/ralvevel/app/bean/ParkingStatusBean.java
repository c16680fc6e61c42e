/*
 * Holds a single public integer id field and nothing else.
 */
package com.ralvevel.app.bean;

public class ParkingStatusBean {
    public int id;//停车场状态
}
