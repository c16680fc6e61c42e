/*
 * Builds a centered horizontal footer in code: a spinner followed by a label, on a white
 * background.
 */
package com.ralvevel.library.tkrefreshlayout.Footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer shown while more rows load: a small spinner and "加载中".
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        // Twenty dp in pixels: at density 2.0 this is 40, giving a 40px spinner, 20px padding top
        // and bottom, and a 20px gap before the text.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setPadding(0, size / 2, 0, size / 2);
        addView(new ProgressBar(context), size, size);
        TextView tv = new TextView(context);
        tv.setText("加载中");
        tv.setPadding(size / 2, 0, 0, 0);
        addView(tv);
    }
}
