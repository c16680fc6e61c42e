/*
 * Shows the result screen after a publish (type 0) or a transaction (any other type), choosing the
 * title and hint text by type and showing the passed amount. The integral-hint block is hidden
 * only for publishes. Missing extras show a toast and close the screen. The back button opens
 * HomeActivity1 and finishes this screen.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;

public class PublishSuccessActivity extends BaseActivity {

    private TextView tvIntegral = null;
    private TextView tvSuccessHint = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        backActivity();
        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        tvSuccessHint = (TextView) findViewById(R.id.tv_success_hint);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showToast("参数有误");
            finish();
        } else {
            // Bundle.getInt and getDouble return 0 for a missing key, so extras without "type" are
            // shown as a publish with amount 0.0.
            int type = bundle.getInt("type");// 0-发布  1-交易
            double amount = bundle.getDouble("amount");
            setTitleName(type == 0 ? R.string.title_publish_success : R.string.title_transaction_success);
            // String.valueOf on a double always keeps a decimal part, so an amount of 5 displays
            // as "5.0".
            tvIntegral.setText(String.valueOf(amount));
            tvSuccessHint.setText(type == 0 ? R.string.publish_parking_success : R.string.transaction_parking_success);
            findViewById(R.id.ll_integral_hint).setVisibility(type == 0 ? View.GONE : View.VISIBLE);

            findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpActivity(HomeActivity1.class);
                    finish();
                }
            });
        }
    }
}
