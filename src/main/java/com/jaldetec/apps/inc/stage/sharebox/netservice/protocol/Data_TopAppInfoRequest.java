/*
 * Builds the top-app-info request, which carries no payload beyond its REQUEST_TO_GET_TOP_APP_INFO
 * id.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_TopAppInfoRequest extends NetDataEmpty {

    public Data_TopAppInfoRequest() {
        super(IDs.REQUEST_TO_GET_TOP_APP_INFO);
    }

}
