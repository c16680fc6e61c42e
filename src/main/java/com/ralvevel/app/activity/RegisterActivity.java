/*
 * Registers a phone number in two steps. First, a validated phone requests an SMS code from
 * /sms/get; the response is kept in mSmsInfo and a countdown starts on the code button. Second,
 * submit sends the phone, password, typed code and the stored exp and sign to /user/register.
 * Submit is refused until a code response has arrived. On success the returned token is cached
 * under AppConstant.UserToken, and the user moves on to ConsummateActivity with the phone while
 * this screen closes. Code -1 marks success for both requests.
 */
package com.ralvevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.LoginSuccessBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.bean.SmsCodeBean;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.utils.Utils;
import com.ralvevel.app.utils.VerificationCountdown;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone = null;
    private EditText etCode = null;
    private EditText etPwd = null;
    private Button btCode = null;
    /**
     * Passed to VerificationCountdown both as a constructor argument and as the execute argument.
     */
    private int mCountdown = 60;
    /**
     * Stays null until a code request succeeds; its exp and sign must accompany the register
     * request.
     */
    private SmsCodeBean mSmsInfo = null;              //短信验证返回的信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btCode = (Button) findViewById(R.id.bt_code);

        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.bt_code).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    private void getCode(String phone) {
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(this, "/sms/get", mHttpHelper.getCode(phone), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                loadingDialog.dismiss();
                ResultResponse info = JSON.parseObject(response, ResultResponse.class);
                if (info.code != -1) {
                    showToast(info.msg);
                } else {
                    //开始计时
                    new VerificationCountdown(mContext, btCode, mCountdown).execute(mCountdown);
                    showToast("验证码已发送");
                    // Each successful request replaces mSmsInfo, so a later submit always sends
                    // the newest exp and sign.
                    mSmsInfo = JSON.parseObject(info.data, SmsCodeBean.class);
                    etCode.requestFocus();
                    showSoftInputFromWindow();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext, e.toString());
            }
        });
    }

    /**
     * phone is final because the success callback puts it into the intent for ConsummateActivity.
     */
    private void SubmitRegister(final String phone, String pwd, String code, long exp, String sign) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(mContext, "/user/register", mHttpHelper.register(phone, pwd, code, exp, sign), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                JLog.json(response);
                ResultResponse info = JSON.parseObject(response, ResultResponse.class);
                if (info.code != -1) {
                    showToast(info.msg);
                } else {
                    LoginSuccessBean userInfo = JSON.parseObject(info.data, LoginSuccessBean.class);
                    // The token is cached before the next screen starts, and finish() keeps the
                    // user from going back to registration.
                    mCache.put(AppConstant.UserToken, userInfo.token);
                    Intent intent = new Intent(mContext, ConsummateActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                AppConstant.HandlePostException(mContext, e.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_code: //获取验证码
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) showToast("请输入手机号");
                else if (!Utils.isMobile(phone)) showToast("手机号格式有误");
                else getCode(phone);
                break;
            case R.id.bt_submit: //提交注册
                // This check runs before any field validation, so without a code response none of
                // the fields are examined.
                if (mSmsInfo == null) {
                    showToast("请获取验证嘛");
                    return;
                }
                String phone3 = etPhone.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                // Checks run in order: phone empty, phone format, code empty, password empty. Only
                // the first failure shows a toast, and the request is sent only when all pass.
                // Because inputs are trimmed, a password of only spaces counts as empty.
                if (TextUtils.isEmpty(phone3)) showToast("请输入手机号");
                else if (!Utils.isMobile(phone3)) showToast("手机号格式有误");
                else if (TextUtils.isEmpty(code)) showToast("请输入验证码");
                else if (TextUtils.isEmpty(pwd)) showToast("密码不能为空");
                else SubmitRegister(phone3, pwd, code, mSmsInfo.exp, mSmsInfo.sign);

                break;
            default:
                break;
        }
    }
}
