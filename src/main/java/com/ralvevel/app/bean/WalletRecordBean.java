package com.ralvevel.app.bean;

/**
 * One wallet transaction; type is a raw int code, time a string.
 */
public class WalletRecordBean {
    public double amount;//交易金额
    public String time;//交易时间
    public int type;//交易类型
}
