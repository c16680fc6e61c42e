/*
 * Lets the user publish a parking space by filling a form tied to a point picked on an AMap map.
 * On start it fetches the user's last published record from "/parking/last" and prefills the form
 * and marker. If no record comes back, it asks for location permission and takes a single location
 * fix instead. While the map is dragged, the marker follows the camera centre. When dragging
 * stops, the centre is stored in mLatitude/mLongitude and reverse-geocoded into the province,
 * city, district and address fields. Submit reads those shared fields plus the picker texts,
 * validates them, posts to "/parking/add" and opens PublishSuccessActivity on success.
 */
package com.ralvevel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ParkingInfoBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.utils.GeoCoderUtils;
import com.ralvevel.app.utils.Utils;
import com.ralvevel.app.widget.IWheelConfirmListener;
import com.ralvevel.app.widget.WheelDateDetailDialog;
import com.ralvevel.app.widget.WheelPickerDialog;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

/**
 *
 * 发布车位
 *
 */
public class PublishParkingActivity extends BaseActivity implements AMap.OnCameraChangeListener,View.OnClickListener {
    /**
     * Requested in two places: when there is no previous record to prefill, and whenever the
     * locate button is tapped.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private EditText etName,etPhone,etPlates;
    /**
     * These hold the raw text chosen in picker dialogs; submit reads the text back, and type and
     * size are turned into numeric codes only at that point.
     */
    private TextView tvType,tvSize,tvStart,tvEnd,tvPrice;
    private EditText etAddress;

    private AMap mAMap;
    private Marker locationMarker;

    /**
     * Created in onCreate and started only after permission is granted. The first successful fix
     * stops it, and onDestroy releases it.
     */
    private AMapLocationClient locationClient = null; //声明AMapLocationClient类对象

    private GeoCoderUtils mGeoCoderUtils = null;

    /**
     * Map centre from the last finished camera move or from the prefilled record. Both default to
     * 0.0, and submit reads a latitude of 0 as "no position yet".
     */
    private double mLatitude,mLongitude;

    /**
     * Written only by a non-empty reverse-geocode result or by the prefill. Submit sends these
     * values, not the text typed into etAddress.
     */
    private String mProvince,mCity,mDistrict,mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_parking);
        setTitleName("发布车位");
        backActivity();

        etAddress = (EditText)findViewById(R.id.et_address);
        etName = (EditText)findViewById(R.id.et_name);
        etPhone = (EditText)findViewById(R.id.et_phone);
        tvType = (TextView)findViewById(R.id.tv_type);
        tvSize = (TextView)findViewById(R.id.tv_size);
        etPlates = (EditText)findViewById(R.id.et_plates);
        tvStart = (TextView)findViewById(R.id.tv_start);
        tvEnd = (TextView) findViewById(R.id.tv_end);
        tvPrice = (TextView)findViewById(R.id.tv_price);


        if(mAMap == null){
            mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        }


        //初始化定位
        locationClient = new AMapLocationClient(this);
//设置定位参数
        locationClient.setLocationOption(AppConstant.getDefaultOption());
