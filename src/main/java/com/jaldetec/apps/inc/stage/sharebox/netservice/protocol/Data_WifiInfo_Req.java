/*
 * Wi-Fi info request under NETWORK_WIFI_INFO_REQ that holds only version and access key integers,
 * with no strings; the getters read them back by index.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_WifiInfo_Req extends NetDataIntegersStrings {

    private static final int VERSION = 0;

    public Data_WifiInfo_Req(int key) {
        super(IDs.NETWORK_WIFI_INFO_REQ,
                new int[]{ VERSION, key },
                null);
    }

    public int getVersion() {
        return getInteger(0);
    }

    public int getAccessKey() {
        return getInteger(1);
    }

}
