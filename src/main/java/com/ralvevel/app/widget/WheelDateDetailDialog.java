/*
 * Picks a date and time on five wheels inside the single-wheel dialog shell it extends. It
 * overrides createWheels to lay the wheels out in one row, starting at the current moment, and
 * chosen to read them back. The year wheel runs from this year to ten years on. A change of year
 * or month resets the day wheel's upper limit to that month's length.
 */
package com.ralvevel.app.widget;

import android.content.Context;
import android.view.View;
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
public class WheelDateDetailDialog extends WheelPickerDialog {

    private static final int YEARS = 10;

    private NumberPicker year, month, day, hour, minute;

    public WheelDateDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected View createWheels() {
        Calendar now = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A range from the current year to 10 years on, with the current year selected.
        year = wheel(row, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + YEARS, now.get(Calendar.YEAR));
        month = wheel(row, 1, 12, now.get(Calendar.MONTH) + 1);
        // The first day range comes from the current month; later ranges come from the listener
        // below.
        day = wheel(row, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        hour = wheel(row, 0, 23, now.get(Calendar.HOUR_OF_DAY));
        minute = wheel(row, 0, 59, now.get(Calendar.MINUTE));
        // the day wheel follows the chosen month's length
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // clear() removes the current time fields. Calendar months are zero-based, hence
                // the minus 1. For February 2024 this gives 29.
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        // Both wheels share one listener, so a year change also updates February's length.
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        return row;
    }

    @Override
    protected String chosen() {
        // For example, 2024, 3, 5, 9 and 7 become "2024-03-05-09-07" before the conversion.
        return Utils.parseWheelDate(String.format(Locale.US, "%04d-%02d-%02d-%02d-%02d", year.getValue(),
                month.getValue(), day.getValue(), hour.getValue(), minute.getValue()));
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker p = wheel(min, max, value);
        // Two-digit display, so 7 shows as "07"; Locale.US keeps the digits ASCII.
        p.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format(Locale.US, "%02d", v);
            }
        });
        // Zero width with weight 1 gives each of the five wheels an equal share of the row.
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }
}
