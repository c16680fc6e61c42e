/*
 * Binds WalletRecordBean entries to a wallet-history row: a formatted timestamp, an amount colored
 * by its sign and a transaction type label mapped from an integer code.
 */
package com.ralvevel.app.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralvevel.app.R;
import com.ralvevel.app.bean.WalletRecordBean;
import com.ralvevel.library.recyclerview.BaseQuickAdapter;
import com.ralvevel.library.recyclerview.BaseViewHolder;
import com.ralvevel.library.utils.DateUtil;

public class WalletAdapter extends BaseQuickAdapter<WalletRecordBean,BaseViewHolder> {

    private TextView tvType;
    private TextView tvTime;
    private TextView tvAmount;

    public WalletAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletRecordBean item) {
        tvType = helper.getView(R.id.tv_type);
        tvTime = helper.getView(R.id.tv_time);
        tvAmount = helper.getView(R.id.tv_amount);

        // An empty or null time is shown as blank instead of being handed to
        // DateUtil.parseCreateDate.
        tvTime.setText(!TextUtils.isEmpty(item.time)? DateUtil.parseCreateDate(item.time):"");
        tvAmount.setText(mContext.getString(R.string.wallet_amount_format,item.amount));
        // Positive amounts are red and everything else is green, so 0 or -5 both show green while
        // 5 shows red.
        tvAmount.setTextColor(ContextCompat.getColor(mContext,item.amount > 0?R.color.item_wallet_red:R.color.item_wallet_green));
        tvType.setText(recordType(item.type));
    }

    /**
     * Maps codes 1 to 4 to use, income, refund and top-up labels; any other code, such as 0,
     * yields the unknown label.
     */
    private String recordType(int type){
        String typeName;
        switch (type){
            case 1:
                typeName = "用车";
                break;
            case 2:
                typeName = "收入";
                break;
            case 3:
                typeName = "退款";
                break;
            case 4:
                typeName = "充值";
                break;
            default:
                typeName = "未知";
                break;
        }
        return typeName;
    }
}