// 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            // Runs for each location result, but a successful one stops the client, so at most one
            // marker is placed per start.
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A failed attempt has no position; location keeps running and tries again.
                if (aMapLocation.getErrorCode() != 0) return;
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();

                // Clearing first removes any marker from an earlier fix or from the prefill, so
                // the map shows a single marker.
                mAMap.clear();
                locationClient.stopLocation();

                LatLng llmy = new LatLng(lat,lon);
                // Anchored at its centre so the icon sits exactly on the point that onCameraChange
                // keeps aligning with the camera target.
                locationMarker = mAMap.addMarker(new MarkerOptions()
                        .anchor(0.5f,0.5f)
                        .position(llmy)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_location)));
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(llmy, 16));
            }
        });

        // Ties both the marker position and the stored coordinates and address to wherever the
        // camera centre ends up.
        mAMap.setOnCameraChangeListener(this);// 地图滑动监听

        mGeoCoderUtils = new GeoCoderUtils(this, new GeoCoderUtils.GetGeoCodeResult() {
            // The forward-geocode result is ignored; only the reverse result with province, city
            // and district is used.
            @Override
            public void onGetGeoCodeResult(String address, double latitude, double longitude) {

            }

            @Override
            public void onGetGeoCodeResult(String province, String city, String district, String address) {
                // An empty address leaves the previous values untouched, so the stored fields and
                // the address box keep describing the same earlier point.
                if(!TextUtils.isEmpty(address)){
                    mProvince = province;
                    mCity = city;
                    mDistrict = district;
                    mAddress  = address;

                    etAddress.setText(address);
                }
            }

            @Override
            public void onError(String err) {
                showToast("参数有误!!");
            }
        });

        findViewById(R.id.tv_type).setOnClickListener(this);
        findViewById(R.id.tv_size).setOnClickListener(this);
        findViewById(R.id.tv_start).setOnClickListener(this);
        findViewById(R.id.tv_end).setOnClickListener(this);
        findViewById(R.id.tv_price).setOnClickListener(this);
        findViewById(R.id.im_location).setOnClickListener(this);

        // Checks run in a fixed order and stop at the first failure with one toast: address, name,
        // phone, plates, type, size, price text, start, end. After that come price value, start
        // against now, and start against end.
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_name = etName.getText().toString().trim();
                String str_phone = etPhone.getText().toString().trim();
                String str_plates = etPlates.getText().toString().trim();
                String str_type   = tvType.getText().toString().trim();
                String str_size   = tvSize.getText().toString().trim();
                String str_price = tvPrice.getText().toString().trim();
                String str_start  = tvStart.getText().toString().trim();
                String str_end = tvEnd.getText().toString().trim();

                // Runs before the field checks because the address comes only from the map. Before
                // any camera stop or prefill, mLatitude is still 0.0 and this branch fires.
                if(TextUtils.isEmpty(mProvince)||TextUtils.isEmpty(mAddress)||mLatitude==0){
                    showToast("地址信息有误");
                    return;
                }

                if(TextUtils.isEmpty(str_name)){
                    showToast("请输入称呼");
                    return;
                }else if(TextUtils.isEmpty(str_phone)){
                    showToast("请输入联系电话");
                    return;
                }else if(TextUtils.isEmpty(str_plates)){
                    showToast("请输入车牌号");
                    return;
                }
                // A code of 0 means the text contains none of the known type keywords, for example
                // the empty or placeholder text shown before anything is picked.
                int ptype = getParkingType(str_type);
                if(ptype<=0){
                    showToast("请选择车位类型");
                    return;
                }
                int psize = getParkingSize(str_size);
                if(psize<=0){
                    showToast("请选择车位大小");
                    return;
                }else if(TextUtils.isEmpty(str_price)){
                    showToast("请输入价格");
                    return;
                }else if(TextUtils.isEmpty(str_start)){
                    showToast("请输入开始空闲时间");
                    return;
                }else if(TextUtils.isEmpty(str_end)){
                    showToast("请输入空闲结束时间");
                    return;
                } else {
                    // The price text usually comes from the picker array, so it must parse as a
                    // number. "12.5" gives 12.5, while text like "abc" throws and ends the submit
                    // with a toast.
                    double price;
                    try {
                        price = Double.parseDouble(str_price);
                    }catch (Exception e){
                        showToast("输入价格有误");
                        return;
                    }

                    if (price <= 0) {
                        showToast("悬赏金额不能小于0");
                        return;
                    }else if(!Utils.compareCurrentTime(str_start)){
                        showToast("开始时间不能小于当前时间");
                        return;
                    }else if(!Utils.compareTime(str_start,str_end)){
                        showToast("开始时间不能小于结束时间");
                        return;
                    }
                    // Passes the stored geocoded address and coordinates, so edits typed by hand
                    // into etAddress are not what gets sent.
                    submitParking(str_name,str_phone,str_plates,ptype,
                            psize,price,str_start,str_end,mProvince,mCity,
                            mDistrict,mAddress,mLatitude,mLongitude);
                }

            }
        });

        // Called last so that every view, the map and the location client exist before the
        // response fills them in.
        getLastRecord();
    }

    /**
     * Skipped when the activity lacks window focus. The chosen string is written as-is to the
     * target view, with no conversion.
     */
    private void showWheelDialog(int title,String[] arrayType,final TextView showView){
        if(hasWindowFocus()) {
            WheelPickerDialog dialog = new WheelPickerDialog(PublishParkingActivity.this);
            dialog.setData(arrayType);
            dialog.setTitle(title);
            dialog.setOnConfirmListener(new IWheelConfirmListener() {
                @Override
                public void onWheelChooseData(String data) {
                    showView.setText(data);
                }
            });
            dialog.show();
        }
    }

    /**
     * The date text it writes is the format later handed to Utils.compareCurrentTime and
     * Utils.compareTime at submit.
     */
    private void showChooseDataDialog(int title,final TextView showView){
        if(hasWindowFocus()) {
            WheelDateDetailDialog dialog = new WheelDateDetailDialog(mContext);
            dialog.setTitle(title);
            dialog.setOnConfirmListener(new IWheelConfirmListener() {
                @Override
                public void onWheelChooseData(String data) {
                    showView.setText(data);
                }
            });
            dialog.show();
        }
    }

    /**
     * Keyword checks run in order and the first match wins. "路边车位" matches only the third keyword
     * and gives 3, while text with no keyword gives 0.
     */
    private int getParkingType(String text) {
        int type = 0;
        if (!TextUtils.isEmpty(text)) {
            if(text.contains("车库")){
                type = 1;
            }else if(text.contains("停车场")){
                type = 2;
            }else if(text.contains("路边")){
                type = 3;
            }
        }
        return type;
    }

    /**
     * Inverse of the keyword lookup, used by the prefill. Codes 1–3 give texts that map back to
     * the same code, for example 3 → "路边车位" → 3. Any other code gives an empty string, so submit
     * will ask for a type again.
     */
    private String getParkingType(int type){
        String text = "";
        switch (type){
            case 1:
                text = "车库";break;
            case 2:
                text = "停车场";break;
            case 3:
                text = "路边车位";break;
        }
        return text;
    }

    /**
     * "大" is checked before "中" and "中" before "小", so a text holding more than one of them gets
     * the larger size. For example "中型车位" gives 2.
     */
    private int getParkingSize(String text) {
        int size = 0;
        if (!TextUtils.isEmpty(text)) {
            if(text.contains("大")){
                size = 3;
            }else if(text.contains("中")){
                size = 2;
            }else if(text.contains("小")){
                size = 1;
            }
        }
        return size;
    }

    /**
     * Each text it returns contains exactly one size keyword, so the prefilled size round-trips
     * through getParkingSize(String) to the same code.
     */
    private String getParkingSize(int size){
        String text = "";
        switch (size){
            case 1:
                text = "小型车位";break;
            case 2:
                text = "中型车位";break;
            case 3:
                text = "大型车位";break;
        }
        return text;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        if(locationClient != null){
            // Releases the client's location service. Nulling the field keeps it from being used
            // after destroy.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        // 标记点可能尚未创建
        if (locationMarker != null) {
            locationMarker.setPosition(latLng);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        if(latLng != null){

            // Coordinates are stored before the geocode call. If geocoding then fails or returns
            // no address, the coordinates belong to the new point while the address fields still
            // describe the old one.
            mLatitude = latLng.latitude;
            mLongitude = latLng.longitude;

            mGeoCoderUtils.getAddress(new LatLonPoint(latLng.latitude,latLng.longitude));
        }
    }

    /**
     * A null record means there is nothing to restore, so it falls back to locating the device.
     * Start and end times are never prefilled and must be picked again each time.
     */
    private void fillParkingInfo(ParkingInfoBean pb){
        if(pb==null) {
            doPermissions(1,PERMISSIONS, new IPermissionListener() {
                @Override
                public void onSucceed(int requestCode) {
                    locationClient.startLocation();
                }

                @Override
                public void onFailed(int requestCode) {
                    showToast(R.string.permissions_open_location_hint);
                }
            });

        }else{
            mProvince = pb.province;
            mCity = pb.city;
            mDistrict = pb.district;
            mAddress = pb.address;
            // Restoring the coordinates here lets submit pass its latitude check without the map
            // ever being dragged.
            mLatitude = pb.latitude;
            mLongitude = pb.longitude;

            etAddress.setText(!TextUtils.isEmpty(mAddress)?mAddress:"");
            etName.setText(!TextUtils.isEmpty(pb.name)?pb.name:"");
            etPhone.setText(!TextUtils.isEmpty(pb.phone)?pb.phone:"");
            etPlates.setText(!TextUtils.isEmpty(pb.plates)?pb.plates:"");
            tvType.setText(getParkingType(pb.type));
            tvSize.setText(getParkingSize(pb.size));
            // String.valueOf turns a stored price such as 15.0 into "15.0", which
            // Double.parseDouble at submit reads back as 15.0.
            tvPrice.setText(String.valueOf(pb.price));

            LatLng llmy = new LatLng(mLatitude,mLongitude);
            // Places the marker and centres the camera on the saved point at zoom 16, the same
            // zoom used after a location fix.
            locationMarker = mAMap.addMarker(new MarkerOptions()
                    .anchor(0.5f,0.5f)
                    .position(llmy)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.ic_location)));
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(llmy, 16));
        }
    }

    private void getLastRecord(){
        // Without a connection it returns before fillParkingInfo, so no location is started; the
        // form stays empty until the locate button is tapped.
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(PublishParkingActivity.this,"/parking/last", new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);

                loadingDialog.dismiss();

                ResultResponse res = JSON.parseObject(response, ResultResponse.class);
                // Both request handlers treat code -1 as the success case; any other code just
                // shows the server's message.
                if (res.code != -1) {
                    showToast(res.msg);
                } else {
                    // When the record payload is empty, the parse gives null, and fillParkingInfo
                    // then switches to device location.
                    ParkingInfoBean pb = JSON.parseObject(res.data, ParkingInfoBean.class);

                    fillParkingInfo(pb);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext,e.toString());
            }
        });
    }

    /**
     * Receives values that have already been validated; the request body itself is built by
     * mHttpHelper.
     */
    private void submitParking(String mname,String mphone,String mplates,int mtype,
                               int msize, double mprice, String mstart, String mend, String mprovince,
                               String mcity, String mdistrict, String maddress, double mlatitude, double mlongitude){
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            return;
        }

        String postData = mHttpHelper.submitParking(mname,mphone,mplates,mtype,msize,mprice,mstart,mend,
                mprovince,mcity,mdistrict,maddress,mlatitude,mlongitude);

        loadingDialog.show();
        HttpUtils.doPost(this, "/parking/add", postData, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);

                loadingDialog.dismiss();

                ResultResponse res = JSON.parseObject(response, ResultResponse.class);
                if (res.code != -1) {
                    showToast(res.msg);
                } else {
                    // The success screen gets a type of 0 and the price as the amount. finish()
                    // then removes this form so going back does not return to it.
                    Intent intent = new Intent(mContext, PublishSuccessActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("amount", mprice);
                    startActivity(intent);

                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext,e.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Type, size and price use fixed string-array resources in a wheel picker, while start and
        // end use the date picker. Each writes straight into its own TextView.
        switch (view.getId()){
            case R.id.tv_type:
                String[] arrayType = getResources().getStringArray(R.array.parking_type);
                showWheelDialog(R.string.dialog_title_car_type,arrayType,tvType);
                break;
            case R.id.tv_size:
                String[] arraySize = getResources().getStringArray(R.array.car_size);
                showWheelDialog(R.string.dialog_title_car_size,arraySize,tvSize);
                break;
            case R.id.tv_price:
                String[] priceType = getResources().getStringArray(R.array.parking_price);
                showWheelDialog(R.string.dialog_title_car_price,priceType,tvPrice);
                break;
            case R.id.tv_start:
                showChooseDataDialog(R.string.dialog_title_start_time,tvStart);
                break;
            case R.id.tv_end:
                showChooseDataDialog(R.string.dialog_title_end_time,tvEnd);
                break;
            case R.id.im_location:
                //获取定位权限
                doPermissions(1,PERMISSIONS, new IPermissionListener() {
                    @Override
                    public void onSucceed(int requestCode) {
                        locationClient.startLocation();
                    }

                    @Override
                    public void onFailed(int requestCode) {
                        showToast(R.string.permissions_open_location_hint);
                    }
                });
                break;
        }
    }
}
