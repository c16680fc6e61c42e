package com.ralvevel.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

/**
 * A dialog with a title, one wheel over the given entries and 取消/确定; 确定 hands the selected
 * entry to the listener.
 */
public class WheelPickerDialog {

    private final Context context;
    private String[] data;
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
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(0);
        wheel.setMaxValue(data.length - 1);
        wheel.setDisplayedValues(data);
        wheel.setWrapSelectorWheel(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(wheel)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onWheelChooseData(data[wheel.getValue()]);
                    }
                });
        if (titleId != 0)
            builder.setTitle(titleId);
        builder.show();
    }
}
