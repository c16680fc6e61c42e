/*
 * Shows the static agreement screen: it inflates the agreement layout, sets the title from a
 * string resource and enables the back action.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;

import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;

public class AgreementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_layout);
        setTitleName(R.string.title_agreement);
        backActivity();
    }
}
