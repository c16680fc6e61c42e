/*
 * Shows wallet entries fetched from "/user/a/wallet" in a pull-to-refresh list, along with an
 * integral total in a separate label. onCreate sets up the list and refresh layout and then starts
 * a refresh, whose listener calls getWalletList(true) for page 1, while load-more calls
 * getWalletList(false) to append. Unlike a plain array reply, each successful reply is one object
 * that carries both the integral value and that page's entries. mPageIndex is the shared paging
 * state: it is reset on a clearing load and advanced only when a full page arrives.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.adapter.WalletAdapter;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.bean.WalletInfoBean;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.tkrefreshlayout.Footer.LoadingView;
import com.ralvevel.library.tkrefreshlayout.RefreshListenerAdapter;
import com.ralvevel.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.ralvevel.library.tkrefreshlayout.header.SinaRefreshView;
import com.ralvevel.library.utils.NetworkUtil;
import com.ralvevel.library.utils.StatusBarUtil;

import okhttp3.Call;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    private WalletAdapter mAdapter = null;
    /**
     * 1-based number of the next page to request; after a short, failed or unparsable reply the
     * same page is requested again.
     */
    private int mPageIndex = 1;
    /**
     * Also the end-of-data test: any reply with fewer entries than this disables load-more.
     */
    private int mPageSize = 20;
    private TwinklingRefreshLayout mRefreshLayout;
    private TextView tvIntegral = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is set before the layout is inflated, so the screen opens with that
        // color.
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(mContext, R.color.home_me_color));
        setContentView(R.layout.activity_wallet_layout);
        setTitleName("\u6211\u7684\u94b1\u5305");
        backActivity();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tvIntegral = (TextView) findViewById(R.id.tv_integral);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new WalletAdapter(R.layout.item_wallet_layout);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.ic_arrow);
        headerView.setTextColor(0xFF745D5C);
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setBottomView(new LoadingView(this));
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getWalletList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getWalletList(false);
            }
        });
        // Runs after the listener is set, so the first page is loaded through the same onRefresh
        // path as a manual pull.
        mRefreshLayout.startRefresh();
    }

    /**
     * When isClear is true, this reloads from page 1 and empties the list. When false, it appends
     * the page at mPageIndex. Offline, a toast is shown and the pull or load-more
     * indicator is finished.
     */
    private void getWalletList(boolean isClear) {
        // Offline, both indicators are finished because either a refresh or a load-more may have
        // started this call.
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            mRefreshLayout.finishLoadmore();
            mRefreshLayout.finishRefreshing();
        } else {
            // A clearing load re-enables load-more, which a previous short page may have turned
            // off.
            if (isClear) {
                mPageIndex = 1;
                mAdapter.clear();
                mRefreshLayout.setEnableLoadmore(true);
            }
            loadingDialog.show();
            String param = mHttpHelper.listParam(mPageIndex, mPageSize);
            HttpUtils.doPost(this, "/user/a/wallet", param, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    JLog.json(message);
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefreshing();
                    }
                    loadingDialog.dismiss();
                    ResultResponse response = JSON.parseObject(message, ResultResponse.class);
                    // Code -1 is the only success path; any other code shows the server's msg and
                    // leaves the entries, the label and the page index as they were.
                    if (response.code != -1) {
                        showToast(response.msg);
                    } else {
                        WalletInfoBean walletInfoBean = JSON.parseObject(response.data, WalletInfoBean.class);
                        // When the data cannot be parsed into a bean, nothing changes, and
                        // load-more stays enabled for another try at the same page.
                        if (walletInfoBean != null) {
                            // The label is overwritten by every successful page, including
                            // load-more pages, so it always shows the value from the latest reply.
                            tvIntegral.setText(String.valueOf(walletInfoBean.integral));
                            if(walletInfoBean.list != null ){
                                mAdapter.addData(walletInfoBean.list);
                            }

                            // With a page size of 20, a reply of 20 entries moves the index from 1
                            // to 2, while a reply of 13 entries or a missing list ends paging.
                            if (walletInfoBean.list == null || walletInfoBean.list.size() < mPageSize) {
                                mRefreshLayout.setEnableLoadmore(false);

                            } else {
                                mPageIndex++;
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Both indicators are finished here too, so a failed request does not leave
                    // either one spinning.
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
}
