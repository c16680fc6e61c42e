/*
 * Lets the user pick or type a reason for cancelling the item whose id arrives in the launch
 * extras, then posts that reason to the server. onCreate checks the id and wires two click
 * targets. onClick either opens a wheel picker that fills the text field, or checks the text and
 * calls submitReason, which posts it and closes the screen when the server reports success.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.widget.IWheelConfirmListener;
import com.ralvevel.app.widget.WheelPickerDialog;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

public class CancelReasonActivity extends BaseActivity implements View.OnClickListener {
    private EditText etReason = null;
    /**
     * Read from the extras, where 0 counts as missing because getInt returns 0 for an absent key,
     * so a usable id is never 0.
     */
    private int mCancelId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_reason);
        setTitleName("取消原因");
        backActivity();
        etReason = (EditText) findViewById(R.id.et_reason);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null){
            showToast("参数有误");
            finish();
            return;
        }
        mCancelId = bundle.getInt("id");
        if (mCancelId == 0){
            showToast("参数有误");
            finish();
            return;
        }
        findViewById(R.id.ll_choose_type).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_choose_type:
                String[] reasons = getResources().getStringArray(R.array.cancel_reason);
                // The picked entry overwrites whatever is in etReason, but the field stays
                // editable, so the reason may also be free text.
                showWheelDialog(R.string.dialog_title_car_price, reasons, etReason);
                break;
            case R.id.bt_submit:
                // The text is trimmed, so a reason made only of spaces fails the empty check.
                String reason = etReason.getText().toString().trim();
                if (TextUtils.isEmpty(reason)){
                    showToast("请输入取消原因");
                    return;
                }
                submitReason(mCancelId, reason);
                break;
        }
    }

    private void showWheelDialog(int titleStrId, String[] array, final EditText showView){
        // Without window focus the tap is ignored and no dialog opens.
        if (hasWindowFocus()){
            WheelPickerDialog dialog = new WheelPickerDialog(this);
            dialog.setData(array);
            dialog.setTitle(titleStrId);
            dialog.setOnConfirmListener(new IWheelConfirmListener() {
                @Override
                public void onWheelChooseData(String data) {
                    showView.setText(data);
                }
            });
            dialog.show();
        }
    }

    private void submitReason(int id, String reason){
        // When offline nothing is sent and the loading dialog is never shown.
        if (!NetworkUtil.isConnected(mContext)){
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(mContext, "/parking/return_reason",
                mHttpHelper.cancelReason(id, reason), new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JLog.json(response);
                        loadingDialog.dismiss();
                        ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                        // The server marks success with code -1. Any other code shows the server's
                        // message and keeps the screen open for another try.
                        if (result.code != -1){
                            showToast(result.msg);
                        }else {
                            showToast("提交成功");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The loading dialog is dismissed on both callback paths, so it does not
                        // stay up after a failed request.
                        loadingDialog.dismiss();
                        AppConstant.HandlePostException(mContext, e.toString());
                    }
                });
    }
}
