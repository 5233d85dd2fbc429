/*
 * JSON response adapter. It builds a JsonHttpResponseHandler pointing back at itself and gives the
 * parsed object or array to an IJsonParser. It then tells the HttpHandler which URL finished. The
 * parser runs before HttpHandler.onSuccess posts its message, so parsed data is in place when the
 * callback runs on the handler's thread. Each failure overload logs a message and reports it with
 * code 500, using the error body or content text.
 */
package com.iflytek.elpmobile.utils.asynhttp;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.iflytek.elpmobile.http.JsonAsyncHttpRespone;
import com.iflytek.elpmobile.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonHttpResponseHandler extends JsonAsyncHttpRespone {
    private static final String TAG = "MyJsonHttpResponseHandler";

    public static interface IJsonParser {
        public void onParseObject(JsonAsyncHttpRespone httpResponse,
                                  JSONObject data);

        public void onParseArray(JsonAsyncHttpRespone httpResponse,
                                 JSONArray data);
    }

    /**
     * Weak reference: if the handler has been collected, completion is silently not reported.
     */
    private WeakReference<HttpHandler> mHttpHandler = null;
    private String mUrl = "";
    private IJsonParser mParser = null;

    private JsonHttpResponseHandler mResponseHandler = null;

    public MyJsonHttpResponseHandler(String url, HttpHandler h) {
        super();
        mResponseHandler = new JsonHttpResponseHandler(this);
        mUrl = url;
        mHttpHandler = new WeakReference<HttpHandler>(h);
    }

    @Override
    public AsyncHttpResponseHandler getHttpResponseHandler() {
        return mResponseHandler;
    }

    public void setParser(IJsonParser p) {
        mParser = p;
    }

    public String getUrl(){
        return mUrl;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        // Parsing comes first so the consumer can read the data once the success message is
        // handled.
        if (mParser != null) {
            mParser.onParseObject(this, response);
        }

        super.onSuccess(statusCode, headers, response);
        // This posts a message rather than calling back directly, so the IAsyncCallback runs on
        // the handler's looper.
        if (mHttpHandler.get() != null) {
            mHttpHandler.get().onSuccess(mUrl);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {
        if (mParser != null) {
            mParser.onParseArray(this, response);
        }

        super.onSuccess(statusCode, headers, response);
        if (mHttpHandler.get() != null) {
            mHttpHandler.get().onSuccess(mUrl);
        }
    }


    @Override
    public void onFailure(Throwable throwable, JSONObject errorResponse) {
        // Falls back to "onFailure" when there is no error body, so a message is always reported.
        String lastError = "onFailure";
        if(errorResponse!=null) {
            lastError = errorResponse.toString();
        }
        Log.v(TAG, lastError);

        super.onFailure(throwable, errorResponse);
        if (mHttpHandler.get() != null) {
            // The real status is not passed on; failures always report 500.
            mHttpHandler.get().onFailure(mUrl, 500, lastError);
        }
    }

    public void onFailure(Throwable throwable, JSONArray errorResponse) {
        Log.v(TAG, errorResponse.toString());

        super.onFailure(throwable, errorResponse);
        if (mHttpHandler.get() != null) {
            // The array's JSON text becomes the error message.
            mHttpHandler.get().onFailure(mUrl, 500, errorResponse.toString());
        }
    }

    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);

        if (mHttpHandler.get() != null) {
            // The raw content string is passed on as the error message.
            mHttpHandler.get().onFailure(mUrl, 500, content);
        }
    }
}
