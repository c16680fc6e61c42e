/*
 * Home screen that locates the device, fetches data for its city and fills the weather and limit
 * views. Once location permission is granted, the AMap client starts. Its first successful fix
 * stops it and passes the city to getAppHomeData, whose response goes to fillAppHome. fillAppHome
 * also opens ReservationInfoActivity when the data carries a nonzero id. The navigation buttons
 * need a stored login token, and a RESULT_OK from any screen started for a result finishes this
 * one.
 */
package com.ralvevel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.AppHomeData;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.utils.NetworkUtil;
import com.ralvevel.library.utils.StatusBarUtil;

import okhttp3.Call;

public class HomeActivity1 extends BaseActivity implements View.OnClickListener {
    private TextView tvCity = null;
    private TextView tvWeather = null;
    private TextView tvTemperature = null;
    private TextView tvHumidity = null;
    private TextView tvLimit1 = null;
    private TextView tvLimit2 = null;

    /**
     * Assigned in onCreate before anything can return, so onDestroy can use it without a null
     * check.
     */
    private AMapLocationClient locationClient = null;

    // 定位需要的权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusTrans(this);
        setContentView(R.layout.activity_home_layout1);

        tvCity = (TextView) findViewById(R.id.tv_city);
        tvWeather = (TextView) findViewById(R.id.tv_weather);
        tvTemperature = (TextView) findViewById(R.id.tv_temperature);
        tvHumidity = (TextView) findViewById(R.id.tv_humidity);
        tvLimit1 = (TextView) findViewById(R.id.tv_limit_1);
        tvLimit2 = (TextView) findViewById(R.id.tv_limit_2);

        findViewById(R.id.tv_parking_list).setOnClickListener(this);
        findViewById(R.id.tv_publish_parking).setOnClickListener(this);
        findViewById(R.id.tv_user_info).setOnClickListener(this);

        // The option and listener are set before permission is requested, so the client is ready
        // when onSucceed starts it.
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(AppConstant.getDefaultOption());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A failed attempt has no position; location keeps running and tries again.
                if (aMapLocation.getErrorCode() != 0) return;
                // Stopping after the first good fix means the home data is requested once each
                // time the screen is created.
                locationClient.stopLocation();
                // 解析定位结果
                String city = aMapLocation.getCity();
                getAppHomeData(city);
            }
        });
        // Request code 1 is passed through to the listener. If permission is refused, location
        // never starts and no home data is requested.
        doPermissions(1, PERMISSIONS, new IPermissionListener() {
            @Override
            public void onSucceed(int requestCode) {
                locationClient.startLocation();
            }

            @Override
            public void onFailed(int requestCode) {
                showToast(R.string.permissions_open_location_hint);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the client stops location and lets go of the listener that holds this screen.
        locationClient.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All three buttons need a token. Without one, every tap goes to the login screen instead.
        if (!isLoginToken(mContext)){
            JumpActivity(LoginActivity.class);
            return;
        }
        switch (v.getId()){
            case R.id.tv_parking_list:
                JumpActivity(ParkingListActivity.class);
                break;
            case R.id.tv_publish_parking:
                JumpActivity(PublishParkingActivity.class);
                break;
            case R.id.tv_user_info:
                JumpActivity(UserInfoActivity.class, 3);
                break;
        }
    }

    /**
     * 获取app首页数据
     * @param city 城市
     */
    private void getAppHomeData(String city){
        // When offline the method returns after the toast. Location has already stopped, so
        // nothing fetches the data again until the screen is recreated.
        if (!NetworkUtil.isConnected(mContext)){
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        String param = mHttpHelper.appHomeData(city);
        HttpUtils.doPost(mContext, "/parking/home", param, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                loadingDialog.dismiss();
                ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                if (result.code != -1){
                    showToast(result.msg);
                }else {
                    AppHomeData data = JSON.parseObject(result.data, AppHomeData.class);
                    fillAppHome(data);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext, e.toString());
            }
        });
    }

    private void fillAppHome(AppHomeData data){
        if (data == null){
            showToast("数据有误");
            return;
        }
        // Each text falls back to an empty string when its value is missing. Temperature and
        // humidity get their suffixes only when present, so 25 becomes 25C° and 60 becomes 60%.
        tvCity.setText(!TextUtils.isEmpty(data.city) ? data.city : "");
        tvWeather.setText(!TextUtils.isEmpty(data.weather) ? data.weather : "");
        tvTemperature.setText(!TextUtils.isEmpty(data.temperature) ? (data.temperature + "C°") : "");
        tvHumidity.setText(!TextUtils.isEmpty(data.humidity) ? (data.humidity + "%") : "");

        // limit is a comma-separated list, and only its first two entries are shown. For example,
        // "3,8" puts 3 in tvLimit1 and 8 in tvLimit2. "3," splits to a single entry because
        // String.split drops trailing empty strings, so tvLimit2 is left untouched. Any further
        // entries are ignored.
        if (!TextUtils.isEmpty(data.limit)){
            String[] numbers = data.limit.split(",");
            if (numbers.length > 0 && !TextUtils.isEmpty(numbers[0])){
                tvLimit1.setVisibility(View.VISIBLE);
                tvLimit1.setText(numbers[0]);
            }
            if (numbers.length > 1 && !TextUtils.isEmpty(numbers[1])){
                tvLimit2.setVisibility(View.VISIBLE);
                tvLimit2.setText(numbers[1]);
            }
        }else {
            // An empty or missing limit shows the no-limit text in the first slot.
            tvLimit1.setVisibility(View.VISIBLE);
            tvLimit1.setText(R.string.today_no_limit);
        }

        // A nonzero id is sent under the key parking to ReservationInfoActivity, which opens on
        // top of this screen right after the views are filled.
        if (data.id != 0){
            Intent intent = new Intent(mContext, ReservationInfoActivity.class);
            intent.putExtra("parking", data.id);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any screen started for a result
        // closes the home screen.
        if (resultCode == RESULT_OK){
            finish();
        }
    }
}
