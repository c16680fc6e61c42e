/*
 * Builds a horizontal header row in code with an arrow, a spinner and a state label, and shows
 * either the arrow or the spinner at any one time. onPullingDown sets the arrow's turn and the
 * label from the pull fraction, onRefreshing swaps the arrow for the spinner, and reset goes back
 * to the start-of-pull look by calling onPullingDown(0).
 */
package com.ralvevel.library.tkrefreshlayout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh header: an arrow that turns when the pull is far enough, a spinner while
 * refreshing, and a text telling the state.
 */
public class SinaRefreshView extends LinearLayout {

    private final ImageView ivArrow;
    private final ProgressBar pbLoading;
    private final TextView tvState;

    public SinaRefreshView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels, so on a density-3 screen size is 72 px. That size is used for
        // the arrow and the spinner, and half of it (36 px) becomes the label's left padding.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        ivArrow = new ImageView(context);
        addView(ivArrow, size, size);
        pbLoading = new ProgressBar(context);
        pbLoading.setVisibility(GONE);
        addView(pbLoading, size, size);
        tvState = new TextView(context);
        tvState.setPadding(size / 2, 0, 0, 0);
        addView(tvState);
        // Must come last, because reset touches all three final fields.
        reset();
    }

    public void setArrowResource(int resId) {
        ivArrow.setImageResource(resId);
    }

    public void setTextColor(int color) {
        tvState.setTextColor(color);
    }

    /** fraction is the pull distance over the refresh threshold. */
    public void onPullingDown(float fraction) {
        ivArrow.setVisibility(VISIBLE);
        pbLoading.setVisibility(GONE);
        // The threshold is inclusive: at exactly 1.0 the arrow is already turned and the second
        // text shows, while at 0.99 neither changes.
        ivArrow.setRotation(fraction >= 1f ? 180f : 0f);
        tvState.setText(fraction >= 1f ? "释放刷新" : "下拉刷新");
    }

    public void onRefreshing() {
        ivArrow.setVisibility(GONE);
        pbLoading.setVisibility(VISIBLE);
        tvState.setText("正在刷新");
    }

    public void reset() {
        onPullingDown(0f);
    }
}
