/*
 * Binds a PublishItemRecord to a row showing plates, name, phone, address, price, time range and
 * status, each text passed through a format string resource. The status code decides the status
 * label, its color and whether the cancel button is shown. Clicks on that button are registered
 * through the holder's addOnClickListener.
 */
package com.ralvevel.app.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.bean.PublishItemRecord;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.recyclerview.BaseViewHolder;

public class PublishItemAdapter extends BaseQuickAdapter<PublishItemRecord,BaseViewHolder>{

    private TextView tvStatus,tvPlates,tvName,tvPhone,tvAddress,tvAmount,tvTime;

    public PublishItemAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, PublishItemRecord item) {
        tvStatus = helper.getView(R.id.tv_status);
        tvPlates = helper.getView(R.id.tv_plates);
        tvName = helper.getView(R.id.tv_name);
        tvPhone = helper.getView(R.id.tv_phone);
        tvAddress = helper.getView(R.id.tv_address);
        tvAmount = helper.getView(R.id.tv_price);
        tvTime = helper.getView(R.id.tv_time);

        tvPlates.setText(mContext.getString(R.string.record_plates_format,!TextUtils.isEmpty(item.plates)?item.plates:""));
        tvName.setText(mContext.getString(R.string.record_name_format,!TextUtils.isEmpty(item.name)?item.name:""));
        tvPhone.setText(mContext.getString(R.string.record_phone_format,!TextUtils.isEmpty(item.phone)?item.phone:""));
        tvAddress.setText(mContext.getString(R.string.record_address_format,!TextUtils.isEmpty(item.address)?item.address:""));
        tvAmount.setText(mContext.getString(R.string.record_amount_format,item.price));
        tvTime.setText(mContext.getString(R.string.record_time_format,item.start,item.end));

        // Only status 1 (accepting orders) gets a cancel button; GONE rather than INVISIBLE means
        // the button takes no space for other statuses.
        helper.getView(R.id.bt_cancel).setVisibility(item.status == 1?View.VISIBLE:View.GONE);

        // getPublishStatus colors tvStatus as a side effect, so it must run after tvStatus is
        // looked up above; otherwise it would color the previous row's view, or hit a null field
        // on the very first call.
        tvStatus.setText(getPublishStatus(item.status));
        helper.addOnClickListener(R.id.bt_cancel);
    }

    /**
     * Returns the label for a status code and sets tvStatus's color as it goes: 0 is ended in
     * gray, 1 accepting orders, 2 parking in green, and anything else unknown in red.
     */
    private String getPublishStatus(int status){
        String recordStatus;
        switch (status){
            case 0:
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.theme_gray));
                recordStatus = "已结束";
                break;
            case 1:
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.login_bt_color));
                recordStatus = "接单中";
                break;
            case 2:
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.item_wallet_green));
                recordStatus = "停车中";
                break;
            default:
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.item_wallet_red));
                recordStatus = "未知";
                break;
        }
        return recordStatus;
    }
}
