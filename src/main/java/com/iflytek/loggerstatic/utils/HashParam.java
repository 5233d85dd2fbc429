package com.iflytek.loggerstatic.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按加入顺序保存的参数表
 */
public class HashParam {

    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * 加入参数; replace 为 false 时已有的同名参数保持不变
     */
    public void putParam(String key, String value, boolean replace) {
        // e.g. put("a","1",true) then put("a","2",false) keeps "1". Replacing keeps the key's
        // original position.
        if (replace || !mParams.containsKey(key)) {
            mParams.put(key, value);
        }
    }

    /**
     * 拼成 "k1=v1&k2=v2"
     */
    public String toStringAnd() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are joined without URL encoding, and a null value prints as "null".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
