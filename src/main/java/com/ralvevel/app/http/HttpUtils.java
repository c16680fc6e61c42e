/*
 * Sends a JSON POST to the backend path with the cached token as the "token" header, then delivers
 * the result on the main thread. Each request is tagged with the calling context. A call cancelled
 * under that tag reaches neither callback method, whether the cancel comes before or after the
 * reply. Only HTTP 200 reaches onResponse; any other status, and any I/O failure, goes to onError.
 */
package com.ralvevel.app.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvevel.app.global.AppConstant;
import com.ralvevel.library.utils.ACache;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the backend with the cached token. Calls are tagged with the context, so
 * BaseActivity.onDestroy cancels them; callbacks run on the main thread.
 */
public class HttpUtils {

    /**
     * id is always 0 for calls made through this class.
     */
    public interface IStringCallback {
        void onResponse(String response, int id);

        void onError(Call call, Exception e, int id);
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Calls that need no arguments post an empty JSON object.
     */
    public static void doPost(Context context, String path, IStringCallback callback) {
        doPost(context, path, "{}", callback);
    }

    public static void doPost(Context context, String path, String body, final IStringCallback callback) {
        // A missing token is sent as an empty header value, because OkHttp does not accept a null
        // header value.
        String token = ACache.get(context).getAsString(AppConstant.UserToken);
        Request request = new Request.Builder()
                .url(AppConstant.SERVER_URL + path)
                .tag(context)
                .header("token", token == null ? "" : token)
                .post(RequestBody.create(JSON_TYPE, body))
                .build();
        final Handler handler = new Handler(Looper.getMainLooper());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // a cancelled call belongs to a closed screen
                if (call.isCanceled()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read on the network thread, since reading it on the main thread is
                // not allowed.
                final String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the call can be cancelled
                        // after the reply arrived but before this runnable runs.
                        if (call.isCanceled()) return;
                        if (code == 200) {
                            callback.onResponse(result, 0);
                        } else {
                            // A status such as 404 becomes onError with the message "HTTP 404".
                            callback.onError(call, new IOException("HTTP " + code), 0);
                        }
                    }
                });
            }
        });
    }
}
