/*
 * Adapts OkHttpClientManager's string result callback to IAsyncCallback. Each request overload
 * stores the URL, uses POST when there are form fields or files and GET otherwise, and passes
 * itself as the callback. onResponse stores the body in mData and then calls onSuccess with the
 * URL, so getData must be read from that callback or later. onError reports onFailure with status
 * -400 and the exception message. One instance holds a single mUrl and mData, so overlapping
 * requests on the same instance overwrite each other's values.
 */
package com.iflytek.elpmobile.http;

import com.iflytek.elpmobile.utils.JSONUtils;
import com.iflytek.elpmobile.utils.asynhttp.IAsyncCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

public class HttpDataHelper extends OkHttpClientManager.ResultCallback<String> {

    private String mData = "";
    private String mUrl = "";
    private IAsyncCallback mCallback = null;

    public HttpDataHelper() {
    }

    public void setIAsyncCallback(IAsyncCallback callback) {
        mCallback = callback;
    }

    public void request(String url, String content) {
        mUrl = url;
        // Whatever fields JSONUtils.ParseJson yields decide the method: any field means a form
        // POST, none means a GET.
        Map<String, String> params = JSONUtils.ParseJson(content);
        if (params.size() > 0) {
            OkHttpClientManager.postAsyn(url, this, params);
        } else {
            OkHttpClientManager.getAsyn(url, this);
        }
    }

    public void request(String url, Map<String, String> content) {
        mUrl = url;
        // content must not be null: size() on null throws NullPointerException before any request
        // is made.
        if (content.size() > 0) {
            OkHttpClientManager.postAsyn(url, this, content);
        } else {
            OkHttpClientManager.getAsyn(url, this);
        }
    }

    public void request(String url, RequestParams content) {
        mUrl = url;
        // LinkedHashMap keeps the order in which RequestParams adds entries, so fields and files
        // go out in that order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, RequestParams.FileWrapper> mapFiles = new LinkedHashMap<String, RequestParams.FileWrapper>();
        // A null RequestParams is treated as empty and ends in a GET.
        if (content != null) {
            content.addMap(params);
            content.addMapFiles(mapFiles);
        }

        // Any file turns the request into a POST with files, with the fields turned into HttpParam
        // values; without files the fields alone decide between a form POST and a GET.
        if (mapFiles.size() > 0) {
            OkHttpClientManager.HttpParam[] param = OkHttpClientManager.map2Params(params);
            RequestParams.FileWrapper[] arrays = map2Files(mapFiles);
            try {
                OkHttpClientManager.postAsyn(url, this, arrays, param);
            } catch (IOException e) {
                // On IOException the failure callback fires, so the caller still hears the outcome.
                e.printStackTrace();
                onError(null, e);
            }
        } else {
            if (params.size() > 0) {
                OkHttpClientManager.postAsyn(url, this, params);
            } else {
                OkHttpClientManager.getAsyn(url, this);
            }
        }
    }

    /**
     * Keys are dropped and values are copied in the map's iteration order; for example, a map with
     * two entries gives an array of length 2, and a null map gives an empty array.
     */
    public static RequestParams.FileWrapper[] map2Files(Map<String, RequestParams.FileWrapper> params) {
        if (params == null) {
            return new RequestParams.FileWrapper[0];
        }
        int size = params.size();
        RequestParams.FileWrapper[] res = new RequestParams.FileWrapper[size];
        Set<Map.Entry<String, RequestParams.FileWrapper>> entries = params.entrySet();
        int i = 0;
        for (Map.Entry<String, RequestParams.FileWrapper> entry : entries) {
            res[i++] = entry.getValue();
        }
        return res;
    }

    public String getData() {
        return mData;
    }

    @Override
    public void onError(Request request, Exception e) {
        if (mCallback != null)
            mCallback.onFailure(mUrl, -400, e.getMessage());
    }

    @Override
    public void onResponse(String response) {
        try {
            // Stored before onSuccess runs, because HttpHandler.onSuccess reads the body through
            // getData.
            mData = response;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCallback != null)
            mCallback.onSuccess(mUrl);
    }

}
