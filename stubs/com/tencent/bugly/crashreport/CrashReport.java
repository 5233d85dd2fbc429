// Stand-in for Tencent Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport), which has no served package.
// It records nothing remote: the app id, user id and user data are only kept in memory and written to the local log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
	private static final String TAG = "CrashReport";

	private static String sUserId;
	private static final Map<String, String> sUserData = new HashMap<String, String>();

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		// Installs no crash handler; Bugly starts catching crashes here.
		Log.d(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug);
	}

	public static void setUserId(String userId) {
		sUserId = userId;
		Log.d(TAG, "setUserId " + userId);
	}

	public static void putUserData(Context context, String key, String value) {
		sUserData.put(key, value);
		Log.d(TAG, "putUserData " + key + "=" + value);
	}
}
