/*
 * Edits the signed-in user's profile: the avatar, name and phone passed as extras are shown,
 * together with the installed version name. Tapping the header asks for camera and storage
 * permissions, picks one image and crops it to a 300x300 JPEG in the app cache. onActivityResult
 * then compresses and uploads it, and the returned address is kept in headUrl and shown through
 * the handler. The save menu posts headUrl and the edited name and returns exit true; the switch
 * button clears the stored token, returns exit false and opens the login screen.
 */
package com.ralvevel.app.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralvevel.app.R;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.bean.ResultResponse;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpUtils;
import com.ralvevel.app.utils.IUploadPicSuccess;
import com.ralvevel.library.choosephoto.utils.FileUtils;
import com.ralvevel.library.choosephoto.utils.IChoosePicListener;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.utils.NetworkUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgHeader;
    private EditText tvName;
    private TextView tvPhone;
    private TextView tvVersion;

    /**
     * Camera plus read and write storage are requested as one set before the picker opens; a
     * refusal only shows a hint toast.
     */
    private final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by cropImage to the cache file uri that the cropper writes to, and read back in
     * onActivityResult; it is null until a crop has been started.
     */
    private Uri mUri = null;
    private final int PHOTO_REQUEST_CUT = 3;//剪切图片



    /**
     * Address returned by the last successful avatar upload on this screen. It stays null when no
     * upload succeeded, and save sends it as it is.
     */
    private String headUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        setTitleName("设置");
        setTitleMenu("保存");
        backActivity();

        this.imgHeader = (ImageView) findViewById(R.id.img_header);
        this.tvName = (EditText) findViewById(R.id.tv_name);
        this.tvPhone = (TextView) findViewById(R.id.tv_phone);
        this.tvVersion = (TextView) findViewById(R.id.tv_version);

        Bundle extras = getIntent().getExtras();
        // Without extras the screen closes before any click listener is attached.
        if (extras == null) {
            showToast("参数有误");
            finish();
        } else {
            String avatar = extras.getString("avatar");
            String name = extras.getString("name");
            String phone = extras.getString("phone");
            this.tvName.setText(TextUtils.isEmpty(name) ? "" : name);
            this.tvPhone.setText(TextUtils.isEmpty(phone) ? "" : phone);
            this.tvVersion.setText(getString(R.string.app_version, getVersion()));
            AppConstant.showCircleImage(mContext, avatar, imgHeader);
            findViewById(R.id.ll_header).setOnClickListener(this);
            findViewById(R.id.bt_switch).setOnClickListener(this);
            findViewById(R.id.tv_default_menu).setOnClickListener(this);
        }
    }

    /**
     * Falls back to "1.0.0" when the package lookup throws.
     */
    public String getVersion() {
        String versionName = "1.0.0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_header:
                doPermissions(1, PERMISSIONS, new IPermissionListener() {
                    @Override
                    public void onSucceed(int requestCode) {
                        choosePicture(1, new IChoosePicListener() {
                            @Override
                            public void onSucceed(ArrayList<String> imagePaths) {
                                // Only the first chosen path is used, and a null or empty list
                                // does nothing.
                                if (imagePaths != null && imagePaths.size() >= 1) {
                                    String path = imagePaths.get(0);
                                    Uri uri = FileUtils.getImageContentUri(mContext, new File(path));
                                    // isBitmap is false so the crop is written to the file uri
                                    // kept in mUri, which onActivityResult reads. 300 gives a
                                    // 300x300 square.
                                    cropImage(uri, 300, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int requestCode) {
                        showToast(R.string.permissions_open_camera_hint);
                    }
                });
                break;
            case R.id.tv_default_menu:
                // The name is trimmed before sending, and the avatar sent is whatever headUrl
                // holds at the moment save is tapped.
                String name = tvName.getText().toString().trim();
                submitConsummate(headUrl, name);
                break;
            case R.id.bt_switch:
                //退出登录
                mCache.put(AppConstant.UserToken, "");
                Intent intent = new Intent();
                intent.putExtra("exit", false);
                setResult(RESULT_OK, intent);
                JumpActivity(LoginActivity.class);
                finish();
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImage(Uri uri, int outputSize, boolean isBitmap) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source is a content uri, so from API 24 the cropper is given read access to it.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY是剪裁图片的宽高
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSize);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        if (isBitmap) {
            intent.putExtra("return-data", true);
        } else {
            // The crop goes to this app's own cache file, so the picked photo is left as it was;
            // the clip data carries the write grant for it.
            mUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    new File(getExternalCacheDir(), "avatar_crop.jpg"));
            intent.setClipData(ClipData.newRawUri("output", mUri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("output", mUri);
        }
        // The cropped result comes back to onActivityResult under PHOTO_REQUEST_CUT.
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop returns a non-OK code, so nothing is saved or uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_CUT:
                    /**压缩图片*/
                    String path = FileUtils.saveBitmapToSD(mContext, mUri);
                    File cutFile = new File(path);
                    if (cutFile.exists()) {
                        File newFile = mCompressHelper.compressToFile(new File(path));
                        uploadAvatar(newFile.getPath());
                        FileUtils.deleteTempFile(path);
                    } else {
                        showToast("保存文件出错");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 图片异步上传
     */
    public void uploadAvatar(final String path) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.not_connected_network);
        } else {
            loadingDialog.show();
            if (!TextUtils.isEmpty(path)) {
                uploadPic(path, new IUploadPicSuccess() {
                    @Override
                    public void onSucceedUriStr(String imgUris) {
                        loadingDialog.dismiss();
                        FileUtils.deleteTempFile(path);
                        headUrl = imgUris;
                        // The redisplay goes through the handler so that it runs on the activity's
                        // thread; the handler does not look at the message's what value.
                        handler.sendEmptyMessage(18);
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        FileUtils.deleteTempFile(path);
                        showToast(R.string.imge_upload_failure);
                    }
                });
            }
        }
    }

    /**
     * Built without an explicit Looper while the activity is constructed, so it binds to that
     * thread's looper. Each message, whatever it holds, reloads the avatar from headUrl.
     */
    Handler  handler= new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppConstant.showCircleImage(mContext, headUrl, imgHeader);
            return false;
        }
    });

    private void submitConsummate(String avatar, String name) {
        if (!NetworkUtil.isConnected(this)) {
            showToast(R.string.not_connected_network);
        } else {
            loadingDialog.show();
            HttpUtils.doPost(this, "/user/a/modify", mHttpHelper.consummate(avatar, name), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    loadingDialog.dismiss();
                    ResultResponse result = JSON.parseObject(response, ResultResponse.class);
                    // Any code other than -1 shows the server message and keeps the screen open;
                    // -1 returns RESULT_OK with exit true and closes it.
                    if (result.code != -1) {
                        showToast(result.msg);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("exit", true);
                        setResult(RESULT_OK, intent);
                        showToast("保存成功");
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


}
