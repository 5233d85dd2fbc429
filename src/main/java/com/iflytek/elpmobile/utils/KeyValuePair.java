package com.iflytek.elpmobile.utils;

/**
 * 键值对, 可附带一个标记对象
 */
public class KeyValuePair<K, V> {
    private K mKey;
    private V mValue;
    /**
     * The tag is separate from the key and value and carries extra data for the caller.
     */
    private Object mTag;

    /**
     * Key, value and tag stay null until their setters run.
     */
    public KeyValuePair() {
    }

    public KeyValuePair(K key, V value) {
        mKey = key;
        mValue = value;
    }

    public K getKey() {
        return mKey;
    }

    public void setKey(K key) {
        mKey = key;
    }

    public V getValue() {
        return mValue;
    }

    public void setValue(V value) {
        mValue = value;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
