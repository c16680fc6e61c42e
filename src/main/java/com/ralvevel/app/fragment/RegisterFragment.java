/*
 * Handles phone registration in two server round trips that share mSmsInfo. The code button checks
 * the phone and posts it to /sms/get. On response code -1, a VerificationCountdown starts on
 * btCode, the returned SmsCodeBean is kept in mSmsInfo, and focus moves to the code field. The
 * submit button does nothing useful until mSmsInfo is set. It then checks phone, code and password
 * and posts them, together with the stored exp and sign, to /user/register. Success caches the
 * token and phone, opens ConsummateActivity and finishes the host activity. Every click goes
 * through the single onClick switch.
 */
package com.ralvevel.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.activity.AgreementActivity;
import com.ralvevel.app.activity.ConsummateActivity;
import com.ralvevel.app.base.BaseFragemnt;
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
 * 注册的fragment
 */

public class RegisterFragment extends BaseFragemnt implements View.OnClickListener {

    /**
     * 手机号码输入框
     */
    private EditText etPhone = null;
    /**
     * 验证码输入框
     */
    private EditText etCode = null;
    /**
     * 密码输入框
     */
    private EditText etPwd = null;
    /**
     * 验证码按钮
     */
    private Button btCode = null;

    /**
     * 获取验证码后的倒计时，秒为单位
     */
    private int mCountdown = 60;


    /**
     * 获取验证码成功后返回的信息
     */
    private SmsCodeBean mSmsInfo = null;

    /**
     * 定义是否隐藏密码的标识
     * true :隐藏密码
     * false:显示密码
     */
    private boolean isHidePwd = true;


    /**
     * Inflates the layout and keeps references to the views used later. btCode is kept because the
     * countdown is given that button.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_layout,container,false);

        etPhone = (EditText)view.findViewById(R.id.et_phone);
        etCode = (EditText)view.findViewById(R.id.et_code);

        etPwd = (EditText)view.findViewById(R.id.et_pwd);

        btCode = (Button)view.findViewById(R.id.bt_code);

        // All four clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.bt_code).setOnClickListener(this);
        view.findViewById(R.id.bt_submit).setOnClickListener(this);
        view.findViewById(R.id.tv_agreement).setOnClickListener(this);
        view.findViewById(R.id.img_see_pwd).setOnClickListener(this);

        return view;
    }


    /**
     * 获取验证码
     * @param phone 手机号
     */
    private void getCode(String phone){
        // When there is no network, only a toast is shown and no code is requested.
        if (!NetworkUtil.isConnected(mContext)){
            showToast(R.string.not_connected_network);
        }else {
            loadingDialog.show();
            HttpUtils.doPost(mContext, "/sms/get", mHttpHelper.getCode(phone), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    // The raw response is logged through JLog.json before it is parsed.
                    JLog.json(response);
                    loadingDialog.dismiss();
                    ResultResponse resultResponse = JSON.parseObject(response,ResultResponse.class);
                    // Code -1 means success. Only then are the countdown started and mSmsInfo
                    // assigned. A failed request leaves any earlier mSmsInfo unchanged.
                    if (resultResponse.code == -1){
                        // mCountdown, which is 60, is passed both to the constructor and as the
                        // execute argument.
                        new VerificationCountdown(mContext,btCode,mCountdown, R.color.black).execute(mCountdown);//启动倒计时
                        showToast("验证码已发送");
                        //你可以拿着这个东西去注册了
                        mSmsInfo = JSON.parseObject(resultResponse.data,SmsCodeBean.class);


                        //更新光标位置
                        etCode.requestFocus();
                        // Runs after etCode has taken focus, so the inherited helper acts on the
                        // code field.
                        showSoftInputFromWindow();


                    }else{
                        //显示错误信息
                        showToast(resultResponse.msg);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    // The exception text is passed to AppConstant.HandlePostException; mSmsInfo is
                    // left untouched.
                    AppConstant.HandlePostException(mContext,e.toString());
                }
            });
        }
    }


    /**
     * 提交注册
     * @param phone 手机号码
     * @param pwd 密码
     * @param code 验证码
     * @param exp 过期时间
     * @param sign 验证码的签名
     */
    private void SubmitRegister(final String phone, String pwd, String code, long exp,String sign){
        if (!NetworkUtil.isConnected(mContext)){
            showToast(R.string.not_connected_network);
        }else {
            loadingDialog.show();
            // The request body combines the typed phone, password and code with the exp and sign
            // that the earlier /sms/get response supplied.
            String resultString = mHttpHelper.register(phone, pwd, code, exp, sign);
            HttpUtils.doPost(mContext, "/user/register", resultString, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    ResultResponse resultResponse = JSON.parseObject(response,ResultResponse.class);
                    // Code -1 means success. The returned data is parsed as LoginSuccessBean, the
                    // same shape the login response uses.
                    if (resultResponse.code == -1){
                        //注册成功，跳转完善信息页面
                        LoginSuccessBean loginSuccess = JSON.parseObject(resultResponse.data,LoginSuccessBean.class);
                        mCache.put(AppConstant.UserToken,loginSuccess.token);
                        mCache.put(AppConstant.LoginPhone,phone);

                        // The phone is sent to ConsummateActivity as the "phone" string extra.
                        Intent intent = new Intent(mContext, ConsummateActivity.class);//跳转完善信息页面
                        intent.putExtra("phone",phone);
                        startActivity(intent);

                        // The host activity is finished after the next screen has been started, so
                        // back does not return to registration.
                        getActivity().finish();

                    }else{
                        //显示错误信息
                        showToast(resultResponse.msg);
                    }


                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    AppConstant.HandlePostException(mContext,e.toString());
                }
            });
        }
    }






    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_agreement://用户注册协议
                JumpActivity(AgreementActivity.class);
                break;

            case R.id.bt_code://获取验证码
                // Requesting a code uses the same phone checks as submit: not empty, then
                // Utils.isMobile.
                String phone  = etPhone.getText().toString().trim();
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
            case R.id.bt_submit://提交注册
                // mSmsInfo is checked before any field is read, so without a successful code
                // request this toast appears whatever was typed.
                if(mSmsInfo==null){
                    showToast("请获取验证嘛");
                    return;
                }
                // Each input is trimmed, so text made only of spaces counts as empty.
                String phone1  = etPhone.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone1)){
                    showToast("请输入手机号");
                    return;
                }
                if (!Utils.isMobile(phone1)){
                    showToast("手机号格式有误");
                    return;
                }

                // Checks run as phone, format, code, then password, and the first failure stops
                // with a toast.
                if (TextUtils.isEmpty(code)){
                    showToast("请输入验证码");
                    return;
                }

                if (TextUtils.isEmpty(pwd)){
                    showToast("密码不能为空");
                    return;
                }


                // exp and sign come from the stored SmsCodeBean rather than from user input.
                SubmitRegister(phone1,pwd,code,mSmsInfo.exp,mSmsInfo.sign);

                break;






            case R.id.img_see_pwd:
                // isHidePwd holds the current state. When it is true the password is shown as
                // plain text; otherwise it is masked again.
                if (isHidePwd){
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }


                // Moves the cursor to the end after the switch, for example index 6 for "abc123".
                // An empty field is skipped.
                String pwds = etPwd.getText().toString();
                if (!TextUtils.isEmpty(pwds)){
                    etPwd.setSelection(pwds.length()); //设置光标的位置
                }

                // The flag is flipped only after the switch, so the next tap takes the other
                // branch.
                isHidePwd = !isHidePwd;
                break;
            default:
                break;
        }
    }
}
