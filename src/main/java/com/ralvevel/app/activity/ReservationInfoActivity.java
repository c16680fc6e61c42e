/*
 * Shows one reserved parking spot: it fetches the reservation named by the "parking" extra, fills
 * the detail views, wires the cancel and pay buttons, and plots a driving route from the device's
 * position to the spot. The route needs two inputs that arrive independently: the start point
 * comes from the first successful location fix and the end point from the server reply. Both
 * callbacks call setFromandtoMarker, which searches only once both points are set, so whichever
 * arrives last starts the search. onDriveRouteSearched then draws the route, and cancel or pay
 * post to the return endpoint and leave the screen on success.
 */
package com.ralvevel.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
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
import com.ralvevel.app.bean.ReservationInfoBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.utils.MapUtils;
import com.ralvevel.library.countdownview.CountdownView;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

public class ReservationInfoActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

    /**
     * Both location permissions are requested together before location starts; if they are
     * refused, no start point is ever set, so no route is drawn and the navigate menu only shows a
     * toast.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private AMap mAMap;
    /**
     * Holds the last search result that had at least one path; the overlay is built from its first
     * path.
     */
    private DriveRouteResult mDriveRouteResult;
    private RouteSearch mRouteSearch;

    private TextView tvAddress = null;
    private TextView tvTime = null;
    private TextView tvIntegral = null;
    private TextView tvSize = null;
    private TextView tvType = null;
    private TextView tvPlates = null;
    private TextView tvOwner = null;
    private TextView tvPhone = null;
    private Button btCancel = null;

    private Button btPay = null;
    private TextView tvCountdownHint = null;
    private CountdownView mCountdownView = null;
    private CountdownView mCountdownViewCancel = null;
    private LinearLayout llStatus = null;

    private AMapLocationClient locationClient = null;
    //起始点
    private LatLonPoint mStartPoint = null;
    //终点，即车位位置
    private LatLonPoint mEndPoint = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_info);
        setTitleName("预定车位信息");
        setTitleMenu("导航");
        backActivity();
        // With no extras the screen finishes before anything else is set up, so locationClient
        // stays null, which is why onDestroy checks it before destroying it.
        if (getIntent().getExtras() == null) {
            showToast("参数有误");
            finish();
        } else {
            // Declared final so the countdown listener below can capture it and fetch the same
            // reservation again.
            final int parking = getIntent().getExtras().getInt("parking");

            if (mAMap == null) {
                mAMap = ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).getMap();
                mAMap.getUiSettings().setZoomControlsEnabled(false);
                mAMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
            }

            this.tvAddress = (TextView) findViewById(R.id.tv_address);
            this.tvTime = (TextView) findViewById(R.id.tv_time);
            this.tvIntegral = (TextView) findViewById(R.id.tv_integral);
            this.tvSize = (TextView) findViewById(R.id.tv_size);
            this.tvType = (TextView) findViewById(R.id.tv_type);
            this.tvPlates = (TextView) findViewById(R.id.tv_plates);
            this.tvOwner = (TextView) findViewById(R.id.tv_owner);
            this.tvPhone = (TextView) findViewById(R.id.tv_phone);
            this.btCancel = (Button) findViewById(R.id.bt_cancel);
            this.btPay = (Button) findViewById(R.id.bt_pay);
            this.llStatus = (LinearLayout) findViewById(R.id.ll_reservation_status);
            this.tvCountdownHint = (TextView) findViewById(R.id.tv_countdown_hint);

            this.mCountdownView = (CountdownView) findViewById(R.id.countdown);
            this.mCountdownViewCancel = (CountdownView) findViewById(R.id.countdown_cancel);

            // When the revert countdown reaches zero the reservation is fetched again, so the
            // buttons, countdowns and route are redrawn from the server's new state; the cancel
            // countdown has no such listener.
            this.mCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    getParkingInfo(parking);
                }
            });

            // The title menu starts turn-by-turn navigation only when both the current position
            // and the spot position are known, passing them as NaviLatLng extras with gps set to
            // true.
            findViewById(R.id.tv_default_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mStartPoint != null && mEndPoint != null) {
                        Intent intent = new Intent(mContext, RouteNaviActivity.class);
                        intent.putExtra("gps", true);
                        intent.putExtra("start", new NaviLatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude()));
                        intent.putExtra("end", new NaviLatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude()));
                        startActivity(intent);
                    } else {
                        showToast("待完善");
                    }
                }
            });

            // The activity itself is the route listener, so search results land in
            // onDriveRouteSearched below.
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);

            locationClient = new AMapLocationClient(this);
            //初始化定位参数
            AMapLocationClientOption locationOption = AppConstant.getDefaultOption();
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A failed attempt has no position; location keeps running and tries again.
                    if (aMapLocation.getErrorCode() != 0) return;
                    double latitude = aMapLocation.getLatitude();//获取纬度
                    double longitude = aMapLocation.getLongitude();//获取经度
                    // The map is cleared and location stopped after the first good fix, so the
                    // start point stays at that position and later movement does not move the
                    // route.
                    mAMap.clear();
                    locationClient.stopLocation();

                    mStartPoint = new LatLonPoint(latitude, longitude);

                    // mEndPoint may still be null if the reservation reply has not come back;
                    // setFromandtoMarker then does nothing, and fillParkingInfo makes the call
                    // again once the spot position arrives.
                    setFromandtoMarker(mStartPoint, mEndPoint, RouteSearch.DRIVING_SINGLE_DEFAULT);

                }
            });
            //启动定位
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
            getParkingInfo(parking);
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

    private void getParkingInfo(int id) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);
        } else {
            loadingDialog.show();
            // Posts the reservation id; the reply's data field is a JSON string that is parsed a
            // second time into ReservationInfoBean.
            HttpUtils.doPost(mContext, "/parking/info", mHttpHelper.reservationParking(id), new HttpUtils.IStringCallback() {
                 @Override
                 public void onResponse(String response, int tag) {
                     JLog.json(response);
                     loadingDialog.dismiss();
                     ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                     // This code treats code -1 as success; any other code shows the server
                     // message and leaves the views as they were.
                     if (result.code != -1) {
                         showToast(result.msg);
                     } else {
                         ReservationInfoBean info = JSON.parseObject(result.data, ReservationInfoBean.class);
                         fillParkingInfo(info);
                     }
                 }

                 @Override
                 public void onError(Call call, Exception e, int id) {
                     loadingDialog.dismiss();
                     AppConstant.HandlePostException(mContext, e.toString());
                 }
             });
        }
    }

    private void fillParkingInfo(final ReservationInfoBean info) {
        // A null bean hides both action buttons, so no return request can be sent without a
        // reservation id.
        if (info == null) {
            showToast("参数有误");
            btCancel.setVisibility(View.GONE);
            btPay.setVisibility(View.GONE);
        } else {
            btCancel.setVisibility(View.VISIBLE);
            btPay.setVisibility(View.VISIBLE);

            this.tvAddress.setText(!TextUtils.isEmpty(info.address) ? info.address : "");
            this.tvTime.setText(getString(R.string.parking_info_time_format, info.start, info.end));
            this.tvIntegral.setText(getString(R.string.wallet_amount_format, info.price));
            this.tvSize.setText(getParkingSize(info.size));
            this.tvType.setText(getParkingType(info.type));
            this.tvPlates.setText(!TextUtils.isEmpty(info.plates) ? info.plates : "");
            this.tvOwner.setText(!TextUtils.isEmpty(info.name) ? info.name : "");
            this.tvPhone.setText(!TextUtils.isEmpty(info.phone) ? info.phone : "");

            // Cancel passes amount 0 and pay passes the reservation price; returnParking uses the
            // amount only to choose the next screen, not in the request.
            this.btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnParking(info.id, 0);
                }
            });

            this.btPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnParking(info.id, info.price);
                }
            });

            // cancel takes precedence: when it is positive, the button stays an enabled cancel
            // button with its own countdown. Only when cancel is 0 or less and revert is positive
            // is the button disabled and the revert countdown started, and its end triggers a
            // re-fetch. With both at 0 or less neither branch runs, and the button keeps its
            // earlier state.
            if (info.cancel > 0) {
                this.btCancel.setEnabled(true);
                this.btCancel.setText(R.string.reservation_bt_cancel);
                this.mCountdownViewCancel.start(info.cancel);
            } else if (info.revert > 0) {
                this.btCancel.setEnabled(false);
                this.tvCountdownHint.setText(R.string.reservation_countdown_revert);
                this.mCountdownView.start(info.revert);
                this.btCancel.setText(R.string.reservation_bt_revert);
            }

            // A zero latitude or a zero longitude is taken as no position, so no end point is set
            // and no route is searched.
            if (info.latitude != 0 && info.longitude != 0) {
                mEndPoint = new LatLonPoint(info.latitude, info.longitude);
                setFromandtoMarker(mStartPoint, mEndPoint, RouteSearch.DRIVING_SINGLE_DEFAULT);
            }

            // Status 1 is the only value that shows the status row and the navigate menu; every
            // other status hides both.
            llStatus.setVisibility(info.status == 1 ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_default_menu).setVisibility(info.status == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void setFromandtoMarker(LatLonPoint startPoint, LatLonPoint endPoint, int type) {
        // Does nothing until both points exist. It runs again with the same points each time the
        // reservation is re-fetched, adding markers and starting a new search.
        if (startPoint != null && endPoint != null) {
            mAMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng(startPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_start)));

            mAMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng(endPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)));

            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // The query uses the driving mode passed in, with no waypoints and no avoid areas, and
            // an empty avoid-road string.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, type, null, null, "");// 第一个参数表示路径规划的起点和终点

            // The search is asynchronous, and its result arrives later in onDriveRouteSearched.
            mRouteSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * Codes 1 to 3 map to labels; any other value yields an empty string, so the view shows
     * nothing. getParkingSize below follows the same rule.
     */
    private String getParkingType(int type) {
        String typeString = "";
        switch (type) {
            case 1:
                typeString = "车库";
                break;
            case 2:
                typeString = "停车场";
                break;
            case 3:
                typeString = "路边车位";
                break;
        }
        return typeString;
    }

    private String getParkingSize(int size) {
        String sizeString = "";
        switch (size) {
            case 1:
                sizeString = "小型车位";
                break;
            case 2:
                sizeString = "中型车位";
                break;
            case 3:
                sizeString = "大型车位";
                break;
        }
        return sizeString;
    }

    /**
     * id is the reservation id, and amount only picks the follow-up screen: above 0 opens the
     * success screen with type 1 and that amount, otherwise the cancel reason screen with the id.
     */
    private void returnParking(final int id, final double amount) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);
        } else {
            loadingDialog.show();
            HttpUtils.doPost(mContext, "/parking/return", mHttpHelper.returnParking(id), new HttpUtils.IStringCallback() {
                 @Override
                 public void onResponse(String response, int tag) {
                     JLog.json(response);
                     loadingDialog.dismiss();
                     ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                     if (result.code != -1) {
                         showToast(result.msg);
                     } else {
                         if (amount > 0) {
                             Intent intent = new Intent(mContext, PublishSuccessActivity.class);
                             intent.putExtra("type", 1);
                             intent.putExtra("amount", amount);
                             startActivity(intent);
                         } else {
                             Intent intent = new Intent(mContext, CancelReasonActivity.class);
                             intent.putExtra("id", id);
                             startActivity(intent);
                         }
                         // Both branches return RESULT_OK and finish this screen after starting
                         // the next one.
                         setResult(RESULT_OK);
                         finish();
                     }
                 }

                 @Override
                 public void onError(Call call, Exception e, int tag) {
                     loadingDialog.dismiss();
                     AppConstant.HandlePostException(mContext, e.toString());
                 }
             });
        }
    }

    /**
     * Only driving searches are issued here, so the bus, walk and ride callbacks are left empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Clearing first also removes the two markers setFromandtoMarker added, so after a success
        // the map holds only what the overlay draws. On a failed search the map is left empty.
        mAMap.clear();// 清理地图上的所有覆盖物
        // 1000 is the AMap search success code; any other code goes to MapUtils.showerror.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first of the returned paths is drawn.
                    mDriveRouteResult = result;
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            mContext, mAMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    // The camera is fitted to the route only after the overlay has been added to
                    // the map.
                    drivingRouteOverlay.zoomToSpan();
                } else if (result.getPaths() == null) {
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
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
