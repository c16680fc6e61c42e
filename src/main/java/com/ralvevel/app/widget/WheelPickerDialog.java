package com.ralvevel.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * A dialog with a title, one wheel over the given entries and 取消/确定; 确定 hands the selected
 * entry to the listener.
 */
public class WheelPickerDialog {

    protected final Context context;
    private String[] data;
    private NumberPicker wheel;
    private int titleId;
    private IWheelConfirmListener listener;

    public WheelPickerDialog(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    public void setTitle(int resId) {
        this.titleId = resId;
    }

    public void setOnConfirmListener(IWheelConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(createWheels())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onWheelChooseData(chosen());
                    }
                })
                .show();
    }

    /** The dialog's content: one wheel over the entries. */
    protected View createWheels() {
        wheel = wheel(0, data.length - 1, 0);
        wheel.setDisplayedValues(data);
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }

    /** What the wheels show now, as the listener gets it. */
    protected String chosen() {
        return data[wheel.getValue()];
    }

    protected NumberPicker wheel(int min, int max, int value) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        return p;
    }
}
