package com.iflytek.elpmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具类, 保存全局的Context
 */
public class NetworkUtils {

    /**
     * These are set by onInitContext and onInitActivity; until then, every query returns null or
     * false.
     */
    private static Context sContext = null;
    private static Activity sActivity = null;

    public static void onInitContext(Context context) {
        if (context != null) {
            // The application context is stored when there is one, so the static does not keep an
            // Activity alive.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static void onInitActivity(Activity activity) {
        sActivity = activity;
        onInitContext(activity);
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        if (sContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean haveInternet() {
        NetworkInfo info = getActiveNetworkInfo();
        // This requires a connection usable for traffic; isnetWorkAvilable checks only
        // isAvailable, which can be true while the network is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isnetWorkAvilable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * 当前连接是否为WIFI
     */
    public static boolean isWiFiActive() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 获取WIFI的本机IP地址(点分格式), 取不到时返回null
     */
    public static String getLocalIntIpAddress() {
        if (sContext == null) {
            return null;
        }
        WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // An address of 0 also covers having no WiFi connection, so it is mapped to null.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        // getIpAddress holds the address lowest byte first; for example, 0x0101A8C0 becomes
        // 192.168.1.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
