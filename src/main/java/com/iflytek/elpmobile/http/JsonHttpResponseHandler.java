package com.iflytek.elpmobile.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cz.msebera.android.httpclient.Header;

/**
 * 把 android-async-http 的响应转成文本或JSON, 回调给 JsonAsyncHttpRespone
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    private JsonAsyncHttpRespone mRespone;

    public JsonHttpResponseHandler(JsonAsyncHttpRespone respone) {
        super();
        mRespone = respone;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decoded with the handler's charset before the JSON check.
        String body = toText(responseBody);
        // Copied into org.apache.http headers because the receiver's callbacks take that type,
        // while the library passes its own Header type.
        org.apache.http.Header[] h = toHeaders(headers);
        if (!mRespone.isJson()) {
            mRespone.onSuccess(statusCode, h, body);
            return;
        }
        try {
            Object json = parse(body);
            if (json instanceof JSONObject) {
                mRespone.onSuccess(statusCode, h, (JSONObject) json);
            } else if (json instanceof JSONArray) {
                mRespone.onSuccess(statusCode, h, (JSONArray) json);
            } else {
                // Plain text or a null body lands here as a failure even though the HTTP status
                // was a success.
                mRespone.onFailure(new JSONException("Unexpected response type"), body);
            }
        } catch (JSONException e) {
            mRespone.onFailure(e, body);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String body = toText(responseBody);
        if (mRespone.isJson()) {
            try {
                // A failed response whose body is JSON goes to the matching typed onFailure.
                Object json = parse(body);
                if (json instanceof JSONObject) {
                    mRespone.onFailure(error, (JSONObject) json);
                    return;
                } else if (json instanceof JSONArray) {
                    mRespone.onFailure(error, (JSONArray) json);
                    return;
                }
            } catch (JSONException e) {
                // 不是JSON, 按文本回调
            }
        }
        // Empty, plain-text or malformed error bodies go to the text overload.
        mRespone.onFailure(error, body);
    }

    private String toText(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            // Falls back to the platform default charset if the configured one is not supported.
            return new String(body, getCharset());
        } catch (Exception e) {
            return new String(body);
        }
    }

    private static Object parse(String body) throws JSONException {
        if (body == null) {
            return null;
        }
        body = body.trim();
        // Only bodies starting with { or [ are parsed. Anything else, such as "ok", is returned as
        // a String and treated as not JSON.
        if (body.startsWith("{") || body.startsWith("[")) {
            return new JSONTokener(body).nextValue();
        }
        return body;
    }

    private static org.apache.http.Header[] toHeaders(Header[] headers) {
        if (headers == null) {
            return null;
        }
        org.apache.http.Header[] res = new org.apache.http.Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            res[i] = new BasicHeader(headers[i].getName(), headers[i].getValue());
        }
        return res;
    }
}
