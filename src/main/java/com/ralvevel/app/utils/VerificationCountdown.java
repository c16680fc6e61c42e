/*
 * Runs a one-second countdown on a Button. onPreExecute disables the button, and doInBackground
 * publishes each remaining count, sleeping a second between ticks. onProgressUpdate shows the
 * retry label with the count in parentheses. onPostExecute re-enables the button and sets its text
 * to the string doInBackground returns. The callbacks other than doInBackground run on the main
 * thread, so the button is only touched there.
 */
package com.ralvevel.app.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.ralvevel.app.R;

/**
 * 验证码发送倒计时
 */

public class VerificationCountdown extends AsyncTask<Integer, Integer, String> {

    private Context mContext = null;
    private Button mSendVerification = null;
    private int mCountdown = 0;
    /**
     * Colour resource applied to the button text on every update. The four-argument constructor
     * replaces this default.
     */
    private int showColor = R.color.status_text;

    public VerificationCountdown(Context context, Button btn, int countdown){
        mContext = context;
        mSendVerification = btn;
        mCountdown = countdown;
    }

    public VerificationCountdown(Context context, Button btn, int countdown, int colorId){
        mContext = context;
        mSendVerification = btn;
        mCountdown = countdown;
        showColor = colorId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mSendVerification.setEnabled(false);
    }

    /**
     * The execute arguments are ignored; the starting count comes from the constructor.
     */
    @Override
    protected String doInBackground(Integer... params) {
        // Counts from mCountdown down to 0 inclusive. A countdown of 60 publishes 61 ticks and
        // takes about 61 s. A negative value skips straight to the result, and cancel ends the
        // count.
        for(int i=mCountdown; i>=0 && !isCancelled(); i--) {
            this.publishProgress(i);
            try {
                // cancel(true) interrupts the sleep; the loop then stops at its next check.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Read on the background thread; it becomes the button text in onPostExecute.
        return mContext.getResources().getString(R.string.toast_get_register_vCode);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // With a countdown of 60, the label shows (60) on the first tick and (0) on the last.
        mSendVerification.setText(mContext.getResources().getString(R.string.toast_again_get_register_vCode)+"("+values[0] +")");
        mSendVerification.setTextColor(ContextCompat.getColor(mContext, showColor));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this re-enable
        // runs only when the count finishes.
        mSendVerification.setEnabled(true);
        mSendVerification.setText(result);
        mSendVerification.setTextColor(ContextCompat.getColor(mContext, showColor));
    }

}
