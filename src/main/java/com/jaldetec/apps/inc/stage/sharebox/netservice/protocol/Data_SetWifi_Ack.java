/*
 * Sends three ints under code -61407 with no strings: version, the trying flag and an access key.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_SetWifi_Ack extends NetDataIntegersStrings
{
    private final static int VERSION = 0;

    public Data_SetWifi_Ack(boolean trying, int accessKey)
    {
        super(-61407, makeIntArray(trying, accessKey), null);
    }
    
    private static int[] makeIntArray (boolean trying, int accessKey)
    {
        int[] array = new int[ 3 ];
        array[ 0 ] = VERSION;
        // Stored as 1 or 0. isAccepted is true only for exactly 1, so any other received value
        // reads as false.
        array[ 1 ] = trying ? 1 : 0;
        array[ 2 ] = accessKey;
        
        return array;
    }
    
    public int getVersion()
    {
        return getInteger(0);
    }
    
    public boolean isAccepted()
    {
        return getInteger(1) == 1;
    }
    
    public int getAccessKey()
    {
        return getInteger(2);
    }
}
