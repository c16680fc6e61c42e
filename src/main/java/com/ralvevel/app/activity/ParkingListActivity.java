/*
 * Shows a paged, filterable list of parking places around the user's position. onCreate asks for
 * location permission and starts the location client. The first successful fix stores the
 * coordinates and region names, stops location and runs the first load. The filter tabs, the
 * search key, pull-to-refresh and load-more all go through getParkingList. It posts the keyword,
 * region, coordinates, mType and page to "/parking/list" and appends the results to the adapter.
 * Tapping an item opens the detail screen for a result, and an OK result reloads from page one.
 */
package com.ralvevel.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.ralvevel.app.R;
import com.ralvevel.app.adapter.ParkingAdapter;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ParkingItemBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.tkrefreshlayout.Footer.LoadingView;
import com.ralvevel.library.tkrefreshlayout.RefreshListenerAdapter;
import com.ralvevel.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.ralvevel.library.tkrefreshlayout.header.SinaRefreshView;
import com.ralvevel.library.utils.NetworkUtil;

import java.util.List;

import okhttp3.Call;

/**
 * Describe:停车
 *
 */
public class ParkingListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * mPageIndex is the next page to request. It resets to 1 on a clearing load and advances only
     * after a full page of mPageSize items arrives.
     */
    private int mPageIndex = 1, mPageSize = 10;
    /**
     * Selects the list order sent to the server and the highlighted tab: 0 is recommend, 1 is
     * rapid and 2 is nearby, matching the switch in getParkingList and the cases in onClick.
     */
    private int mType = 0;
    private AMapLocationClient locationClient;
    /**
     * The region fields are set by the first successful location fix. A search or refresh made
     * before then sends them as null.
     */
    private String mProvince,mCity,mDistrict,mKeyword;
    /**
     * Until the first fix these stay 0.0, and that value is what the request carries.
     */
    private double mLatitude,mLongitude;

    private TextView tvRecommend,tvNearby,tvRapid;
    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefreshLayout;
    private ParkingAdapter mAdapter = null;
    private EditText etSearchKey = null;
    /**
     * Both permissions are requested together, and location starts only after they are granted.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_list);
        backActivity();
        locationClient=new AMapLocationClient(this);
        //设置定位参数
        locationClient.setLocationOption(AppConstant.getDefaultOption());
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A failed attempt has no position; location keeps running and tries again.
                if (amapLocation.getErrorCode() != 0) return;
                mLatitude=amapLocation.getLatitude();
                mLongitude=amapLocation.getLongitude();
                // Location stops after one good fix, so every later load reuses this position.
                locationClient.stopLocation();
                mProvince=amapLocation.getProvince();
                mCity=amapLocation.getCity();
                mDistrict=amapLocation.getDistrict();
                // The first load happens here, once a position is known.
                getParkingList(true);
            }
        });

        etSearchKey=(EditText)findViewById(R.id.et_keyword);
        tvRecommend = (TextView) findViewById(R.id.tv_recommend);
        tvNearby=(TextView)findViewById(R.id.tv_nearby);
        tvRapid=(TextView)findViewById(R.id.tv_rapid);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ParkingAdapter(R.layout.item_parking_layout);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ParkingItemBean item=mAdapter.getItem(position);
                // getItem can return null, and such a tap is ignored.
                if(item!=null){
                    Intent info=new Intent(mContext, ParkingInfoActivity.class);
                    info.putExtra("item",item);
                    // onActivityResult ignores request code 3 and reloads on any RESULT_OK.
                    startActivityForResult(info,3);
                }
            }
        });
        tvRecommend.setOnClickListener(this);
        tvNearby.setOnClickListener(this);
        tvRapid.setOnClickListener(this);
        // If the user refuses, only a toast appears and no automatic load happens. A manual
        // refresh still loads, but without coordinates.
        doPermissions(1, PERMISSIONS,new IPermissionListener() {
            @Override
            public void onSucceed(int requestCode) {
                locationClient.startLocation();
            }

            @Override
            public void onFailed(int requestCode) {
                showToast(R.string.permissions_open_location_hint);
            }
        });

        mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.ic_arrow);
        headerView.setTextColor(0xff745D5C);
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setBottomView(new LoadingView(this));
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-to-refresh starts again at page one.
                getParkingList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more appends the page held in mPageIndex.
                getParkingList(false);
            }
        });

        etSearchKey.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearchKey.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearchKey.setSingleLine(true);
        etSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Enter is checked as well, for keyboards that send a key event instead of the
                // search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    getParkingList(true);
                    hideSoftInputFromWindow();
                    handled = true;
                }
                return handled;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the client stops location and lets go of the listener that holds this screen.
        locationClient.onDestroy();
    }

    private void getParkingList(final boolean isClear) {
        // With no network, both refresh animations are ended so the spinner does not hang. Page
        // state is left unchanged.
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            mRefreshLayout.finishLoadmore();
            mRefreshLayout.finishRefreshing();
            return;
        }
        // All three tabs are reset to gray, and then only the tab for the current mType is
        // highlighted.
        tvRecommend.setTextColor(ContextCompat.getColor(mContext, R.color.parking_gray));
        tvRapid.setTextColor(ContextCompat.getColor(mContext, R.color.parking_gray));
        tvNearby.setTextColor(ContextCompat.getColor(mContext, R.color.parking_gray));
        switch (mType){
            case 0:
                tvRecommend.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                break;
            case 1:
                tvRapid.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                break;
            case 2:
                tvNearby.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                break;
        }
        // A clearing load turns load-more back on, because a short page from an earlier query may
        // have turned it off.
        if (isClear) {
            mPageIndex = 1;
            mAdapter.clear();
            mRefreshLayout.setEnableLoadmore(true);
        }
        // The box is read on every call, so refresh and load-more also filter by whatever text is
        // in it now.
        mKeyword = etSearchKey.getText().toString().trim();
        loadingDialog.show();
        String param = mHttpHelper.parkingList(mKeyword, mProvince, mCity, mDistrict,mLatitude,mLongitude, mType, mPageIndex, mPageSize);
        HttpUtils.doPost(this, "/parking/list", param, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                if (null != mRefreshLayout) {
                    mRefreshLayout.finishLoadmore();//加载完毕
                    mRefreshLayout.finishRefreshing();
                }
                loadingDialog.dismiss();
                ResultResponse mResultBean = JSON.parseObject(response, ResultResponse.class);
                // The server marks success with code -1. Any other code shows the server's msg and
                // adds nothing.
                if (mResultBean.code != -1) {
                    showToast(mResultBean.msg);
                } else {
                    List<ParkingItemBean> itemList = JSON.parseArray(mResultBean.data, ParkingItemBean.class);
                    mAdapter.addData(itemList);
                    // With mPageSize 10, a page of 10 items moves mPageIndex from 1 to 2. A page
                    // of 7 items, or a null list, turns load-more off and leaves the index as it
                    // is.
                    if (itemList == null || itemList.size() < mPageSize) {//当前数量小于每页的最大数量，不再加载更多
                        mRefreshLayout.setEnableLoadmore(false);
                    }else {
                        mPageIndex++;
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The refresh layout is null-checked before it is finished, as in onResponse.
                if (null != mRefreshLayout) {
                    mRefreshLayout.finishLoadmore();//加载完毕
                    mRefreshLayout.finishRefreshing();
                }
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext,e.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_recommend:
                // Tapping the tab that is already selected does nothing. Another tab sets its type
                // and reloads from page one.
                if(mType!=0){
                    mType=0;
                    getParkingList(true);
                }
                break;
            case R.id.tv_rapid:
                if(mType!=1){
                    mType=1;
                    getParkingList(true);
                }
                break;
            case R.id.tv_nearby:
                if(mType!=2){
                    mType=2;
                    getParkingList(true);
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a launched screen reloads the list from page one, with the current
        // filter and keyword.
        if(resultCode== Activity.RESULT_OK){
            getParkingList(true);
        }
    }
}
