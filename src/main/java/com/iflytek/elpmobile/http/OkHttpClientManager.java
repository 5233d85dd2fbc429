package com.iflytek.elpmobile.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于 okhttp 的异步请求: GET、表单POST、文件上传与文件下载, 结果在主线程回调
 */
public class OkHttpClientManager {

    /**
     * Created lazily by getInstance, so one OkHttpClient is shared by all requests.
     */
    private static OkHttpClientManager sInstance;

    private final OkHttpClient mOkHttpClient;
    /**
     * Every callback is posted through this handler, so callers always run on the main thread.
     */
    private final Handler mDelivery;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpClientManager();
        }
        return sInstance;
    }

    /**
     * 请求结果回调
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * 下载回调, onResponse 收到的是保存的文件路径
     */
    public static abstract class DownloadCallback<T> extends ResultCallback<T> {
        /**
         * Polled once per read buffer; returning true ends the download through onError.
         */
        public abstract boolean isCancel();

        /**
         * process 为下载进度百分比
         */
        public abstract void onProcess(Request request, int process);
    }

    /**
     * 文本参数
     */
    public static class HttpParam {
        String key;
        String value;

        public HttpParam() {
        }

        public HttpParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * A null map gives an empty array, not null. Order follows the map's iteration order.
     */
    public static HttpParam[] map2Params(Map<String, String> params) {
        if (params == null) {
            return new HttpParam[0];
        }
        HttpParam[] res = new HttpParam[params.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            res[i++] = new HttpParam(entry.getKey(), entry.getValue());
        }
        return res;
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).build();
        getInstance().deliverResult(callback, request);
    }

    public static void postAsyn(String url, ResultCallback<String> callback, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // params must not be null. Null values are sent as empty strings.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        getInstance().deliverResult(callback, request);
    }

    /**
     * 文件与文本参数一起以 multipart 表单上传, 每个文件作为名为 file 的表单项
     */
    public static void postAsyn(String url, ResultCallback<String> callback,
                                RequestParams.FileWrapper[] files, HttpParam... params) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // params may be an empty varargs array, but files must not be null.
        for (HttpParam param : params) {
            builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
        }
        for (RequestParams.FileWrapper wrapper : files) {
            // Checked before the request is built, so a missing file throws to the caller and no
            // callback fires.
            if (!wrapper.file.exists()) {
                throw new IOException("file not found: " + wrapper.file);
            }
            String name = wrapper.customFileName != null ? wrapper.customFileName : wrapper.file.getName();
            String type = wrapper.contentType != null ? wrapper.contentType : "application/octet-stream";
            // Every file uses the part name "file"; files are told apart only by file name.
            builder.addFormDataPart("file", name, RequestBody.create(MediaType.parse(type), wrapper.file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        getInstance().deliverResult(callback, request);
    }

    /**
     * 下载文件到 destPath, 过程中回调进度, 回调取消时停止
     */
    public static <T> void downloadAsyn(String url, final String destPath, final DownloadCallback<T> callback) {
        final OkHttpClientManager manager = getInstance();
        final Request request = new Request.Builder().url(url).build();
        // Runs on an okhttp worker thread; only the callbacks are moved to the main thread.
        manager.mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // A non-2xx status reports onError before any file is created.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // This is -1 when the length is unknown; the download still completes but no
                    // progress is reported.
                    long total = response.body().contentLength();
                    File file = new File(destPath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[16 * 1024];
                    long current = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        // Checked after each read, so the chunk just read is dropped and the
                        // partial file stays on disk.
                        if (callback.isCancel()) {
                            throw new IOException("download canceled");
                        }
                        fos.write(buf, 0, len);
                        current += len;
                        if (total > 0) {
                            // current is a long, so the product cannot overflow; 3 MB of 12 MB
                            // gives 25.
                            final int percent = (int) (current * 100 / total);
                            // Posts only when the whole percent changes.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                manager.mDelivery.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProcess(request, percent);
                                    }
                                });
                            }
                        }
                    }
                    fos.flush();
                    // Success delivers the absolute path, cast to T, so T is expected to be
                    // String.
                    manager.sendSuccessCallback(file.getAbsolutePath(), callback);
                } catch (IOException e) {
                    manager.sendFailedCallback(request, e, callback);
                } finally {
                    closeQuietly(is);
                    closeQuietly(fos);
                    // Closed on every path so the connection is released.
                    response.close();
                }
            }
        });
    }

    private void deliverResult(final ResultCallback<String> callback, final Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so a failure message can include
                    // it, e.g. "HTTP 500: <body>".
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        sendSuccessCallback(body, callback);
                    } else {
                        sendFailedCallback(request, new IOException("HTTP " + response.code() + ": " + body), callback);
                    }
                } catch (IOException e) {
                    sendFailedCallback(request, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendFailedCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; the result is dropped.
                if (callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void sendSuccessCallback(final Object result, final ResultCallback<T> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Unchecked cast: a callback whose T does not match the result type fails with
                    // ClassCastException on the main thread.
                    callback.onResponse((T) result);
                }
            }
        });
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
