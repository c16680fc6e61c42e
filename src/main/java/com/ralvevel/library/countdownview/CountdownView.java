package com.ralvevel.library.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as HH:mm:ss, ticking every second on the main thread, and tells its end
 * listener once when the time is up. A new start replaces a running count; detaching stops it.
 */
public class CountdownView extends TextView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCountdownEndListener mListener;
    private long mEndTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mListener = listener;
    }

    /** Counts down millis milliseconds from now. */
    public void start(long millis) {
        mHandler.removeCallbacks(mTick);
        mEndTime = SystemClock.elapsedRealtime() + millis;
        tick();
    }

    private void tick() {
        long left = mEndTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            setText(format(0));
            if (mListener != null) mListener.onEnd(this);
            return;
        }
        // Whole seconds, rounded up, so the text changes exactly on each second boundary.
        setText(format((left + 999) / 1000));
        long next = left % 1000;
        mHandler.postDelayed(mTick, next == 0 ? 1000 : next);
    }

    private static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mTick);
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
