package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class IniUtils {

	private static String TAG = "debug";
	private static SharedPreferences sShare = null;

	/**
	 * Binds the preferences file only on the first call; later calls with a different proName are
	 * ignored. If no context is available yet, nothing is bound and every accessor falls back.
	 */
	public static void createFile(String proName) {
		Context context = NetworkUtils.getApplicationContext();
		if (sShare == null) {
			Log.i(TAG, "IniUtils createFile " + context + ", proname " + proName);
			if (context != null) {
				sShare = context.getSharedPreferences(proName, Context.MODE_PRIVATE);
			} else {
				Log.e(TAG, "IniUtils createFile is null");
			}
		}
	}

	/**
	 * put a String into the ini
	 * 
	 * @param key the key of the value
	 * @param value the value to be put
	 * @return put success return true, or return false
	 */
	public static boolean putString(String key, String value) {
		// Before createFile succeeds, every put returns false and stores nothing.
		if (sShare == null) {
			return false;
		}
		Editor edit = sShare.edit();
		edit.putString(key, value);
		// commit writes synchronously, so avoid calling this in a hot path on the UI thread.
		return edit.commit();
	}

	/**
	 * put a boolean into the ini
	 * 
	 * @param key the key of the value
	 * @param value the value to be put
	 * @return put success return true, or return false
	 */
	public static boolean putBoolean(String key, boolean value) {
		if (sShare == null) {
			return false;
		}
		Editor edit = sShare.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public static boolean putInt(String key, int value) {
		if (sShare == null) {
			return false;
		}
		Editor edit = sShare.edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	public static boolean putLong(String key, long value) {
		if (sShare == null) {
			return false;
		}
		Editor edit = sShare.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public static boolean putFloat(String key, float value) {
		if (sShare == null) {
			return false;
		}
		Editor edit = sShare.edit();
		edit.putFloat(key, value);
		return edit.commit();
	}

	/**
	 * Before createFile succeeds, each getter returns defValue.
	 */
	public static String getString(String key, String defValue) {
		if (sShare != null) {
			return sShare.getString(key, defValue);
		}
		return defValue;
	}

	public static int getInt(String key, int defValue) {
		if (sShare != null) {
			return sShare.getInt(key, defValue);
		}
		return defValue;
	}

	public static long getLong(String key, long defValue) {
		if (sShare != null) {
			return sShare.getLong(key, defValue);
		}
		return defValue;
	}

	public static boolean getBoolean(String key, boolean defValue) {
		if (sShare != null) {
			return sShare.getBoolean(key, defValue);
		}
		return defValue;
	}

	public static float getFloat(String key, float defValue) {
		if (sShare != null) {
			return sShare.getFloat(key, defValue);
		}
		return defValue;
	}

	/**
	 * remove the value of the key
	 * 
	 * @param key the key of the value
	 * @return always false
	 */
	public static boolean clear(String key) {
		Editor edit;
		if (sShare != null) {
			edit = sShare.edit();
			// The commit result is ignored, so the caller cannot tell whether the removal took
			// effect.
			edit.remove(key).commit();
		}
		return false;
	}
}
