/*
 * Base for the app's screens: onCreate builds the helpers subclasses rely on (OSS upload client,
 * image compressor, toast helper, cache, loading dialog, HTTP helper), so subclasses must call
 * super.onCreate before using them. The title-bar helpers look up fixed view ids and do nothing
 * when the layout lacks them. Picking pictures takes two steps: choosePicture stores a listener
 * and launches the selector under REQUEST_IMAGE, and onActivityResult hands the chosen paths to
 * that listener. uploadPic starts asynchronous OSS puts and keeps each task in asyncList, so
 * onDestroy can cancel them along with tagged OkHttp calls.
 */
package com.ralvevel.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralvevel.app.R;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.app.http.HttpHelper;
import com.ralvevel.app.utils.IUploadPicSuccess;
import com.ralvevel.app.widget.LoadingDialog;
import com.ralvevel.library.choosephoto.MultiImageSelector;
import com.ralvevel.library.choosephoto.compresshelper.CompressHelper;
import com.ralvevel.library.choosephoto.utils.IChoosePicListener;
import com.ralvevel.library.jlog.JLog;
import com.ralvevel.library.permission.IPermissionListener;
import com.ralvevel.library.permission.LPermissionUtils;
import com.ralvevel.library.utils.ACache;
import com.ralvevel.library.utils.DateUtil;
import com.ralvevel.library.utils.Toastor;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set by each choosePicture call, so only the listener from the latest call receives a result.
     */
    private IChoosePicListener picListener;

    public Context mContext;

    public LoadingDialog loadingDialog;

    public ACache mCache;

    /**
     * Empty until onCreate fills it with the runtime subclass's fully qualified name.
     */
    public String TAG = "";

    /**
     * Shared by choosePicture and onActivityResult; a subclass that starts its own activity for
     * result with code 4 will have that result read as an image selection.
     */
    private static final int REQUEST_IMAGE = 4;

    private Toastor mToastor = null;

    public HttpHelper mHttpHelper = null;

    private OSSCredentialProvider credentialProvider=null;

    private OSS mOss=null;

    /**
     * Every task started by uploadPic is appended here and cancelled in onDestroy, whether it has
     * finished or not.
     */
    private List<OSSAsyncTask> asyncList=null;

    public CompressHelper mCompressHelper=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        credentialProvider = new OSSPlainTextAKSKCredentialProvider(AppConstant.ossAccessKeyId,AppConstant.ossAccessKeySecret);
        mOss = new OSSClient(this, AppConstant.ossEndpoint, credentialProvider);
        // Must exist before any uploadPic call, and onDestroy iterates it.
        asyncList=new ArrayList<>();
        mCompressHelper=CompressHelper.getDefault(this);

        TAG = getClass().getName();
        mContext = this;
        mToastor = new Toastor(mContext);
        mCache = ACache.get(mContext);
        loadingDialog = new LoadingDialog(mContext);
        mHttpHelper = HttpHelper.getInstance();
    }

    /**
     * True only when the cache for the given context holds a non-empty string under
     * AppConstant.UserToken; a null context or a missing or empty token gives false. It reads that
     * context's cache rather than mCache.
     */
    public boolean isLoginToken(Context context){
        if (context!=null)
        {
            String token=ACache.get(context).getAsString(AppConstant.UserToken);
            if (!TextUtils.isEmpty(token))
                return true;
        }
        return false;
    }

    /**
     * Call after setContentView; before that, or in layouts without img_default_back, findViewById
     * returns null and nothing happens.
     */
    public void backActivity() {
        View btnBack = findViewById(R.id.img_default_back);
        if (btnBack != null) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTitleName(int strId) {
        TextView tv_title = (TextView) findViewById(R.id.tv_default_title);
        if (tv_title != null)
            tv_title.setText(strId);
    }

    public void setTitleName(String s) {
        TextView tv_title = (TextView) findViewById(R.id.tv_default_title);
        if (tv_title != null)
            tv_title.setText(s);
    }

    /**
     * 设置标题菜单
     */
    public void setTitleMenu(String s) {
        // Sets the text of the tv_default_menu view, not the title; does nothing when the layout
        // lacks it.
        TextView tv_title = (TextView) findViewById(R.id.tv_default_menu);
        if (tv_title != null)
            tv_title.setText(s);
    }

    /**
     * The null check covers calls made before onCreate has created mToastor.
     */
    public void showToast(int strId) {
        if (mToastor != null)
            mToastor.showSingletonToast(strId);
    }

    /**
     * Empty or null strings are skipped, so a blank message shows no toast.
     */
    public void showToast(String str) {
        if (mToastor != null && !TextUtils.isEmpty(str))
            mToastor.showSingletonToast(str);
    }

    public void JumpActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void JumpActivity(Class cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending OkHttp calls tagged with this activity so their responses are not
        // delivered after it is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        // Uploads still running are cancelled for the same reason.
        for (OSSAsyncTask task : asyncList) {
            task.cancel();
        }
    }


    /**
     * 隐藏键盘
     */
    public void hideSoftInputFromWindow() {
        // peekDecorView returns null while the window has no decor yet; in that case there is no
        // token to hide against.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInputFromWindow() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state, so if the keyboard is already visible this
            // call hides it.
            inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 权限授予结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results are forwarded; LPermissionUtils matches them to
        // the listener given in doPermissions.
        LPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * 权限请求
     */
    public void doPermissions(int requestCode, String[] permission, IPermissionListener listener) {
        LPermissionUtils.getInstance().requestPermissions(this, requestCode, permission, listener);
    }

    /**
     * count caps how many images may be picked; the selector's result comes back through
     * onActivityResult with REQUEST_IMAGE.
     */
    public void choosePicture(int count, IChoosePicListener listener) {
        picListener = listener;
        MultiImageSelector.create()
                .showCamera(true)
                .count(count)
                .single()
                .start(this, REQUEST_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks or other result codes skip this block entirely, so no toast appears for
        // them.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The key must match the one the selector writes its path list under.
            ArrayList<String> tempImg = data.getStringArrayListExtra("select_result");
            // When no listener is set or the list is missing, a toast reports that no image was
            // chosen.
            if (picListener != null && tempImg != null) {
                picListener.onSucceed(tempImg);
            } else {
                showToast("未选择图片");
            }
        }
        // Always called, so results for other request codes still reach the framework's own
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片至阿里云OSS存储
     * path 图片路径
     */
    public void uploadPic(String path, final IUploadPicSuccess listener) {
        // The object key comes from DateUtil.getUploadfileName(path), and the local file at path
        // is the upload body.
        PutObjectRequest put = new PutObjectRequest(AppConstant.ossBucketName, DateUtil.getUploadfileName(path), path);
        OSSAsyncTask<PutObjectResult> task = mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (listener!=null){
                    // The URL handed back is AppConstant.ossUrl with the request's object key
                    // appended.
                    listener.onSucceedUriStr(AppConstant.ossUrl+request.getObjectKey());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // The listener is told first; each exception is checked separately because either
                // one may be null.
                if (listener!=null){
                    listener.onFailure();
                }
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    JLog.e("ErrorCode", clientExcepion.toString());
                }
                if (serviceException != null) {
                    // 服务异常
                    JLog.e("ErrorCode", serviceException.getErrorCode());
                    JLog.e("RequestId", serviceException.getRequestId());
                    JLog.e("HostId", serviceException.getHostId());
                    JLog.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
        // Kept so onDestroy can cancel the upload if the activity is destroyed.
        asyncList.add(task);
    }
}
