/*
 * Binds each ParkingItemBean to a list row by looking up four text views and filling them with
 * address, time range, price and provider name. Null or empty text shows as blank, and time and
 * price go through format string resources.
 */
package com.ralvevel.app.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.bean.ParkingItemBean;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.recyclerview.BaseViewHolder;

public class ParkingAdapter extends BaseQuickAdapter<ParkingItemBean,BaseViewHolder> {

    /**
     * These fields hold only the views of the row bound most recently; convert reassigns all four
     * before using them.
     */
    private TextView tvAddress, tvTime, tvPrice, tvProvide;

    public ParkingAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ParkingItemBean item) {
        tvAddress = helper.getView(R.id.tv_address);
        tvTime = helper.getView(R.id.tv_time);
        tvPrice = helper.getView(R.id.tv_price);
        tvProvide = helper.getView(R.id.tv_provide);

        tvAddress.setText(!TextUtils.isEmpty(item.address)?item.address:"");
        tvTime.setText(mContext.getString(R.string.parking_time_format,item.start,item.end));
        tvPrice.setText(mContext.getString(R.string.wallet_amount_format,item.price));
        tvProvide.setText(!TextUtils.isEmpty(item.name)?item.name:"");
    }
}
