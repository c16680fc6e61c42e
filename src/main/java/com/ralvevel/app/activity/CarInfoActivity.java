/*
 * Displays a vehicle's plate and size class from the launch extras, turning the numeric class into
 * a label with carType.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;

public class CarInfoActivity extends BaseActivity {
    private TextView tvPlates = null;
    private TextView tvType = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_layout);
        backActivity();
        setTitleName("车辆信息");
        Bundle bundle = getIntent().getExtras();
        if (bundle == null){
            showToast("参数有误");
            finish();
            return;
        }
        String plates = bundle.getString("plates");
        int type = bundle.getInt("type");
        tvPlates = (TextView) findViewById(R.id.tv_plates);
        tvType = (TextView) findViewById(R.id.tv_type);

        // A missing plates extra gives null, which is shown as an empty string instead.
        tvPlates.setText(TextUtils.isEmpty(plates) ? "" : plates);
        tvType.setText(carType(type));
    }

    /**
     * Maps 1, 2 and 3 to the small, medium and large labels. Any other value, including the 0 that
     * getInt returns for a missing type, yields the unknown-type label.
     */
    private String carType(int type){
        String typeStr = "未知车型";
        switch (type){
            case 1:
                typeStr = "小型车";
                break;
            case 2:
                typeStr = "中型车";
                break;
            case 3:
                typeStr = "大型车";
                break;
        }
        return typeStr;
    }
}
