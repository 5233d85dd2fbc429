/*
 * Sends two ints under code 252641536 with no strings: version 0 and an access key, read back by
 * getVersion and getAccessKey.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_SupportSetWifi_Req extends NetDataIntegersStrings
{
    private final static int VERSION = 0;

    public Data_SupportSetWifi_Req(int accessKey)
    {
        super(252641536, makeIntArray(accessKey), null);
    }
    
    private static int[] makeIntArray (int accessKey)
    {
        int[] array = new int[ 2 ];
        array[ 0 ] = VERSION;
        // The access key sits at index 1, after the version, which is the index getAccessKey
        // reads.
        array[ 1 ] = accessKey;
        
        return array;
    }
    
    public int getVersion()
    {
        return getInteger(0);
    }
    
    public int getAccessKey()
    {
        return getInteger(1);
    }
}
