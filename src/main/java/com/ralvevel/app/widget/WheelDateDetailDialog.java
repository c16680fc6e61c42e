package com.ralvevel.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ralvevel.app.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date-time dialog: wheels for year, month, day, hour and minute, starting at now; 确定 hands the
 * choice as "yyyy-MM-dd HH:mm:ss" (via Utils.parseWheelDate) to the listener.
 */
public class WheelDateDetailDialog {

    private static final int YEARS = 10;

    private final Context context;
    private int titleId;
    private IWheelConfirmListener listener;

    public WheelDateDetailDialog(Context context) {
        this.context = context;
    }

    public void setTitle(int resId) {
        this.titleId = resId;
    }

    public void setOnConfirmListener(IWheelConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker year = wheel(row, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + YEARS, now.get(Calendar.YEAR));
        final NumberPicker month = wheel(row, 1, 12, now.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(row, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = wheel(row, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = wheel(row, 0, 59, now.get(Calendar.MINUTE));
        // the day wheel follows the chosen month's length
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String wheel = String.format(Locale.US, "%04d-%02d-%02d-%02d-%02d", year.getValue(),
                                month.getValue(), day.getValue(), hour.getValue(), minute.getValue());
                        if (listener != null)
                            listener.onWheelChooseData(Utils.parseWheelDate(wheel));
                    }
                });
        if (titleId != 0)
            builder.setTitle(titleId);
        builder.show();
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format(Locale.US, "%02d", v);
            }
        });
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }
}
