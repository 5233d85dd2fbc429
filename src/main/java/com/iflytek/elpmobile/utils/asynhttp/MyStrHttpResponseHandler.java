/*
 * String variant of the JSON pipeline: the body arrives as text and goes to an IStringParser, such
 * as HttpDataHelper, which stores it. The HttpHandler is then told which URL finished. Failures
 * report the content with code 500.
 */
package com.iflytek.elpmobile.utils.asynhttp;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.iflytek.elpmobile.http.JsonAsyncHttpRespone;
import com.iflytek.elpmobile.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class MyStrHttpResponseHandler extends JsonAsyncHttpRespone {
    private static final String TAG = "MyJsonHttpResponseHandler";

    public static interface IStringParser {
        public void onParse(MyStrHttpResponseHandler handler, String data);
    }

    private WeakReference<HttpHandler> mHttpHandler = null;
    private String mUrl = "";
    private IStringParser mStrParser = null;

    private JsonHttpResponseHandler mResponseHandler = null;

    public MyStrHttpResponseHandler(String url, HttpHandler h) {
        super();
        mResponseHandler = new JsonHttpResponseHandler(this);
        mUrl = url;
        mHttpHandler = new WeakReference<HttpHandler>(h);
    }

    @Override
    public boolean isJson() {
        return false;
    }

    @Override
    public AsyncHttpResponseHandler getHttpResponseHandler() {
        return mResponseHandler;
    }

    public void setParser(IStringParser p) {
        mStrParser = p;
    }

    public String getUrl() {
        return mUrl;
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        // The text is handed to the parser first, so HttpDataHelper.getData returns it by the time
        // the success message is handled.
        if (mStrParser != null) {
            mStrParser.onParse(this, response);
        }

        super.onSuccess(statusCode, headers, response);
        // If the handler has been collected, the request ends without any callback.
        if (mHttpHandler.get() != null) {
            mHttpHandler.get().onSuccess(mUrl);
        }
    }

    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);

        if (mHttpHandler.get() != null) {
            // The code is always 500 and the content string becomes the error message.
            mHttpHandler.get().onFailure(mUrl, 500, content);
        }
    }

}
