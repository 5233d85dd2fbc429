/*
 * Message carrying access point info under NETWORK_AP_INFO_ACK: the integers are version, AP flag
 * (1 or 0) and security, and the SSID is the only string; each getter reads back by the same
 * index.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_WifiApInfo extends NetDataIntegersStrings {

    private static final int VERSION = 0;

    public Data_WifiApInfo(boolean useAP, String ssid, int security) {
        super(IDs.NETWORK_AP_INFO_ACK,
                new int[]{ VERSION, (useAP?1:0), security },
                new String[] { ssid });
    }

    public int getVersion() {
        return getInteger(0);
    }

    public boolean isUseAP() {
        return (getInteger(1)==1);
    }

    public int getSecurity() {
        return getInteger(2);
    }

    public String getSSID() {
        return getString(0);
    }

}
