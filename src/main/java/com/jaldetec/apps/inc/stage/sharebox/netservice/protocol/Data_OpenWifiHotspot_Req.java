/*
 * Empty-payload message built under code -61402, which alone distinguishes it.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_OpenWifiHotspot_Req extends NetDataEmpty {

    public Data_OpenWifiHotspot_Req() {
        super(-61402);
    }

}
