/*
 * Fills a parking-record row from a ParkingRecordBean: name, phone and time range go through
 * format string resources, and the numeric status picks both a label and a text color. convert
 * reassigns the cached view fields on every call, so they only refer to the row currently being
 * bound.
 */
package com.ralvevel.app.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.bean.ParkingRecordBean;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.recyclerview.BaseViewHolder;

public class ParkingRecordAdapter extends BaseQuickAdapter<ParkingRecordBean,BaseViewHolder> {

    private TextView tvName,tvPhone,tvStatus,tvTime;

    public ParkingRecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ParkingRecordBean item) {
        tvName = helper.getView(R.id.tv_name);
        tvPhone = helper.getView(R.id.tv_phone);
        tvStatus = helper.getView(R.id.tv_status);
        tvTime = helper.getView(R.id.tv_time);

        // TextUtils.isEmpty covers both null and empty, so a missing name is formatted as an empty
        // string rather than passed as null.
        tvName.setText(mContext.getString(R.string.reservation_name_format,!TextUtils.isEmpty(item.name)?item.name:""));
        tvPhone.setText(mContext.getString(R.string.record_phone_format,!TextUtils.isEmpty(item.phone)?item.phone:""));
        tvTime.setText(mContext.getString(R.string.record_time_format,item.start,item.end));

        // -1 shows cancelled in gray, 0 ended in green and 1 parking in the login button color;
        // any other value, such as 2, gets a gray fallback label.
        switch (item.status){
            case -1:
                tvStatus.setText("已取消");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.theme_gray));
                break;
            case 0:
                tvStatus.setText("已结束");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.item_wallet_green));
                break;
            case 1:
                tvStatus.setText("停车中");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.login_bt_color));
                break;
            default:
                tvStatus.setText("其它");
                tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.theme_gray));
                break;
        }
    }
}
