/*
 * Looks up child views by id once per holder and keeps them in mViews. Child clicks all go through
 * one shared listener, which reads the current adapter position and calls the adapter's
 * child-click listener.
 */
package com.ralvevel.library.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A row holder that caches its child views by id and forwards registered child clicks to its
 * adapter's child-click listener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * BaseQuickAdapter sets this when it creates the holder; while it is null, child clicks do
     * nothing.
     */
    BaseQuickAdapter mAdapter;

    private final View.OnClickListener mChildClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION, for example on a row that was removed but not yet laid out, drops the
            // click.
            if (mAdapter != null && mAdapter.mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                mAdapter.mOnItemChildClickListener.onItemChildClick(mAdapter, v, position);
            }
        }
    };

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, which get treats as absent, so that id is searched again
            // on the next call.
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) view.setOnClickListener(mChildClick);
        return this;
    }
}
