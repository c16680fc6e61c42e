/*
 * Parking space detail screen: it shows the space passed in the "item" extra, plans a driving
 * route to it from the user's location, and lets the user reserve it. With location permission,
 * the first successful fix clears the map, stops location and calls setFromandtoMarker, which
 * marks both ends and starts an asynchronous drive search. onDriveRouteSearched then draws the
 * first path and writes its friendly duration. The reserve button posts the space id; on success
 * it opens ReservationInfoActivity with the returned id, sets RESULT_OK and finishes. Without the
 * extra the screen closes before any location or route work is set up.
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
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.ralvevel.app.R;
import com.ralvevel.app.amaputils.AMapUtil;
import com.ralvevel.app.amaputils.DrivingRouteOverlay;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ParkingItemBean;
import com.ralvevel.app.bean.ParkingStatusBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.utils.MapUtils;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

public class ParkingInfoActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener{

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private AMap mAMap;
    private AMapLocationClient locationClient = null;
    private RouteSearch mRouteSearch;
    /**
     * Holds the last successful drive result; it is written only in onDriveRouteSearched.
     */
    private DriveRouteResult mDriveRouteResult;

    private TextView tvAddress = null;
    private TextView tvTime = null;
    private TextView tvIntegral = null;
    /**
     * Filled only by onDriveRouteSearched, so it stays empty until a route arrives.
     */
    private TextView tvFriendly = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_info);
        setTitleName("车位信息");
        backActivity();

        if (mAMap == null) {
            mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            //取消默认显示缩放按钮
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            //设置的logo的位置
            mAMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        }

        // One search object serves the whole screen, and its results come back through the
        // RouteSearch.OnRouteSearchListener methods below.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        tvFriendly = (TextView) findViewById(R.id.tv_friendly);

        Intent intent = getIntent();
        // Declared final so the anonymous listeners below can use it. A missing extra yields null,
        // which closes the screen with a toast.
        final ParkingItemBean item = (ParkingItemBean) intent.getSerializableExtra("item");
        if (item == null) {
            showToast("数据有误");
            // finish does not stop onCreate, so the rest of the setup sits in the else branch;
            // locationClient then stays null, which onDestroy checks for.
            finish();
        } else {
            fillParkingData(item);
            findViewById(R.id.bt_reservation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reservationParking(item.id);
                }
            });
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationOption(AppConstant.getDefaultOption());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A failed attempt has no position; location keeps running and tries again.
                    if (aMapLocation.getErrorCode() != 0) return;
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();

                    mAMap.clear();
                    locationClient.stopLocation();

                    LatLonPoint start = new LatLonPoint(latitude, longitude);
                    // The route runs from the current fix to the space's stored coordinates, using
                    // the default single driving strategy.
                    setFromandtoMarker(start, new LatLonPoint(item.latitude, item.longitude),
                            RouteSearch.DRIVING_SINGLE_DEFAULT);
                }
            });

            // Location starts only after permission succeeds; on refusal the route is never
            // planned and only a hint toast is shown.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the client stops location and lets go of the listener that holds this screen.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    private void fillParkingData(ParkingItemBean obj) {
        // A null or empty address is shown as an empty string.
        tvAddress.setText((!TextUtils.isEmpty(obj.address)) ? obj.address : "");
        // Start and end fill the two slots of the parking_info_time_format string.
        tvTime.setText(mContext.getString(R.string.parking_info_time_format, obj.start, obj.end));
        tvIntegral.setText(String.valueOf(obj.price));
    }

    private void setFromandtoMarker(LatLonPoint start, LatLonPoint end, int drivingMode) {
        // These start and end markers are temporary: onDriveRouteSearched clears the map before it
        // draws the route overlay.
        mAMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(start))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_start)));
        mAMap.addMarker(new MarkerOptions()
                .position(AMapUtil.convertToLatLng(end))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)));

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // The two nulls and the empty string leave out the query's optional extra constraints.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
                null, "");
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    private void reservationParking(int id) {
        // With no connection nothing is sent and the dialog is never shown.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);
        } else {
            // Both callbacks dismiss this dialog, so every outcome of the request closes it.
            loadingDialog.show();
            HttpUtils.doPost(mContext, "/parking/reservation", mHttpHelper.reservationParking(id), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    loadingDialog.dismiss();
                    ResultResponse obj = JSON.parseObject(response, ResultResponse.class);
                    // A code of -1 leads to the data branch; any other code shows the server's
                    // msg.
                    if (obj.code != -1) {
                        showToast(obj.msg);
                    } else {
                        //添加预约车位
                        ParkingStatusBean bean = JSON.parseObject(obj.data, ParkingStatusBean.class);
                        // If data parses to null, or to an id of zero or less, nothing else
                        // happens and the screen stays open. For example, bean.id 42 opens
                        // ReservationInfoActivity with extra "parking" = 42.
                        if (bean != null && bean.id > 0) {
                            Intent intent = new Intent(mContext, ReservationInfoActivity.class);
                            intent.putExtra("parking", bean.id);
                            startActivity(intent);
                            // RESULT_OK is set before finish so the result reaches the caller.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    // Only the exception's string form is passed on.
                    AppConstant.HandlePostException(mContext, e.toString());
                }
            });
        }
    }

    /**
     * The bus, walk and ride callbacks are left empty because this class only issues drive
     * queries.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        // Clearing first removes the temporary start and end markers and any earlier overlay, even
        // when the search failed.
        mAMap.clear();
        // Only result code 1000 is handled as success. Any other code is shown by
        // MapUtils.showerror.
        if (errorCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    mDriveRouteResult = driveRouteResult;
                    // Only the first path is drawn when several are returned.
                    DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            mContext, mAMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    // zoomToSpan fits the camera around the drawn route.
                    drivingRouteOverlay.zoomToSpan();
                    // The path duration is narrowed to int before AMapUtil.getFriendlyTime formats
                    // it for tvFriendly.
                    int dur = (int) drivePath.getDuration();
                    tvFriendly.setText(AMapUtil.getFriendlyTime(dur));
                } else if (driveRouteResult == null || driveRouteResult.getPaths() == null) {
                    showToast(R.string.no_result_1);
                }
            } else {
                showToast(R.string.no_result_1);
            }
        } else {
            MapUtils.showerror(mContext, errorCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }
}
