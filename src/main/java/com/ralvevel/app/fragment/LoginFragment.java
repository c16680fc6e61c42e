/*
 * Runs the login screen. It fills the phone field from the cache entry that the last successful
 * login wrote, and it wires three click handlers: forgot password, show or hide password, and
 * login. The login handler checks the trimmed phone and password on the device, then calls login
 * to post them to /user/login. On response code -1, login stores the token and phone in mCache,
 * finishes the host activity and opens HomeActivity1. onActivityResult also finishes the host
 * activity whenever a started screen returns RESULT_OK.
 */
package com.ralvevel.app.fragment;

import android.app.Activity;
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
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.activity.ForgetActivity;
import com.ralvevel.app.activity.HomeActivity1;
import com.ralvevel.app.base.BaseFragemnt;
import com.ralvevel.app.bean.LoginSuccessBean;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.utils.Utils;
import com.ralvevel.library.utils.NetworkUtil;

import okhttp3.Call;

/**
 * 登录的fragment
 */

public class LoginFragment extends BaseFragemnt {

    /**
     * 手机号码输入框
     */
    private EditText etPhone = null;
    /**
     * 密码输入框
     */
    private EditText etPwd = null;

    /**
     * 定义是否隐藏密码的标识
     * true :隐藏密码
     * false:显示密码
     */
    private boolean isHidePwd = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the view is only returned here and the fragment's container
        // adds it.
        final View view = inflater.inflate(R.layout.fragment_login_layout,container,false);
        etPhone = (EditText)view.findViewById(R.id.et_phone);
        etPwd = (EditText)view.findViewById(R.id.et_pwd);



        //忘记密码
        view.findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password screen through the inherited JumpActivity helper,
                // passing the extra argument 3.
                LoginFragment.this.JumpActivity(ForgetActivity.class,3);
            }
        });



        //查看密码明文
        view.findViewById(R.id.img_see_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isHidePwd holds the current state. When it is true, the mask is replaced with
                // plain text; otherwise the password mask is put back.
                if (isHidePwd){
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }


                // After the transformation method changes, the selection is set to the text length
                // to keep the cursor at the end. For "abc123" it lands at index 6. An empty field
                // is skipped.
                String pwds = etPwd.getText().toString();
                if (!TextUtils.isEmpty(pwds)){
                    etPwd.setSelection(pwds.length()); //设置光标的位置
                }

                // The flag is flipped only after the switch, so the next tap takes the other
                // branch.
                isHidePwd = !isHidePwd;
            }
        });

        //登录
        view.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty below.
                String phone = etPhone.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();

                // The checks run in order: empty phone, phone format through Utils.isMobile, then
                // empty password. The first failure shows a toast and stops before any request.
                if (TextUtils.isEmpty(phone)){
                    showToast("请输入手机号");
                    return;
                }
                if (!Utils.isMobile(phone)){
                    showToast("手机号格式有误");
                    return;
                }
                if (TextUtils.isEmpty(pwd)){
                    showToast("密码不能为空");
                    return;
                }



                login(phone,pwd);//登录
            }
        });






        //从内存中获取登录成功后的手机号
        String phone =mCache.getAsString(AppConstant.LoginPhone);//从内存中获取登录成功后的手机号
        // A phone number from an earlier successful login is filled in, and focus moves to the
        // password field so only the password is left to type.
        if(!TextUtils.isEmpty(phone)){
            etPhone.setText(phone);
            etPwd.requestFocus();
        }



        return view;
    }


    /**
     * 登录
     */
    private void login(final String phone,String pwd) {
        // When there is no network, only a toast is shown; neither the dialog nor a request is
        // started.
        if (!NetworkUtil.isConnected(mContext)){
            showToast(R.string.not_connected_network);
        }else {
            // The loading dialog opens before the post, and each callback dismisses it first.
            loadingDialog.show();
            HttpUtils.doPost(mContext, "/user/login", mHttpHelper.login(phone,pwd), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    ResultResponse resultResponse = JSON.parseObject(response,ResultResponse.class);
                    // The server marks success with code -1. Any other code shows the server's
                    // msg.
                    if (resultResponse.code == -1){
                        //登录成功

                        LoginSuccessBean loginSuccess = JSON.parseObject(resultResponse.data,LoginSuccessBean.class);
                        // The token and the phone are cached here. onCreateView reads this phone
                        // back the next time the screen opens.
                        mCache.put(AppConstant.UserToken,loginSuccess.token);
                        mCache.put(AppConstant.LoginPhone,phone);

                        // The host activity is finished before HomeActivity1 is started, so
                        // pressing back from home does not return to login.
                        getActivity().finish();

                        LoginFragment.this.JumpActivity(HomeActivity1.class);
                    }else{
                        //显示错误信息
                        showToast(resultResponse.msg);
                    }

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    // The exception text is passed to AppConstant.HandlePostException for
                    // reporting.
                    AppConstant.HandlePostException(mContext,e.toString());
                }
            });
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returned RESULT_OK finishes the host activity.
        if (resultCode == Activity.RESULT_OK){

            getActivity().finish();

        }
    }
}
