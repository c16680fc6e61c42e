/*
 * Shows the stop records of one parking place, whose id and coordinates arrive as intent extras.
 * onCreate checks the extras and finishes the screen if they are missing or zero. Otherwise it
 * centres a map, with gestures turned off, on the place and marks it. It then sets up the list
 * with load-more turned off and starts a refresh, which calls getReservationList. That method
 * posts only mId to "/parking/record" and appends the whole returned list, so a refresh clears the
 * list and fetches everything again.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralvevel.app.R;
import com.ralvevel.app.adapter.ParkingRecordAdapter;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ParkingRecordBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.tkrefreshlayout.Footer.LoadingView;
import com.ralvevel.library.tkrefreshlayout.RefreshListenerAdapter;
import com.ralvevel.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.ralvevel.library.tkrefreshlayout.header.SinaRefreshView;
import com.ralvevel.library.utils.NetworkUtil;

import java.util.List;

import okhttp3.Call;

public class ParkingRecordActivity extends BaseActivity{
    /**
     * Read from the "id" extra, where 0 counts as invalid.
     */
    private int mId;
    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefreshLayout = null;
    private ParkingRecordAdapter mAdapter = null;
    private AMap mAMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_record);
        setTitleName("停泊记录");
        backActivity();

        Bundle bundle = getIntent().getExtras();
        // Without extras the screen finishes, and the else branch skips all map and list setup.
        if (null == bundle) {
            showToast("数据有误");
            finish();
        } else {
            if (mAMap == null) {
                // The map fragment must be in the layout under R.id.map. It is set up before the
                // extras are checked.
                mAMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
                mAMap.getUiSettings().setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
                // With all gestures turned off, the map works as a fixed preview of the place.
                mAMap.getUiSettings().setAllGesturesEnabled(false);//是否允许所有手势
                mAMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);//设置logo位置
            }
            mId = bundle.getInt("id");
            double latitude=bundle.getDouble("latitude");
            double longitude=bundle.getDouble("longitude");
            // getInt and getDouble return 0 for an absent key, so a zero id or coordinate is
            // treated as missing. The return skips the rest of the setup.
            if(mId==0||latitude==0||longitude==0){
                showToast("数据有误");
                finish();
                return;
            }
            if (mAMap != null) {
                // 设置目标地址图标
                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(latLng);
                // Anchoring at 0.5, 0.5 centres the icon on the point instead of standing it on
                // its bottom edge.
                markerOption.anchor(0.5f, 0.5f);
                Marker marker = mAMap.addMarker(markerOption);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end));
                //设置初始缩放比例
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,12));
            }


            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new ParkingRecordAdapter(R.layout.item_parking_record);
            mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            mRecyclerView.setAdapter(mAdapter);

            mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
            SinaRefreshView headerView = new SinaRefreshView(this);
            headerView.setArrowResource(R.mipmap.ic_arrow);
            headerView.setTextColor(0xff745D5C);
            mRefreshLayout.setHeaderView(headerView);
            mRefreshLayout.setBottomView(new LoadingView(this));
            // Load-more is off because the request has no page parameter, so a second call would
            // only add the same rows again.
            mRefreshLayout.setEnableLoadmore(false);
            mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    getReservationList(true);
                }

                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    getReservationList(false);
                }
            });
            // This starts the first load through the refresh listener above.
            mRefreshLayout.startRefresh();
        }
    }

    /**
     * 获取列表
     *
     */
    private void getReservationList(final boolean isClear) {
        // With no network, both animations are ended so the spinner does not stay on screen.
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            mRefreshLayout.finishLoadmore();
            mRefreshLayout.finishRefreshing();
            return;
        }
        if (isClear) {
            // The old rows are cleared before the request, so they are gone even if the request
            // fails.
            mAdapter.clear();
        }
        loadingDialog.show();
        String param = mHttpHelper.returnParking(mId);
        HttpUtils.doPost(this, "/parking/record", param, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                if (null != mRefreshLayout) {
                    mRefreshLayout.finishLoadmore();//加载完毕
                    mRefreshLayout.finishRefreshing();
                }
                loadingDialog.dismiss();
                ResultResponse mResultBean = JSON.parseObject(response, ResultResponse.class);
                // As in the parking list, -1 means success. Any other code shows the server's msg.
                if (mResultBean.code != -1) {
                    showToast(mResultBean.msg);
                } else {
                    List<ParkingRecordBean> itemList = JSON.parseArray(mResultBean.data, ParkingRecordBean.class);
                    // All returned records are appended at once, with no page-size check.
                    mAdapter.addData(itemList);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (null != mRefreshLayout) {
                    mRefreshLayout.finishLoadmore();//加载完毕
                    mRefreshLayout.finishRefreshing();
                }
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext,e.toString());
            }
        });
    }
}
