/*
 * Shows a paged list of use records fetched from "/user/a/use_record" inside a pull-to-refresh
 * layout. onCreate wires the RecyclerView, adapter and refresh layout, then starts a refresh whose
 * listener calls getUseList(true) for the first page, while load-more calls getUseList(false) to
 * append the next one. mPageIndex is the shared paging state: it is reset to 1 on a clearing load
 * and advanced only after a full page arrives. Tapping a row opens ReservationInfoActivity for
 * that record's id, and any RESULT_OK coming back reloads the list from page 1.
 */
package com.ralvevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.adapter.UseAdapter;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.bean.UseItemRecord;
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

/**
 * 停车记录界面
 */
public class UseRecordActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    /**
     * Holds every row loaded so far; pages are appended to it, and only a clearing load empties
     * it.
     */
    private UseAdapter mAdapter = null;

    /**
     * 1-based number of the next page to request; it only grows after a full page, so a short or
     * failed reply repeats the same page on the next load-more.
     */
    private int mPageIndex = 1;
    /**
     * Sent as the page size and also used as the end-of-data test: any reply with fewer rows than
     * this turns load-more off.
     */
    private int mPageSize = 10;
    private TwinklingRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        setTitleName("\u505c\u8f66\u8bb0\u5f55");
        backActivity();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new UseAdapter(R.layout.item_use_record);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.ic_arrow);
        headerView.setTextColor(0xFF745D5C);
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setBottomView(new LoadingView(this));
        mRefreshLayout.setAutoLoadMore(true);
        // Both callbacks go through getUseList, so pull-to-refresh and load-more differ only in
        // whether the list is cleared first.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getUseList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getUseList(false);
            }
        });
        // Runs after the listener is set, so the first page is loaded through the same onRefresh
        // path as a manual pull.
        mRefreshLayout.startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UseItemRecord item = mAdapter.getItem(position);
                // A tap is ignored when the adapter returns no item for that position.
                if (item != null) {
                    Intent intent = new Intent(mContext, ReservationInfoActivity.class);
                    intent.putExtra("parking", item.id);
                    // onActivityResult does not check request code 3; any RESULT_OK reloads the
                    // list.
                    startActivityForResult(intent, 3);
                }
            }
        });

    }


    /**
     * When isClear is true, this reloads from page 1 and empties the list. When false, it appends
     * the page at mPageIndex. Offline, a toast is shown, the pull or load-more
     * indicator is finished and no request is sent.
     */
    private void getUseList(boolean isClear) {
        // Offline, both indicators are finished because the caller may be either a refresh or a
        // load-more, and whichever one is spinning must be stopped.
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            mRefreshLayout.finishLoadmore();
            mRefreshLayout.finishRefreshing();
        } else {
            // A clearing load re-enables load-more, since an earlier short page may have disabled
            // it.
            if (isClear) {
                mPageIndex = 1;
                mAdapter.clear();
                mRefreshLayout.setEnableLoadmore(true);
            }
            loadingDialog.show();
            String param = mHttpHelper.listParam(mPageIndex, mPageSize);
            HttpUtils.doPost(this, "/user/a/use_record", param, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    JLog.json(message);
                    // Both indicators are finished again here, because this reply may answer
                    // either kind of request.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefreshing();
                    }
                    loadingDialog.dismiss();
                    ResultResponse response = JSON.parseObject(message, ResultResponse.class);
                    // Code -1 is the only success path; any other code shows the server's msg and
                    // leaves the list and page index unchanged.
                    if (response.code != -1) {
                        showToast(response.msg);
                    } else {
                        List<UseItemRecord> list = JSON.parseArray(response.data, UseItemRecord.class);
                        mAdapter.addData(list);
                        // With a page size of 10, a reply of 7 records, or none at all, ends
                        // paging. A reply of 10 moves the index from 1 to 2.
                        if (list == null || list.size() < mPageSize) {
                            mRefreshLayout.setEnableLoadmore(false);

                        } else {
                            mPageIndex++;
                        }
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A result from the detail screen refreshes from page 1 so the list reflects any
            // change made there.
            getUseList(true);
        }
    }
}
