package com.iflytek.elpmobile.http;

/**
 * 异步HTTP客户端, 由 android-async-http 完成请求, 结果交给 JsonAsyncHttpRespone 的处理器
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    public AsyncHttpClient() {
        super();
    }

    /**
     * Delegates to the library using the handler the response object supplies.
     */
    public void get(String url, RequestParams params, JsonAsyncHttpRespone response) {
        get(url, params, response.getHttpResponseHandler());
    }

    public void post(String url, RequestParams params, JsonAsyncHttpRespone response) {
        post(url, params, response.getHttpResponseHandler());
    }
}
