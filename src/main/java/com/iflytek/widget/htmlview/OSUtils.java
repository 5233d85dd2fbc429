/*
 * Caches screen size and telephony identifiers in static fields, which InitOs fills from an
 * Activity, and exposes them with scaling, storage and vibration helpers. displayScale and
 * compatPixel read the cached size, so they give the default scale of 1.0 until InitOs has stored
 * real metrics. The id getters turn a null value into an empty string.
 */
package com.iflytek.widget.htmlview;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 *	提供各种系统信息
 */
public final class OSUtils {

	/**
	 * Defaults equal the 2048x1536 reference, so displayScale gives exactly 1.0 before InitOs
	 * runs.
	 */
	private static int sScreenWidth = 2048;
	private static int sScreenHeight = 1536;

	private static String sIMEIId = null;
	private static String sIMSIId = null;
	private static String sPhoneNumber = "";
	private static String sSoftwareVersion = "";

	public static int getScreenWidth() {
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		return sScreenHeight;
	}

	/**
	 * 获取屏幕及电话相关系统信息，已取得IMEI时不再重复获取
	 */
	public static void InitOs(Activity actv) {
		// The guard skips only when a non-empty IMEI is cached; if getDeviceId gave null or an
		// empty string, every later call queries the screen and telephony again.
		if (sIMEIId != null && sIMEIId.isEmpty() == false) {
			return;
		}

		// Any exception is printed and swallowed; fields assigned before the failing call keep
		// their new values, for example the screen size when a later telephony call throws.
		try {
			DisplayMetrics dm = new DisplayMetrics();
			actv.getWindowManager().getDefaultDisplay().getMetrics(dm);
			sScreenWidth = dm.widthPixels;
			sScreenHeight = dm.heightPixels;

			TelephonyManager phoenManage = (TelephonyManager) actv.getSystemService(Context.TELEPHONY_SERVICE);
			sIMEIId = phoenManage.getDeviceId();
			sSoftwareVersion = phoenManage.getDeviceSoftwareVersion();

			sIMSIId = phoenManage.getSubscriberId();
			phoenManage.getNetworkType();
			phoenManage.getPhoneType();
			phoenManage.getSimOperator();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 将原始尺寸转换为根据屏幕大小适配后的尺寸
	 */
	public static int compatPixel(float pixel) {
		// The cast truncates. Example on 1080x1920: scale 0.8203125, so compatPixel(20) gives
		// 16.40625, truncated to 16.
		return (int) (displayScale() * pixel);
	}

	public static float displayScale() {
		// 以 2048*1536 为基准分辨率
		float dsp;

		// Taking min and max makes the result the same in portrait and landscape.
		int sw = Math.min(sScreenWidth, sScreenHeight);
		int sh = Math.max(sScreenWidth, sScreenHeight);

		float wp = sh / (float) 2048;
		float wh = sw / (float) 1536;

		// Averages the long-side ratio against 2048 and the short-side ratio against 1536. Example
		// for 1080x1920: (0.9375 + 0.703125) / 2 = 0.8203125.
		dsp = (wp + wh) / 2;

		return dsp;
	}

	public static String getIMEIId() {
		return (sIMEIId == null ? "" : sIMEIId);
	}

	public static String getIMSIId() {
		return (sIMSIId == null ? "" : sIMSIId);
	}

	public static String getPhoneNumber() {
		return (sPhoneNumber == null ? "" : sPhoneNumber);
	}

	public static String getSoftwareVersion() {
		// No null substitution here, so this returns whatever InitOs stored, or "" if it never
		// stored a value.
		return (sSoftwareVersion);
	}

	// 获取当前系统的android版本号
	public static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			// VERSION.SDK is a string; if it fails to parse, 0 is returned.
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return sdkVersion;
	}

	// 判断SD卡是否被挂载
	public static boolean IsSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 获取SD卡路径
	public static String getSdCardDirectory() {
		File path = Environment.getExternalStorageDirectory();
		return path.getPath();
	}

	// 获取SD卡的StatFs
	public static StatFs getSdCardStatFs() {
		File path = Environment.getExternalStorageDirectory();
		return new StatFs(path.getPath());
	}

	/**
	 * Same mounted-state test as IsSdCardMounted.
	 */
	public static boolean ExistSDCard() {
		boolean flag = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = true;
		}
		return flag;
	}

	public static void mobileShake(Context cxt, int milliseconds) {
		Object service = cxt.getSystemService(Context.VIBRATOR_SERVICE);
		// instanceof also handles a null service, in which case nothing happens; the duration is
		// in milliseconds.
		if (service instanceof android.os.Vibrator) {
			Vibrator vibrator = (Vibrator) service;
			vibrator.vibrate(milliseconds);
		}
	}
	
	public enum NetWorkState {
        NoState, MobileState, WifiState
    }
	
	public static void printDisplayMetricsInfo(Activity actv) {
		// Reads the metrics fresh for logging and does not update the cached screen size.
		DisplayMetrics dm = new DisplayMetrics();
		actv.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		Log.i("test", "" + screenWidth + "" + screenHeight+", density::"+density+", densityDpi:"+densityDpi);
	}
}
