package com.iflytek.real.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写，context在应用创建时设置
 */
public class PreferencesUtil {

	private static final String PREFS_NAME = "realtime_prefs";
	private static Context sContext;

	/**
	 * Must be called before any read or write, because getPrefs uses sContext without a null
	 * check.
	 */
	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * Opened on each call, because the application context is set in its constructor before it is
	 * attached.
	 */
	private static SharedPreferences getPrefs() {
		return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void commit(String key, int value) {
		// commit() writes to disk before returning, so the caller blocks until the value is saved.
		getPrefs().edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}
}
