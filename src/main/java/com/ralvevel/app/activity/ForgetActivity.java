/*
 * Resets a password in two requests. getCode asks the server to text a code to the entered phone
 * and stores the returned expiry and signature in mSmsInfo. submitForget then posts the phone, the
 * new password, the typed code and that stored data. Submitting is refused until a code request
 * has succeeded. A successful reset caches the returned token, opens the home screen and finishes
 * with RESULT_OK.
 */
package com.ralvevel.app.activity;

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

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText etVcode, etPhone, etPwd;
    private Button btCode;
    /**
     * The number of seconds the code button stays locked after a code is sent; it is passed to
     * VerificationCountdown and never changed.
     */
    private int mCountdown = 60;
    /**
     * Set only by a successful code request, and a later request replaces it. Its exp and sign
     * travel with the reset so the server can match the code to the request that issued it.
     */
    private SmsCodeBean mSmsInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        setTitleName("重置密码");
        backActivity();
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVcode = (EditText) findViewById(R.id.et_v_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        btCode = (Button) findViewById(R.id.bt_code);

        findViewById(R.id.bt_code).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_code:
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)){
                    showToast("请输入手机号");
                    return;
                }
                if (!Utils.isMobile(phone)){
                    showToast("手机号格式有误");
                    return;
                }
                getCode(phone);
                break;
            case R.id.bt_submit:
                // Without mSmsInfo there is no expiry or signature to send, so the reset is
                // blocked before any field is checked.
                if (mSmsInfo == null){
                    showToast("请获取验证码");
                    return;
                }
                // The phone is read and checked again because the user may edit it after
                // requesting the code. The value sent is whatever the field holds now.
                String phone1 = etPhone.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String code = etVcode.getText().toString().trim();

                if (TextUtils.isEmpty(phone1)){
                    showToast("请输入手机号");
                    return;
                }
                if (!Utils.isMobile(phone1)){
                    showToast("手机号格式有误");
                    return;
                }
                if (TextUtils.isEmpty(code)){
                    showToast("请输入验证码");
                    return;
                }
                // The password was trimmed when read, so one made only of spaces counts as empty,
                // and leading or trailing spaces are never sent.
                if (TextUtils.isEmpty(pwd)){
                    showToast("密码不能为空");
                    return;
                }
                submitForget(phone1, pwd, code, mSmsInfo.exp, mSmsInfo.sign);
                break;
        }
    }

    private void getCode(String phone){
        if (!NetworkUtil.isConnected(this)){
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(this, "/sms/get", mHttpHelper.getCode(phone),
                new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JLog.json(response);
                        loadingDialog.dismiss();
                        ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                        if (result.code != -1){
                            showToast(result.msg);
                        }else {
                            // The countdown starts only after the server accepts the request, so a
                            // rejected request leaves the button usable for an immediate retry.
                            new VerificationCountdown(mContext, btCode, mCountdown, R.color.login_bt_color)
                                    .execute(mCountdown);
                            showToast("验证码已发送");
                            mSmsInfo = JSON.parseObject(result.data, SmsCodeBean.class);
                            // Focus moves to the code field and the soft keyboard opens so the
                            // user can type the received code.
                            etVcode.requestFocus();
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

    private void submitForget(String phone, String pwd, String code, long exp, String sign){
        if (!NetworkUtil.isConnected(mContext)){
            showToast(R.string.not_connected_network);
            return;
        }
        loadingDialog.show();
        // The body is built from the phone, password, code, expiry and signature, in that order.
        String requestData = mHttpHelper.register(phone, pwd, code, exp, sign);
        HttpUtils.doPost(mContext, "/user/forget", requestData, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                JLog.json(response);
                ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                if (result.code != -1){
                    showToast(result.msg);
                }else {
                    LoginSuccessBean loginSuccessBean = JSON.parseObject(result.data, LoginSuccessBean.class);
                    // The token is cached under AppConstant.UserToken before the home screen is
                    // started, so it is already stored when that screen opens.
                    mCache.put(AppConstant.UserToken, loginSuccessBean.token);
                    JumpActivity(HomeActivity1.class);
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // reset succeeded.
                    setResult(RESULT_OK);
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
}
