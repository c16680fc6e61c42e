/*
 * Shows the user's parking-space publish records as a paged list loaded by POST from
 * /user/a/publish_record. Pulling to refresh reloads from page 1, and auto load-more appends the
 * next page. mPageIndex is the state shared between these loads, and it only moves forward after a
 * full page arrives. Tapping a row opens ParkingRecordActivity with that record's id and
 * coordinates. A child-view click posts a cancel for the row's record, and on success sets its
 * status to 0 and redraws just that row. The server reports success with code -1; any other code
 * only shows its msg.
 */
package com.ralvevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.adapter.PublishItemAdapter;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.PublishItemRecord;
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

public class PublishRecordActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefreshLayout;
    private PublishItemAdapter mAdapter = null;
    /**
     * Next page to request, counted from 1; a refresh resets it to 1 and a full page advances it.
     */
    private int mPageIndex = 1;
    /**
     * Sent with each request and also used as the threshold that decides whether another page may
     * exist.
     */
    private int mPageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        setTitleName("发布车位记录");

        backActivity();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new PublishItemAdapter(R.layout.item_publish_record);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.ic_arrow);
        headerView.setTextColor(0xff745D5C);
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setBottomView(new LoadingView(this));
        mRefreshLayout.setAutoLoadMore(true);
        // Both refresh and load-more go through getPublishRecord, which differs only in whether it
        // clears and restarts at page 1.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getPublishRecord(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getPublishRecord(false);
            }
        });
        // Triggers onRefresh, so the first page loads through the same path as a manual pull; it
        // must come after the listener is set.
        mRefreshLayout.startRefresh();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PublishItemRecord info = mAdapter.getItem(position);
                if (info != null) {
                    Intent intent = new Intent(mContext, ParkingRecordActivity.class);
                    intent.putExtra("id", info.id);
                    intent.putExtra("latitude", info.latitude);
                    intent.putExtra("longitude", info.longitude);
                    startActivity(intent);
                }
            }
        });

        // Any child-view click on a row is treated as a cancel request for that row's record.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                PublishItemRecord info = mAdapter.getItem(position);
                if (info != null) cancelParking(info, position);
            }
        });
    }

    /**
     * Loads one page. On the offline path both finish calls still run, so a spinner started by a
     * pull or by load-more stops.
     */
    private void getPublishRecord(final boolean isClear) {
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            mRefreshLayout.finishLoadmore();
            mRefreshLayout.finishRefreshing();
            return;
        }
        // Clearing and re-enabling load-more are needed because an earlier short page may have
        // switched load-more off.
        if (isClear) {
            mPageIndex = 1;
            mAdapter.clear();
            mRefreshLayout.setEnableLoadmore(true);
        }
        loadingDialog.show();
        String param = mHttpHelper.listParam(mPageIndex, mPageSize);
        HttpUtils.doPost(this, "/user/a/publish_record", param, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                // Both finish calls run whichever gesture started the load, so the caller does not
                // need to track which one it was.
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishLoadmore();
                    mRefreshLayout.finishRefreshing();
                }
                loadingDialog.dismiss();
                ResultResponse info = JSON.parseObject(response, ResultResponse.class);
                // Code -1 means success; any other code shows the server message and leaves the
                // list as it was.
                if (info.code != -1) {
                    showToast(info.msg);
                } else {
                    List<PublishItemRecord> list = JSON.parseArray(info.data, PublishItemRecord.class);
                    mAdapter.addData(list);
                    // Example with mPageSize 10: a page of 7 rows switches load-more off and
                    // leaves mPageIndex unchanged, while a page of 10 moves mPageIndex to 2 for
                    // the next load-more.
                    if (list == null || list.size() < mPageSize) {
                        mRefreshLayout.setEnableLoadmore(false);
                    } else mPageIndex++;
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishLoadmore();
                    mRefreshLayout.finishRefreshing();
                }
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext, e.toString());
            }
        });
    }

    private void cancelParking(final PublishItemRecord info, final int position) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(mContext, "/parking/cancel", mHttpHelper.returnParking(info.id), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                loadingDialog.dismiss();
                ResultResponse resultResponse = JSON.parseObject(response, ResultResponse.class);
                if (resultResponse.code != -1) {
                    showToast(resultResponse.msg);
                } else {
                    // Changes the record the adapter holds in place, then redraws only the
                    // position captured when the row was clicked.
                    info.status = 0;
                    mAdapter.notifyItemChanged(position);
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
