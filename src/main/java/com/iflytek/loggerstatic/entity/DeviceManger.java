/*
 * Collects device identifiers for log records through one shared instance. init is the only way to
 * get that instance, and it stores the Context and TelephonyManager in static fields on every
 * call, so later lookups use whatever was passed last. Each public getter fetches its value lazily
 * and caches it on the instance, fetching again while the cached value is still empty. getDeviceId
 * bundles three of these ids for LogObject's DeviceID field. Each private lookup catches
 * exceptions and falls back to "".
 */
package com.iflytek.loggerstatic.entity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 获取设备信息
 * 
 */
public class DeviceManger {

	/**
	 * The instance is created lazily in init. Context and TelephonyManager are static, so they are
	 * shared rather than per-instance and are replaced by each init call.
	 */
	private static DeviceManger mInstance = null;
	private static Context mContext = null;
	private static TelephonyManager mTelephonyManager = null;
	/**
	 * Starts as "" while the other cached ids start as null; the getters treat both as not yet
	 * fetched.
	 */
	private String mAndroidId = "";
	private String mMacAddress ;
	private String mIMSI;
	private String mIMEI;
	private static final String EMPTY_STRING = "";

	/**
	 * Creates the instance only on the first call but updates the static context and
	 * TelephonyManager every time. A null argument here makes the matching lookups return "" until
	 * a later init supplies a value.
	 */
	public static DeviceManger init(Context context,
			TelephonyManager telephonyManager) {
		if (mInstance == null) {
			synchronized (DeviceManger.class) {
				mInstance = new DeviceManger();
			}
		}
		mContext = context;
		mTelephonyManager = telephonyManager;
		return mInstance;
	}

	/*
	 * 获取设备ID
	 */
	public String[] getDeviceId() {
		// The order is fixed: index 0 is the Android ID, 1 the IMEI, 2 the MAC address. Each
		// element is "" rather than null when unavailable, and the IMSI is not included.
		String[] devId = { getAndroidId(), getIMEI(), getMacAddress() };
		return devId;
	}

	public String getIMSI() {
		// Fetches again while the cache is null, empty or only whitespace (for example "  "), so a
		// failed lookup is retried on later calls.
		if (TextUtils.isEmpty(mIMSI)
				|| (mIMSI != null && mIMSI.trim().length() < 1)) {
			mIMSI = getIMSI(mTelephonyManager);
		}
		return mIMSI;
	}

	public String getIMEI() {
		if (TextUtils.isEmpty(mIMEI)
				|| (mIMEI != null && mIMEI.trim().length() < 1)) {
			mIMEI = getIMEI(mTelephonyManager);
		}
		return mIMEI;
	}

	public String getAndroidId() {
		// Only an empty cache triggers a lookup; a whitespace-only ID is kept as it is.
		if (TextUtils.isEmpty(mAndroidId)) {
			try {
				mAndroidId = getAndroidId(mContext);
			} catch (Exception e) {
			}
		}
		return mAndroidId;
	}

	public String getMacAddress() {
		if (TextUtils.isEmpty(mMacAddress)
				|| (mMacAddress.length() < 1)) {
			mMacAddress = getMac();
		}
		return mMacAddress;
	}

	/*
	 * 获取设备androidid
	 */
	private String getAndroidId(Context context) {
		String tempAndroidId = EMPTY_STRING;
		if (context != null) {
			try {
				// Settings.Secure returns null when no ID is set; that is turned into "" below.
				tempAndroidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

				if (TextUtils.isEmpty(tempAndroidId))
					tempAndroidId = EMPTY_STRING;
			} catch (Exception e) {
			}
		}

		return tempAndroidId;
	}

	/*
	 * 获取设备IMEI
	 */
	private String getIMEI(TelephonyManager telephonyManager) {
		String tempIMEI = EMPTY_STRING;
		if (telephonyManager != null) {
			try {
				// Reading the IMEI can throw when the app lacks phone-state permission; the catch
				// leaves tempIMEI as "".
				tempIMEI = telephonyManager.getDeviceId();
				if (TextUtils.isEmpty(tempIMEI)) {
					tempIMEI = EMPTY_STRING;
				}
			} catch (Exception e) {

			}
		}
		return tempIMEI;
	}


	/*
	 * 获取设备IMSI
	 */
	private String getIMSI(TelephonyManager telephonyManager) {
		String tempIMSI = EMPTY_STRING;
		if (telephonyManager != null) {
			try {
				tempIMSI = telephonyManager.getSubscriberId();
				if (TextUtils.isEmpty(tempIMSI)) {
					tempIMSI = EMPTY_STRING;
				}
			} catch (Exception e) {

			}
		}
		return tempIMSI;
	}
	
	/**
	 * 获取Mac地址
	 * 
	 * @return
	 */
	private static String getMac() {
		String mac = "";
		try {
			Enumeration<NetworkInterface> interfaceList = NetworkInterface
					.getNetworkInterfaces();
			while (interfaceList.hasMoreElements()) {
				NetworkInterface iF = interfaceList.nextElement();
				// Only the interface named wlan0 is used. Other interfaces, and a wlan0 with no
				// hardware address, are skipped, leaving "" if none qualifies.
				if (iF != null && iF.getName() != null
						&& iF.getName().equals("wlan0")) { // 确保选取的mac是WLAN网卡的
					byte[] addr = iF.getHardwareAddress();
					if (addr != null && addr.length != 0) {
						StringBuilder buf = new StringBuilder();
						// Each byte becomes two uppercase hex digits plus a colon, and then the
						// trailing colon is removed: bytes 0x0A, 0xFF give "0A:FF:" and then
						// "0A:FF".
						for (byte b : addr)
							buf.append(String.format("%02X:", b));
						if (buf.length() > 0)
							buf.deleteCharAt(buf.length() - 1);
						mac = buf.toString();
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while enumerating interfaces is printed and leaves mac as "".
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mac)) {
			mac = "";
		}
		return mac;
	}
}
