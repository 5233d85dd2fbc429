/*
 * Sends one zero-filled int under code 252641537 with no strings, which getVersion reads as 0.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_SupportSetWifi_Ack extends NetDataIntegersStrings
{
    private final static int VERSION = 0;

    public Data_SupportSetWifi_Ack()
    {
        super(252641537, new int[1], null);
    }
    
    public int getVersion()
    {
        return getInteger(0);
    }
}
