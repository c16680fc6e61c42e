/*
 * Holds a numeric integral value and a list of WalletRecordBean entries.
 */
package com.ralvevel.app.bean;

import java.util.List;

public class WalletInfoBean {
    public double integral;//余额
    public List<WalletRecordBean> list;
}
