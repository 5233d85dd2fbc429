/*
 * Sends one int under code -61404 with no strings. new int[1] is zero-filled, so getVersion gives
 * 0.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_SetWifi_Start extends NetDataIntegersStrings
{
    private final static int VERSION = 0;

    public Data_SetWifi_Start()
    {
        super(-61404, new int[1], null);
    }
    
    public int getVersion()
    {
        return getInteger(0);
    }
}
