/*
 * Reads and writes the single isFirstLogin flag in the private "lock" preferences, which reads as
 * false until it has been set.
 */
package com.iflytek.mcv.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DataStorageUtils {
	public static boolean getIsFirstLogin(Activity context) {
		SharedPreferences pref = context.getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		boolean isFirstLogin = pref.getBoolean("isFirstLogin",
				false);
		return isFirstLogin;
	}

	public static void setIsFirstLogin(boolean isFirstLogin,Activity context) {
		SharedPreferences pref = context.getSharedPreferences("lock",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isFirstLogin", isFirstLogin);
		// commit writes to disk synchronously, so it blocks the calling thread until the write is
		// done.
		editor.commit();
	}
}
