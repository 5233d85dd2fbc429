package com.iflytek.loggerstatic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络信息: 是否可用、本机IP、网络类型
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        // Unlike isWifiConnected, a null context throws NullPointerException here.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 本机的第一个非回环IPv4地址, 没有时返回空串
     */
    public static String getLocalIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // Interface order decides which address wins when several are up. IPv6
                    // addresses are skipped.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 网络类型, 取值见 CollectorConfig.NETWORK_*
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No network, or one not connected, reports OTHER, the same as an unrecognised mobile
        // subtype.
        if (info == null || !info.isConnected()) {
            return CollectorConfig.NETWORK_OTHER;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CollectorConfig.NETWORK_WIFI;
        }
        // Subtypes not listed, including newer generations, map to OTHER.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return CollectorConfig.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return CollectorConfig.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return CollectorConfig.NETWORK_4G;
            default:
                return CollectorConfig.NETWORK_OTHER;
        }
    }
}
