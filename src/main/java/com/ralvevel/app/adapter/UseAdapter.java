/*
 * Binds a UseItemRecord to a usage-history row: time range, price, address and provider name, plus
 * a status label whose text and color both come from the status code.
 */
package com.ralvevel.app.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.bean.UseItemRecord;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.recyclerview.BaseViewHolder;

public class UseAdapter extends BaseQuickAdapter<UseItemRecord,BaseViewHolder> {

    private TextView tvTime,tvAddress,tvAmount,tvName,tvStatus;

    public UseAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, UseItemRecord item) {
        tvTime = helper.getView(R.id.tv_time);
        tvAddress = helper.getView(R.id.tv_address);
        // The amount goes into the layout's tv_price view and the name into tv_provide, the same
        // ids ParkingAdapter uses for its price and provider.
        tvAmount = helper.getView(R.id.tv_price);
        tvName = helper.getView(R.id.tv_provide);
        tvStatus = helper.getView(R.id.tv_status);

        tvTime.setText(mContext.getString(R.string.record_time_format,item.start,item.end));
        tvAmount.setText(mContext.getString(R.string.wallet_amount_format,item.price));
        tvAddress.setText(mContext.getString(R.string.record_address_format,!TextUtils.isEmpty(item.address)?item.address:""));
        // The name is shown raw without a format pattern; null or empty becomes blank.
        tvName.setText(!TextUtils.isEmpty(item.name)?item.name:"");

        // -1 is cancelled in red, 0 ended in gray and 1 in use in green; any other code shows an
        // unknown-state label in black.
        switch (item.status){
            case -1:
                tvStatus.setText("已取消");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.item_wallet_red));
                break;
            case 0:
                tvStatus.setText("已结束");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.theme_gray));
                break;
            case 1:
                tvStatus.setText("用车中");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.item_wallet_green));
                break;
            default:
                tvStatus.setText("未知状态");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.black));
                break;
        }
    }
}
