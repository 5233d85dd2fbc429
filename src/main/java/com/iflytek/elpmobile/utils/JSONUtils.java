package com.iflytek.elpmobile.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 工具类
 */
public class JSONUtils {

    /**
     * 把一层JSON对象解析成键值表, 解析失败时返回空表
     */
    public static Map<String, String> ParseJson(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (StringUtils.isEmpty(json)) {
            return map;
        }
        try {
            // Input that is not a JSON object, such as an array, throws here and leaves the map
            // empty.
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers into text and nested objects or arrays into their JSON
                // text.
                map.put(key, obj.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
