package com.iflytek.mcv.data;

public class NewsObjectList<T> extends NewsResult {
}
