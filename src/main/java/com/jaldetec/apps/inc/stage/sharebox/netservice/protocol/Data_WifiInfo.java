/*
 * Wi-Fi info message under NETWORK_WIFI_INFO: the integers are version, security and signal
 * strength in that order, plus the SSID as string 0; the getters must use the indexes the
 * constructor fills.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_WifiInfo extends NetDataIntegersStrings {

    private static final int VERSION = 0;

    public Data_WifiInfo(String ssid, int security, int signalStrength) {
        super(IDs.NETWORK_WIFI_INFO,
                new int[]{ VERSION, security, signalStrength },
                new String[] { ssid });
    }

    public int getVersion() {
        return getInteger(0);
    }

    public int getSecurity() {
        return getInteger(1);
    }

    public int getSignalStrength() {
        return getInteger(2);
    }

    public String getSSID() {
        return getString(0);
    }

}
