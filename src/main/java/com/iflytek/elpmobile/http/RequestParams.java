package com.iflytek.elpmobile.http;

import java.util.Map;

/**
 * 请求参数, 在 android-async-http 的 RequestParams 上加了取出参数表的方法
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public RequestParams() {
        super();
    }

    public RequestParams(Map<String, String> source) {
        super(source);
    }

    /**
     * 把文本参数放入 map
     */
    public void addMap(Map<String, String> map) {
        // urlParams is the library's text-parameter map. Entries with the same key replace those
        // already in map.
        map.putAll(urlParams);
    }

    /**
     * 把文件参数放入 map
     */
    public void addMapFiles(Map<String, FileWrapper> map) {
        // fileParams is the library's file-parameter map. Entries with the same key replace those
        // already in map.
        map.putAll(fileParams);
    }
}
