/*
 * Map screen that finds the user's position once, marks it, and then looks up the address under
 * the map centre. Once location permission is granted the client starts. The first successful fix
 * clears the map, stops location, drops a marker there and zooms the camera to level 18. After
 * that, each camera move drags the marker to the new centre, and when a move ends the centre is
 * logged and sent to GeoCoderUtils, whose callback logs the street. The location client is created
 * before permission is requested so that the success callback can start it.
 */
package com.ralvevel.app.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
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
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.utils.GeoCoderUtils;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;

public class MapAc extends BaseActivity implements AMap.OnCameraChangeListener{

    /**
     * Fine and coarse location are passed together with request code 1 to doPermissions in
     * onCreate.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private AMap mAMap;
    private AMapLocationClient locationClient = null;
    private Marker locationMarker;

    private GeoCoderUtils mGeoCoderUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The map comes from the fragment in the layout, so setContentView must run first.
        if (mAMap == null) {
            mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            //取消默认显示缩放按钮
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            //设置的logo的位置
            mAMap.getUiSettings().setLogoPosition(2);
        }

        locationClient = new AMapLocationClient(this);
        locationClient.setLocationOption(AppConstant.getDefaultOption());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A failed attempt has no position; location keeps running and tries again.
                if (aMapLocation.getErrorCode() != 0) return;
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();

                // Clearing first keeps only one marker on the map, and stopping the client makes
                // this a one-shot fix.
                mAMap.clear();
                locationClient.stopLocation();

                LatLng llmy = new LatLng(latitude, longitude);
                // Anchor 0.5, 0.5 centres the icon on the point, which keeps it over the map
                // centre when onCameraChange moves it.
                locationMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(llmy).icon
                        (BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher)));
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(llmy, 18));
            }
        });
        // Registered in onCreate, so every camera move, including the zoom after the first fix,
        // reaches the two callbacks below.
        mAMap.setOnCameraChangeListener(this);

        mGeoCoderUtils = new GeoCoderUtils(this, new GeoCoderUtils.GetGeoCodeResult() {
            @Override
            public void onGetGeoCodeResult(String address, double lat, double lng) {

            }

            @Override
            public void onGetGeoCodeResult(String province, String city, String district, String street) {
                if (!TextUtils.isEmpty(street)) {
                    JLog.i(TAG, "--- 地址 ---" + street);
                }
            }

            @Override
            public void onError(String error) {
                // Every geocoder error shows the same toast; the error text itself is not shown.
                showToast("参数有误!!");
            }
        });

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
        // Destroying the client ends location requests, and the field is nulled so nothing uses it
        // afterwards.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        // the marker only exists once the first location has arrived
        if (locationMarker != null) {
            locationMarker.setPosition(latLng);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        if (latLng != null) {
            JLog.i(TAG, "--- latitude ---" + latLng.latitude);
            JLog.i(TAG, "--- longitude ---" + latLng.longitude);
            // Runs once per finished camera move, so each pan or zoom starts a new address lookup.
            mGeoCoderUtils.getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
        }
    }
}
