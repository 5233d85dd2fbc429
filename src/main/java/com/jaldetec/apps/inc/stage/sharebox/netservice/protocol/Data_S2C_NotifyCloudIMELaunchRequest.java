/*
 * Empty-payload message identified only by the code -61438 given to its superclass.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_S2C_NotifyCloudIMELaunchRequest extends NetDataEmpty
{
    public Data_S2C_NotifyCloudIMELaunchRequest() 
    {
        super(-61438);
    }

}
