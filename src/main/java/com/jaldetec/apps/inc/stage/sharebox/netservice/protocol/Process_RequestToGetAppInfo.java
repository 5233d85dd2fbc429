/*
 * Starts an app-info fetch from a user. It makes a key, registers two receivers under that key for
 * replies with id 0xFFFF0001, then sends a Data_AppInfoRequest carrying the key through the
 * NetManager.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.bitmap.BitmapSpyManager;
import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverListener;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

public class Process_RequestToGetAppInfo {

    private static final String TAG = "ReceiveFAppInfo";

    public Process_RequestToGetAppInfo(NetDataReceiverManager npptm, BitmapSpyManager screenSpyManager, NetManager shareManager, Data_AppInfoSet aiSet, NetUser user, NetDataReceiverListener nprl_app, NetDataReceiverListener nprl_finish) {
        // A missing argument means nothing is registered and nothing is sent; the two listeners
        // are not checked.
        if (npptm == null || screenSpyManager == null || shareManager == null || aiSet == null || user == null) {
            return;
        }

        int key = npptm.createKey(2004287492, IDs.REQUEST_TO_GET_APP_INFO);
        // The receivers are registered before sending so that a reply arriving at once already has
        // a listener.
        npptm.createReceiver(2004287492, 0xFFFF0001, key, nprl_finish, false);
        npptm.createReceiver(2004287490, 0xFFFF0001, key, nprl_app, false);
        DataPackage dp = DataPackageFactory.peekDataPackage(1);
        dp.setAction(2004287493);
        Data_AppInfoRequest appInfo = new Data_AppInfoRequest(key);
        dp.setByteBuffer(appInfo.toBytes());
        shareManager.sendPackage(dp, user);
    }

}
