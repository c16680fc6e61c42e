/*
 * Shows the account's avatar, name and phone fetched from "/user/a/info" and routes taps on the
 * menu rows to other screens. userInfo sends the request, parses a successful reply into mInfo and
 * passes it to fillUserInfo for display. mInfo is shared state read by the car-info and
 * settings/header taps, so those rows do nothing useful until a fetch has succeeded. Settings is
 * opened for a result, and onActivityResult uses the "exit" extra to choose between closing this
 * screen with RESULT_OK and fetching the info again.
 */
package com.ralvevel.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.bean.UserInfoBean;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.widget.IosDialog;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgHeader;
    private TextView tvName, tvPhone;
    /**
     * Stays null until a reply with code -1 is parsed; it also ends up null when that reply's data
     * cannot be parsed into a bean.
     */
    private UserInfoBean mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitleName("\u6211\u7684\u8d26\u6237");
        backActivity();
        imgHeader = (ImageView) findViewById(R.id.img_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        findViewById(R.id.ll_car_info).setOnClickListener(this);
        findViewById(R.id.ll_wallet).setOnClickListener(this);
        findViewById(R.id.ll_use_record).setOnClickListener(this);
        findViewById(R.id.ll_publish_record).setOnClickListener(this);
        findViewById(R.id.ll_customer_service).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);
        findViewById(R.id.ll_user_header).setOnClickListener(this);
        // The info is fetched once at creation; later refetches happen only from onActivityResult.
        userInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_car_info:
                // Car info cannot be opened before mInfo exists, because the plates and type
                // extras come from it.
                if (mInfo == null) {
                    showToast("\u8bf7\u91cd\u65b0\u83b7\u53d6");
                } else {
                    Intent info = new Intent(mContext,CarInfoActivity.class);
                    info.putExtra("plates", mInfo.plates);
                    info.putExtra("type", mInfo.type);
                    startActivity(info);
                }
                break;
            case R.id.ll_wallet:
                JumpActivity(WalletActivity.class);
                break;
            case R.id.ll_use_record:
                JumpActivity(UseRecordActivity.class);
                break;
            case R.id.ll_publish_record:
                JumpActivity(PublishRecordActivity.class);
                break;
            case R.id.ll_customer_service:
                // Confirming builds an ACTION_DIAL intent, which opens the dialer with the
                // resource phone URI filled in but does not place the call; cancel does nothing.
                IosDialog.showAlertView(mContext, 0, "\u8054\u7cfb\u5ba2\u670d", getString(R.string.help_phone), "\u53d6\u6d88", new String[]{"\u786e\u8ba4"}, false, true, new IosDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String result) {
                        Intent callIntent = new Intent();
                        callIntent.setAction(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse(getString(R.string.tel_help_phone)));
                        startActivity(callIntent);
                    }

                    @Override
                    public void cancel() {

                    }
                });

                break;
            // The header and settings rows share this branch, and both pass the current avatar,
            // name and phone; with mInfo still null the tap is ignored without a message.
            case R.id.ll_user_header:
            case R.id.ll_setting:
                if (mInfo != null) {
                    Intent setting = new Intent(mContext, SettingActivity.class);
                    setting.putExtra("avatar", mInfo.avatar);
                    setting.putExtra("name", mInfo.name);
                    setting.putExtra("phone", mInfo.phone);
                    startActivityForResult(setting, 3);
                }

                break;
        }
    }

    private void userInfo() {
        // Offline, only a toast is shown; mInfo and the views keep whatever they held before.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);

        } else {
            loadingDialog.show();
            HttpUtils.doPost(mContext, "/user/a/info", new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    JLog.json(message);
                    loadingDialog.dismiss();
                    ResultResponse response = JSON.parseObject(message, ResultResponse.class);
                    // Replies with any code other than -1 are dropped without a message, unlike
                    // the list screens, which show msg.
                    if (response.code == -1) {
                        mInfo = JSON.parseObject(response.data, UserInfoBean.class);
                        // fillUserInfo receives the possibly null parse result and reports a
                        // failed parse with a toast instead of showing empty fields.
                        fillUserInfo(mInfo);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    AppConstant.HandlePostException(mContext, e.toString());
                }
            });
        }
    }

    private void fillUserInfo(UserInfoBean info) {
        if (info == null) {
            showToast("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
        } else {
            AppConstant.showCircleImage(mContext, info.avatar, imgHeader);
            // A null or empty name or phone is shown as an empty string.
            tvName.setText(TextUtils.isEmpty(info.name) ? "" : info.name);
            tvPhone.setText(TextUtils.isEmpty(info.phone) ? "" : info.phone);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The extra defaults to false when it is absent: false passes RESULT_OK up to this
            // screen's caller and closes it, true keeps the screen open and reloads the info.
            boolean exit = data.getBooleanExtra("exit", false);
            if (!exit) {
                setResult(RESULT_OK);
                finish();
            } else {
                userInfo();
            }
        }
    }
}
