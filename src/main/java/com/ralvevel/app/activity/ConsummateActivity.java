/*
 * Collects a nickname, plate number and vehicle size for the phone number passed in the intent,
 * and posts them to complete the profile. onClick either opens a wheel picker that fills tvType,
 * or checks the three fields and calls submitConsummate. submitConsummate turns the size label
 * into a numeric code with carType before posting. On success the screen closes and the home
 * screen opens.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.widget.IWheelConfirmListener;
import com.ralvevel.app.widget.WheelPickerDialog;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

public class ConsummateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tvType is filled only by the picker, so its text is empty until the user chooses a size.
     */
    private TextView tvPhone, tvType;
    private EditText etName, etPlates;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consummate);
        backActivity();
        setTitleName("完善信息");
        String phone = getIntent().getStringExtra("phone");
        // The phone number is only displayed and is not passed to the request, but the screen
        // refuses to open without it.
        if (TextUtils.isEmpty(phone)){
            showToast("缺少参数");
            finish();
            return;
        }
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etName = (EditText) findViewById(R.id.et_name);
        etPlates = (EditText) findViewById(R.id.et_plates);
        tvType = (TextView) findViewById(R.id.tv_type);

        tvPhone.setText(phone);

        findViewById(R.id.bt_submit).setOnClickListener(this);
        findViewById(R.id.tv_type).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_type:
                String[] arraySize = getResources().getStringArray(R.array.car_size);
                showWheelDialog(R.string.dialog_title_car_size, arraySize, tvType);
                break;
            case R.id.bt_submit:
                String name = etName.getText().toString().trim();
                String plates = etPlates.getText().toString().trim();
                String type = tvType.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    showToast("请输入用户昵称");
                    return;
                }
                if (TextUtils.isEmpty(plates)){
                    showToast("请输入车牌号");
                    return;
                }
                // This check comes last, so an empty nickname or plate is reported before a
                // missing size.
                if (TextUtils.isEmpty(type)){
                    showToast("请选择车辆类型");
                    return;
                }
                submitConsummate(name, plates, type);
                break;
        }
    }

    private void showWheelDialog(int titleStrId, String[] array, final TextView showView){
        if (hasWindowFocus()){
            WheelPickerDialog dialog = new WheelPickerDialog(this);
            dialog.setData(array);
            dialog.setTitle(titleStrId);
            dialog.setOnConfirmListener(new IWheelConfirmListener() {
                @Override
                public void onWheelChooseData(String data) {
                    showView.setText(data);
                }
            });
            dialog.show();
        }
    }

    private void submitConsummate(String name, String plates, String type){
        if (!NetworkUtil.isConnected(this)){
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(this, "/user/a/consummate",
                mHttpHelper.consummate(name, plates, carType(type)), new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JLog.json(response);
                        loadingDialog.dismiss();
                        ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                        // Code -1 means success. Other codes show the server message and leave the
                        // form filled so the user can try again.
                        if (result.code != -1){
                            showToast(result.msg);
                        }else {
                            showToast("完善成功");
                            // finish only marks this screen to close, so the following
                            // JumpActivity still starts the home screen from it.
                            finish();
                            JumpActivity(HomeActivity1.class);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        AppConstant.HandlePostException(mContext, e.toString());
                    }
                });
    }

    /**
     * Turns a picker label back into a numeric size code by substring, testing small, then medium,
     * then large. For example, a label containing 中 gives 2. An empty or unmatched label falls
     * back to 1, the same code as small, so the result is always 1, 2 or 3.
     */
    private int carType(String type){
        int t = 1;
        if (!TextUtils.isEmpty(type)){
            if (type.contains("小")){
                t = 1;
            }else if (type.contains("中")){
                t = 2;
            }else if (type.contains("大")){
                t = 3;
            }
        }
        return t;
    }
}
