/*
 * Sends a zero version int and the given website string under code -134283247. getContent returns
 * string 0.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegersStrings;

public class Data_ShareWebsite_Req extends NetDataIntegersStrings
{
    private final static int VERSION = 0;

    public Data_ShareWebsite_Req(String webSite)
    {
        // A null webSite goes into the array as is.
        super(-134283247, new int[1], new String[]{ webSite } );
    }
    
    public int getVersion()
    {
        return getInteger(0);
    }
    
    public String getContent()
    {
        return getString(0);
    }
    
}
