/*
 * Thread-safe in-memory map from a digest key to parsed text, shared by the engine and its parse
 * tasks.
 */
package com.iflytek.widget.htmlview.assist;

import java.util.Map;
import java.util.WeakHashMap;

public class HtmlParseCacheHelper {
    /**
     * A WeakHashMap entry may be dropped once its key string is no longer strongly reachable
     * elsewhere.
     */
    private final Map<String, CharSequence> spannableMap = new WeakHashMap<String, CharSequence>();
    private String mCachePath = null;

    HtmlParseCacheHelper(String cachePath) {
        mCachePath = cachePath;
    }

    public synchronized void put(String key, CharSequence obj) {
        spannableMap.put(key, obj);
    }

    public synchronized CharSequence get(String key) {
        return spannableMap.get(key);
    }
}
