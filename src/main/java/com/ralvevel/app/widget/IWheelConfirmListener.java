package com.ralvevel.app.widget;

/**
 * Told the value chosen in a wheel dialog when 确定 is tapped.
 */
public interface IWheelConfirmListener {

    void onWheelChooseData(String data);
}
