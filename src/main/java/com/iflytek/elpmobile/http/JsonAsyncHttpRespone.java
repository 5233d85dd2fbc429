package com.iflytek.elpmobile.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文本/JSON请求的结果接收者; JsonHttpResponseHandler 把响应解析后回调这里
 */
public abstract class JsonAsyncHttpRespone {

    /**
     * 为 true 时响应体按JSON解析, 否则按文本交给 onSuccess(int, Header[], String)
     */
    public boolean isJson() {
        // Default is true. Override it to return false to receive the body as text.
        return true;
    }

    /**
     * 实际交给 AsyncHttpClient 的响应处理器
     */
    public abstract AsyncHttpResponseHandler getHttpResponseHandler();

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
    }

    /**
     * Used when a failed response's body is a JSON object. Other failures go to the String
     * overload.
     */
    public void onFailure(Throwable throwable, JSONObject errorResponse) {
    }

    public void onFailure(Throwable throwable, JSONArray errorResponse) {
    }

    /**
     * Also receives success bodies that are not a JSON object or array, and JSON parse errors.
     */
    public void onFailure(Throwable error, String content) {
    }
}
