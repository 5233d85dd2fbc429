package com.iflytek.loggerstatic.api.asyncupload.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 日志上传用的 okhttp 客户端: 异步请求的结果在主线程回调, 可按标记取消
 */
public class OkHttpClientManager {

    private static OkHttpClientManager sInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final Gson mGson;

    private OkHttpClientManager() {
        // These are okhttp 2 setters on the shared client, so the timeouts apply to every request,
        // including synchronous ones.
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        // Results are always posted to the main thread, whatever thread started the request.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpClientManager();
        }
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * 取消带此标记的所有请求
     */
    public void cancelTag(Object tag) {
        // Matches the tag set on the Request.
        mOkHttpClient.cancel(tag);
    }

    /**
     * 同步执行, 返回响应体文本; 非2xx时抛出 IOException
     */
    public String execute(Request request) throws IOException {
        // Blocks the calling thread. The body is read in full before the status check, so the
        // error text includes it.
        Response response = mOkHttpClient.newCall(request).execute();
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + ": " + body);
        }
        return body;
    }

    /**
     * 异步执行, 结果按回调的类型解析后在主线程交付
     */
    public void execute(final Request request, final ResultCallback<?> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                // okhttp's failed request is passed on here, while the other paths pass the
                // original request.
                sendFailCallback(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        sendFailCallback(request, new IOException("HTTP " + response.code() + ": " + body), callback);
                        return;
                    }
                    // With a null callback the request still runs and its result is discarded. A
                    // String type gets the raw body; any other type is parsed by Gson.
                    if (callback == null || callback.mType == String.class) {
                        sendSuccessCallback(body, callback);
                    } else {
                        sendSuccessCallback(mGson.fromJson(body, callback.mType), callback);
                    }
                } catch (Exception e) {
                    // Read and parse errors reach onError. Exceptions thrown by the callback
                    // itself happen later on the main thread and are not caught here.
                    sendFailCallback(request, e, callback);
                }
            }
        });
    }

    private void sendFailCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
        if (callback == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * Raw type so that the parsed Object can be passed as T; a mismatch shows up only as a
     * ClassCastException inside the callback.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void sendSuccessCallback(final Object object, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
            }
        });
    }
}
