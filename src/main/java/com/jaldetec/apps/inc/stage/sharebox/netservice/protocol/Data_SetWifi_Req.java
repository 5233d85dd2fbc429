/*
 * Carries four ints and two strings under code -61408. The getters read ints 0 to 3 as version,
 * access key, AP flag and security, and strings 0 and 1 as SSID and password.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_SetWifi_Req extends NetDataIntegersStrings
{
    private final static int VERSION = 0;

    public Data_SetWifi_Req(int accessKey, boolean isAP, String ssid, int security, String password)
    {
        super(-61408, makeIntArray(accessKey, isAP, security), new String[] { ssid, password });
    }
    
    private static int[] makeIntArray (int accessKey, boolean isAP,  int security)
    {
        int[] array = new int[ 4 ];
        array[ 0 ] = VERSION;
        array[ 1 ] = accessKey;
        // Encoded as 1 or 0. isUseAP is true only for exactly 1.
        array[ 2 ] = isAP ? 1 : 0;
        // Security passes through unchanged and is not range-checked here.
        array[ 3 ] = security;
        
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
    
    public boolean isUseAP()
    {
        return getInteger(2) == 1;
    }
    
    public int getSecurity()
    {
        return getInteger(3);
    }
    
    public String getSSID()
    {
        return getString(0);
    }
    
    public String getPassword()
    {
        return getString(1);
    }
}
