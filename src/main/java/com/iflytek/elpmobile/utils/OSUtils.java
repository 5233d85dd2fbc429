package com.iflytek.elpmobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;

/**
 *	提供各种系统信息
 */
public final class OSUtils {

	private static String sIMEIId = null;
	private static String sMac = null;

	/**
	 * 获取设备的IMEI及MAC地址，已取得IMEI时不再重复获取
	 */
	public static void InitOs(Activity actv) {
		// Once an IMEI is held, the method returns early, so the MAC is not refreshed either.
		if (sIMEIId != null && sIMEIId.isEmpty() == false) {
			return;
		}
		// Any failure here, such as a SecurityException without the phone permission, is only
		// logged; the values stay null, and the getters turn null into "".
		try {
			WifiManager wm = (WifiManager) actv.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// The MAC is read first, so it is kept even when the IMEI lookup fails.
			sMac = info == null ? null : info.getMacAddress();

			TelephonyManager phoenManage = (TelephonyManager) actv.getSystemService(Context.TELEPHONY_SERVICE);
			sIMEIId = phoenManage.getDeviceId();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getIMEIId() {
		return (sIMEIId == null ? "" : sIMEIId);
	}

	public static String getDevicMac() {
		return (sMac == null ? "" : sMac);
	}

	// 设备型号
	public static String getDevicName() {
		return Build.MODEL;
	}

	// 系统版本
	public static String getDevicOsversion() {
		return Build.VERSION.RELEASE;
	}

	// 屏幕宽度(像素)
	public static int getScenceWidth() {
		// Resources.getSystem() needs no context; the value follows the current orientation.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	// 屏幕高度(像素)
	public static int getScenceHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	// 获取SD卡路径
	public static String getSdCardDirectory() {
		File path = Environment.getExternalStorageDirectory();
		return path.getPath();
	}

	// 当前进程名
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		// The list can be null, and no entry may match this pid; in both cases the package name is
		// returned.
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}
}
