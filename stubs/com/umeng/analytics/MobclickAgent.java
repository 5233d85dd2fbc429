// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which has no served package.
// It records nothing remote: page and event calls are only written to the local log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + (context != null ? context.getClass().getName() : null));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + (context != null ? context.getClass().getName() : null));
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}

	public static void onProfileSignIn(String userId) {
		Log.d(TAG, "onProfileSignIn " + userId);
	}
}
