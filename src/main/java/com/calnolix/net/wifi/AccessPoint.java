/*
 * Models one Wi-Fi network built from either a saved WifiConfiguration or a ScanResult, and
 * classifies its security from the config's key-management bits or the scan's capabilities text.
 * combineScanResults folds a later scan of the same SSID into an object made from a config, so one
 * object can carry both a saved network id and a live signal level. An RSSI of Integer.MAX_VALUE
 * marks that no scan has been seen, and getLevel and compareTo both rely on it.
 */
package com.calnolix.net.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class AccessPoint implements Comparable<AccessPoint> {
    static final String TAG = "AccessPoint";
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * PSK type codes start at 200, so they never collide with the security codes 0 to 3;
     * setApSecurityTypeIndex accepts both kinds in one parameter.
     */
    public static final int PSK_TYPE_UNKNOWN = 200;
    public static final int PSK_TYPE_WPA = 201;
    public static final int PSK_TYPE_WPA2 = 202;
    public static final int PSK_TYPE_WPA_WPA2 = 203;
    int mSecurity;
    int mNetworkId = WifiConfiguration.INVALID_NETWORK_ID;
    boolean mWPSAvailable = false;
    int mPskType = PSK_TYPE_UNKNOWN;
    String mSSID;
    String mBSSID;
    private int mRssi;
    private WifiInfo mInfo;
    private WifiConfiguration mConfig;

    ScanResult mScanResult;

    public static class KeyMgmt {
        public static final int NONE = 0;
        public static final int WPA_PSK = 1;
        public static final int WPA_EAP = 2;
        public static final int IEEE8021X = 3;
        public static final int WPA2_PSK = 4;
    }

    /**
     * PSK wins over EAP when both bits are set; with neither, a non-null first WEP key means WEP,
     * otherwise open.
     */
    public static int getSecurity(WifiConfiguration config) {
        int ret;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            ret = SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            ret = SECURITY_EAP;
        } else {
            ret = (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
        }
        return ret;
    }

    /**
     * WEP is tested first, then substrings, so "[WPA2-PSK-CCMP][ESS]" yields SECURITY_PSK and text
     * with none of the three words counts as open.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    private static int getPskType(ScanResult result) {
        // "WPA2-PSK" does not contain "WPA-PSK", so "[WPA2-PSK-CCMP]" yields PSK_TYPE_WPA2 while
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" yields PSK_TYPE_WPA_WPA2.
        boolean wpa = result.capabilities.contains("WPA-PSK");
        boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) {
            return PSK_TYPE_WPA_WPA2;
        } else if (wpa2) {
            return PSK_TYPE_WPA2;
        } else if (wpa) {
            return PSK_TYPE_WPA;
        } else {
            Log.w(TAG, "Received abnormal flag string: " + result.capabilities);
            return PSK_TYPE_UNKNOWN;
        }
    }

    public boolean combineScanResults(ScanResult result){

        // Matches on SSID only, then overwrites BSSID, security and RSSI with the scan's values
        // while keeping the network id and config.
        if( ( null != result ) && mSSID.equals(result.SSID ) ){
            loadResult(result);
            return true;
        }
        return false;
    }

    public AccessPoint(WifiConfiguration config) {
        loadConfig(config);
    }

    public AccessPoint(ScanResult result) {
        loadResult(result);
    }

    private void loadConfig(WifiConfiguration config) {
        // Saved SSIDs are stored in double quotes, so they are stripped to compare equal to the
        // unquoted SSID in scan results.
        mSSID = (config.SSID == null ? "" : removeDoubleQuotes(config.SSID));
        mBSSID = config.BSSID;
        mSecurity = getSecurity(config);
        mNetworkId = config.networkId;
        // No scan level yet: getLevel reports -1 and compareTo places this after scanned networks.
        mRssi = Integer.MAX_VALUE;
        mConfig = config;
    }

    private void loadResult(ScanResult result) {
        mSSID = result.SSID;
        mBSSID = result.BSSID;
        mSecurity = getSecurity(result);
        mWPSAvailable = mSecurity != SECURITY_EAP && result.capabilities.contains("WPS");
        // For non-PSK results mPskType keeps its earlier value, PSK_TYPE_UNKNOWN on a fresh
        // object.
        if (mSecurity == SECURITY_PSK)
            mPskType = getPskType(result);
        mRssi = result.level;
        mScanResult = result;
    }

    int getLevel() {
        if (mRssi == Integer.MAX_VALUE) {
            return -1;
        }
        // Maps the RSSI onto four bars, 0 to 3.
        return WifiManager.calculateSignalLevel(mRssi, 4);
    }

    WifiConfiguration getConfig() {
        return mConfig;
    }

    WifiInfo getInfo() {
        return mInfo;
    }

    static String removeDoubleQuotes(String string) {
        int length = string.length();
        // Strips only a matching pair: "\"Home\"" becomes "Home", while a lone quote or "\"Home"
        // is returned unchanged.
        if ((length > 1) && (string.charAt(0) == '"') && (string.charAt(length - 1) == '"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /**
     * Only valid for open networks and keeps any existing config; a new config gets the quoted
     * SSID and the NONE key-management bit.
     */
    protected void generateOpenNetworkConfig() {
        if (mSecurity != SECURITY_NONE)
            throw new IllegalStateException();
        if (mConfig != null)
            return;
        mConfig = new WifiConfiguration();
        mConfig.SSID = AccessPoint.convertToQuotedString(mSSID);
        mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }

    public void updateWifiInfo(WifiInfo wifiInfo) {
        mInfo = wifiInfo;
    }

    /**
     * Order: an entry holding WifiInfo before one without, then scanned before unscanned, then
     * saved before unsaved, then stronger signal, then SSID ignoring case.
     */
    @Override
    public int compareTo(AccessPoint another) {
        int ret = -1;
        if (mInfo != another.mInfo) {
            ret = (mInfo == null) ? 1 : -1;
        } else if ((mRssi ^ another.mRssi) < 0) {
            ret = (mRssi == Integer.MAX_VALUE) ? 1 : -1;
        } else if ((mNetworkId ^ another.mNetworkId) < 0) {
            ret = (mNetworkId == WifiConfiguration.INVALID_NETWORK_ID) ? 1 : -1;
        } else {
            // Arguments are swapped so the stronger signal gives a negative result.
            ret = WifiManager.compareSignalLevel(another.mRssi, mRssi);
            if (ret == 0) {
                ret = mSSID.compareToIgnoreCase(another.mSSID);
            }
        }
        return ret;
    }

    /**
     * Bit 1 alone gives PSK_TYPE_WPA, bit 4 alone PSK_TYPE_WPA2, both PSK_TYPE_WPA_WPA2, neither
     * PSK_TYPE_UNKNOWN.
     */
    public static int getApSecurityTypeIndex(WifiConfiguration wifiConfig) {
        int ret = PSK_TYPE_UNKNOWN;
        if (wifiConfig.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            ret = PSK_TYPE_WPA;
        }
        if (wifiConfig.allowedKeyManagement.get(KeyMgmt.WPA2_PSK)) {
            if (ret == PSK_TYPE_UNKNOWN) {
                ret = PSK_TYPE_WPA2;
            } else {
                ret = PSK_TYPE_WPA_WPA2;
            }
        }
        return ret;
    }

    public static void setApSecurityTypeIndex(WifiConfiguration wifiConfig, int keyMgmtIndex) {

        // Plain SECURITY_PSK counts as WPA, and any non-PSK value sets the NONE bit; bits are only
        // set, never cleared.
        if (keyMgmtIndex == SECURITY_PSK) {
            keyMgmtIndex = PSK_TYPE_WPA;
        }
        if (keyMgmtIndex == PSK_TYPE_WPA) {
            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
        } else if (keyMgmtIndex == PSK_TYPE_WPA2) {
            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA2_PSK);
        } else if (keyMgmtIndex == PSK_TYPE_WPA_WPA2) {
            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA2_PSK);
        } else {
            wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }
    public String getSSID() {
        return mSSID;
    }

    public int getSecurity() {
        return mSecurity;
    }

    public int getRssi() {
        return mRssi;
    }
}
