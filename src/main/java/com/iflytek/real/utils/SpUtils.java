package com.iflytek.real.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.real.app.AppContext;

/**
 * 保存长整型配置(如名单更新时间)
 */
public class SpUtils {

	private static final String PREFS_NAME = "realtime_sp";

	private static SharedPreferences getPrefs() {
		return AppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putValue(String key, long value) {
		// commit() blocks until the value is written, so a read right after sees it.
		getPrefs().edit().putLong(key, value).commit();
	}

	public static long getValue(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}
}
