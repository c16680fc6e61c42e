/*
 * Plans a drive route between the start and end points passed in the intent, draws it on the map
 * and then runs navigation along it. onCreate registers this activity as the engine's listener and
 * asks for the route. The engine then calls back onCalculateRouteSuccess, which draws the line and
 * markers and starts navigating. During the trip, onNaviInfoUpdate moves the car marker and the
 * remaining-distance text. onDestroy detaches from the engine and releases it.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.ralvevel.app.R;
import com.ralvevel.app.amaputils.AMapUtil;
import com.ralvevel.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drive navigation from the "start" to the "end" extra (NaviLatLng): plans the route, draws it
 * and runs navigation on it, with the device's fixes when "gps" is true, else simulated.
 */
public class RouteNaviActivity extends BaseActivity implements AMapNaviListener {

    /** The navigation engine's default drive strategy. */
    private static final int STRATEGY_DEFAULT = 0;

    private AMapNavi mAMapNavi;
    private AMap mAMap;
    /**
     * Set in onCalculateRouteSuccess and moved by each onNaviInfoUpdate.
     */
    private Marker carMarker;
    private TextView tvInfo;
    /**
     * Read once from the intent; decides between NaviType.GPS and NaviType.EMULATOR when
     * navigation starts.
     */
    private boolean isGps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_navi);
        setTitleName("导航");
        backActivity();

        NaviLatLng start = getIntent().getParcelableExtra("start");
        NaviLatLng end = getIntent().getParcelableExtra("end");
        isGps = getIntent().getBooleanExtra("gps", false);
        tvInfo = (TextView) findViewById(R.id.tv_friendly);
        tvInfo.setText("路线规划中…");

        mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);

        // The listener is added before the route is requested, so the success callback reaches
        // this activity.
        mAMapNavi = AMapNavi.getInstance(this);
        mAMapNavi.addAMapNaviListener(this);
        // One start, one end and a null list of waypoints are passed, so the planned path runs
        // straight from start to end.
        mAMapNavi.calculateDriveRoute(Collections.singletonList(start), Collections.singletonList(end),
                null, STRATEGY_DEFAULT);
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        List<LatLng> points = new ArrayList<>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // A single pass over the path's coordinates fills both the polyline points and the bounds
        // that the camera uses below.
        for (NaviLatLng p : mAMapNavi.getNaviPath().getCoordList()) {
            LatLng latLng = new LatLng(p.getLatitude(), p.getLongitude());
            points.add(latLng);
            bounds.include(latLng);
        }
        // Clearing first means a route calculated again is drawn only once, with no stale line or
        // markers.
        mAMap.clear();
        mAMap.addPolyline(new PolylineOptions().addAll(points).color(0xFF537EDC).width(18));
        mAMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end)));
        // The 0.5/0.5 anchor centres the car icon on its coordinate.
        carMarker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location)));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));

        // For example, 12500 m and 3900 s give "全程12.5公里，约1小时5分钟".
        tvInfo.setText("全程" + AMapUtil.getFriendlyLength(mAMapNavi.getNaviPath().getAllLength())
                + "，约" + AMapUtil.getFriendlyTime(mAMapNavi.getNaviPath().getAllTime()));
        // Navigation starts only after the route has been drawn, so the position updates move a
        // marker that already exists.
        mAMapNavi.startNavi(isGps ? NaviType.GPS : NaviType.EMULATOR);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        carMarker.setPosition(new LatLng(naviInfo.getCoord().getLatitude(), naviInfo.getCoord().getLongitude()));
        tvInfo.setText("剩余" + AMapUtil.getFriendlyLength(naviInfo.getPathRetainDistance())
                + "，约" + AMapUtil.getFriendlyTime(naviInfo.getPathRetainTime()));
    }

    @Override
    public void onArriveDestination() {
        tvInfo.setText("已到达目的地");
        showToast("已到达目的地");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the engine after destroy keeps a second pass through this block from touching a
        // released instance.
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(this);
            mAMapNavi.stopNavi();
            mAMapNavi.destroy();
            mAMapNavi = null;
        }
    }
}
