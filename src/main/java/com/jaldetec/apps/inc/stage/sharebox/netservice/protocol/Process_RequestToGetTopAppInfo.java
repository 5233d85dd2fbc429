/*
 * Asks a user for its top app info. The constructor creates a key, registers mNPRL to receive
 * REPLY_TO_SEND_TOP_APP_INFO under that key, then sends a Data_TopAppInfoRequest carrying the key.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.content.Context;

import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverListener;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

public class Process_RequestToGetTopAppInfo {

    private static final String TAG = "RequestToGetTopAppInfo";

    protected Context mContext;
    protected NetManager mShareManager;
    protected NetUser mUser;
    protected NetDataReceiverListener mNPRL;

    protected int mKey;

    public Process_RequestToGetTopAppInfo(Context c, NetManager sm, NetUser nui, NetDataReceiverListener nprl) {
        // If any argument is null the constructor returns at once, leaving all fields null and
        // mKey at 0 with nothing sent.
        if (c == null || sm == null || nui == null || nprl == null) {
            return;
        }
        mContext = c;
        mShareManager = sm;
        mUser = nui;
        mNPRL = nprl;

        NetDataReceiverManager nprm = mShareManager.getNetDataReceiverManager();
        mKey = nprm.createKey(2004287493, IDs.REQUEST_TO_GET_TOP_APP_INFO);
        // Registered before the send so the reply cannot arrive ahead of its listener; the key
        // ties the reply to this request.
        nprm.createReceiver(2004287492, IDs.REPLY_TO_SEND_TOP_APP_INFO, mKey, mNPRL, false);

        Data_TopAppInfoRequest data = new Data_TopAppInfoRequest();
        data.setKey(mKey);

        DataPackage dp = DataPackageFactory.peekDataPackage(1);
        dp.setAction(2004287493);
        dp.setByteBuffer(data.toBytes());
        mShareManager.sendPackage(dp, mUser);
    }

}
