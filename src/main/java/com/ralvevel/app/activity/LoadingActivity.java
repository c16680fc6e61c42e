/*
 * Splash screen: when isLoginToken reports a token it waits delayMillis and then calls
 * JumpActivity for HomeActivity1; otherwise it calls JumpActivity for LoginActivity at once. In
 * both cases the screen finishes, so back does not return to it.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.library.utils.StatusBarUtil;

public class LoadingActivity extends BaseActivity {

    private int delayMillis = 2000;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JumpActivity(HomeActivity1.class);
            finish();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_layout);
        StatusBarUtil.setStatusTrans(this);

        if (isLoginToken(mContext)) {
            // The what value 18 must match the one removed in onDestroy.
            handler.sendEmptyMessageDelayed(18, delayMillis);
        } else {
            JumpActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(18);
    }
}
