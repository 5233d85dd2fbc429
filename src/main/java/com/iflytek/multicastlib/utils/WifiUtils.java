/*
 * Caches the system Wi-Fi and connectivity managers and reads from them the current network name,
 * radio state and connection state. init must run first, because every query below calls the
 * cached managers directly. Names that mean no real link are folded into the NONE text, and
 * isWifiEnabled and isWifiConnected build on that name check.
 */
package com.iflytek.multicastlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiUtils {
    private static WifiManager WIFI_MANGER = null;

    private static ConnectivityManager mConnManger;

    public static final String NONE = "未连接网络";
    
    /**
     * Each manager is fetched only once; later calls with another context keep the managers from
     * the first call.
     */
    public static void init(Context context) {
        if (null == WIFI_MANGER) {
            WIFI_MANGER = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (null == mConnManger) {
            mConnManger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * 前往wifi设置
     *
     * @param ctx
     */
    public static void gotoWifiSetting(Context ctx) {
        // Opens the system Wi-Fi settings screen; the extras ask it to show a button bar with a
        // next button and an empty back label, and to enable next once a connection is made.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_next_text", "完成");
        intent.putExtra("extra_prefs_set_back_text", "");
        intent.putExtra("wifi_enable_next_on_connect", true);
        ctx.startActivity(intent);
    }

    public static String getCurrWifiName() {
        WifiInfo info = WIFI_MANGER.getConnectionInfo();
        String wifiId;
        if (info != null) {
            wifiId = info.getSSID();
        } else {
            wifiId = NONE;
        }

        // The SSID comes wrapped in double quotes, which are stripped, so a name given as Lab
        // inside quotes becomes Lab. A null SSID and the placeholder values checked below all map
        // to NONE.
        wifiId =  wifiId == null ? null : wifiId.replace("\"", "");
        if (wifiId == null) {
            wifiId = NONE;
        } else if (wifiId.equals("<unknown ssid>") || wifiId.equals("0x")) {
            // 把这样的wifi名称称作无物理连接
            wifiId = NONE;
        }
        return wifiId;
    }

    public static boolean isWifiEnabled() {
        // True only when the radio is on and a real network name is present, so an enabled radio
        // with no network reads as false.
        return WIFI_MANGER.isWifiEnabled() && !NONE.equals(getCurrWifiName());
    }

    public static boolean isWifiConnected() {
        return isWifiEnabled() && getWifiConnectState() == NetworkInfo.State.CONNECTED;
    }

    public static String getCurrWifiStateString() {
        return parseWIfiStateString(WIFI_MANGER.getWifiState());
    }

    public static int getCurrWifiState() {
        return WIFI_MANGER.getWifiState();
    }

    /**
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     */
    public static NetworkInfo.State getWifiConnectState() {
        // Reads the Wi-Fi network's state from the connectivity manager, which needs the
        // network-state permission noted above.
        NetworkInfo.State mobileState = mConnManger.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        return mobileState;
    }


    private static String parseWIfiStateString(int state) {
        // Any value outside the five known constants falls through to the unknown label.
        String wifiStateString = "WIFI_STATE_UNKNOWN";
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
                wifiStateString = "WIFI_STATE_DISABLING";
                break; // wifi正在关闭
            case WifiManager.WIFI_STATE_DISABLED:
                wifiStateString = "WIFI_STATE_DISABLED";
                break; // wifi已经关闭
            case WifiManager.WIFI_STATE_ENABLING:
                wifiStateString = "WIFI_STATE_ENABLING";
                break; // wifi正在打开
            case WifiManager.WIFI_STATE_ENABLED:
                wifiStateString = "WIFI_STATE_ENABLED";
                break; // wifi已经打开
            case WifiManager.WIFI_STATE_UNKNOWN:
                wifiStateString = "WIFI_STATE_UNKNOWN";
                break; // 未知状态
        }

        return wifiStateString;
    }
}
