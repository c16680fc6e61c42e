package com.ralvevel.library.tkrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ralvevel.library.tkrefreshlayout.Footer.LoadingView;
import com.ralvevel.library.tkrefreshlayout.header.SinaRefreshView;

/**
 * Wraps one scrolling child (declared inside it in the layout). Pulling the child down from its
 * top past the header's height and releasing refreshes; a RecyclerView child scrolled to its end
 * loads more (auto load-more), one load at a time, with the bottom view shown until it finishes.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    /** Height of the header and the pull distance that refreshes; a pull goes to twice this. */
    private final int mHeadHeight;
    private final FrameLayout mHeadLayout, mBottomLayout;
    private SinaRefreshView mHeader;
    private View mChild;
    private RefreshListenerAdapter mListener;
    private boolean mAutoLoadMore = false, mEnableLoadmore = true;
    private boolean mRefreshing, mLoading, mDragging;
    private float mDownX, mDownY, mStartY, mOffset;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeadLayout = new FrameLayout(context);
        mHeadLayout.setVisibility(INVISIBLE);
        mBottomLayout = new FrameLayout(context);
        mBottomLayout.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChild = getChildAt(0);
        addView(mHeadLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight, Gravity.TOP));
        addView(mBottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOffset(0);
        if (mChild instanceof RecyclerView) {
            ((RecyclerView) mChild).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Layout passes also report (0, 0): only a list that has moved off its top
                    // counts, so an empty or short list does not load more by itself.
                    if ((dy > 0 || rv.canScrollVertically(-1)) && !rv.canScrollVertically(1)) loadMore();
                }
            });
        }
    }

    public void setHeaderView(SinaRefreshView header) {
        mHeader = header;
        mHeadLayout.removeAllViews();
        mHeadLayout.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setBottomView(LoadingView bottom) {
        mBottomLayout.removeAllViews();
        mBottomLayout.addView(bottom, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    /** Shows the header and calls onRefresh right away. */
    public void startRefresh() {
        mRefreshing = true;
        mDragging = false;
        setOffset(mHeadHeight);
        if (mHeader != null) mHeader.onRefreshing();
        if (mListener != null) mListener.onRefresh(this);
    }

    public void finishRefreshing() {
        mRefreshing = false;
        setOffset(0);
        if (mHeader != null) mHeader.reset();
    }

    public void finishLoadmore() {
        mLoading = false;
        mBottomLayout.setVisibility(GONE);
    }

    private void loadMore() {
        if (!mAutoLoadMore || !mEnableLoadmore || mLoading || mRefreshing || mListener == null) return;
        mLoading = true;
        mBottomLayout.setVisibility(VISIBLE);
        mListener.onLoadMore(this);
    }

    /** Moves the content down by offset, with the header just above it. */
    private void setOffset(float offset) {
        mOffset = offset;
        if (mChild != null) mChild.setTranslationY(offset);
        mHeadLayout.setTranslationY(offset - mHeadHeight);
        mHeadLayout.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        if (mHeader != null && !mRefreshing) mHeader.onPullingDown(offset / mHeadHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mRefreshing && mChild != null && track(ev, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mChild == null) return false;
        track(ev, true);
        return true;
    }

    /**
     * Follows a gesture: a pull starts once the finger has gone down by more than the slop while
     * the child is at its top. When this layout owns the gesture, the pull moves the content and
     * its release refreshes past the header's height, else springs back. Returns whether a pull is on.
     */
    private boolean track(MotionEvent ev, boolean owned) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && !mChild.canScrollVertically(-1)) {
                    mDragging = true;
                    mStartY = mDownY + mTouchSlop;
                }
                if (owned && mDragging) setOffset(Math.max(0, Math.min(2 * mHeadHeight, (ev.getY() - mStartY) / 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (owned && mDragging) {
                    if (mOffset >= mHeadHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) startRefresh();
                    else setOffset(0);
                }
                mDragging = false;
                break;
        }
        return mDragging;
    }
}
