package com.ralvevel.app.bean;

/**
 * User profile; integral is an int here but a double in WalletInfoBean.
 */
public class UserInfoBean {
    public String avatar;//头像
    public int integral;//积分
    public String name;//名称
    public String phone;//电话
    public String plates;//车牌号
    public int type;//停车状态
}
