/*
 * Holds the app-wide cache keys, backend and OSS settings and a few shared helpers.
 * getDefaultOption builds a fresh location option: high accuracy, with the address included, every
 * 2 s. HandlePostException logs the error and shows the same generic failure toast whatever the
 * cause. showCircleImage fetches an image on OkHttp's background thread, decodes it there and
 * posts the round drawable to the main thread.
 */
package com.ralvevel.app.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClientOption;
import com.ralvevel.app.R;
import com.ralvevel.library.jlog.JLog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App-wide settings: cache keys, the backend and OSS addresses (on this machine the stand-ins in
 * stubs/server), the location option, and small helpers shared by the screens.
 */
public class AppConstant {

    /** ACache keys */
    public static final String UserToken = "user_token";
    /**
     * Cache key under which the last login phone number is stored.
     */
    public static final String LoginPhone = "login_phone";

    /** backend address; every HttpUtils path is appended to it */
    public static final String SERVER_URL = "http://127.0.0.1:18090";

    /** Aliyun OSS settings; an uploaded object is served at ossUrl + its key */
    public static final String ossAccessKeyId = "local-access-key";
    public static final String ossAccessKeySecret = "local-access-secret";
    public static final String ossEndpoint = "http://127.0.0.1:18091";
    public static final String ossBucketName = "parking";
    /**
     * Joins the endpoint, "/", the bucket and "/", so appending an object key gives the object's
     * address.
     */
    public static final String ossUrl = ossEndpoint + "/" + ossBucketName + "/";

    /**
     * 默认的定位参数
     */
    public static AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // The interval is in milliseconds, so a fix arrives about every two seconds.
        option.setInterval(2000);
        return option;
    }

    /**
     * 请求失败的提示
     */
    public static void HandlePostException(Context context, String error) {
        JLog.e("HttpError", error);
        // The toast text does not depend on error, which only goes to the log.
        Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the image at url and shows it round; an empty url shows the placeholder.
     */
    public static void showCircleImage(final Context context, final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.ic_launcher);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // The request is tagged with the context, the same tag HttpUtils uses, so cancelling by
        // that tag also drops this download.
        Request request = new Request.Builder().url(url).tag(context).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the view keeps whatever it showed before.
                JLog.e("showCircleImage", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Decoding happens on OkHttp's worker thread; only setting the drawable is posted
                // to the main looper. A body that doesn't decode gives null, and the view is left
                // unchanged.
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                if (bitmap == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        });
    }
}
