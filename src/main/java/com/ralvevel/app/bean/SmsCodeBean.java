/*
 * Pairs a public long exp value with a sign string.
 */
package com.ralvevel.app.bean;

public class SmsCodeBean {
    public long exp;
    public String sign;
}
