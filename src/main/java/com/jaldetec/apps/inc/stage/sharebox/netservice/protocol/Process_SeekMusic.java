/*
 * Sends a seek request that carries the position in a Data_MusicSeek, tagged with a key made for
 * MUSIC_SEEK_TO.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

public class Process_SeekMusic {

    private static final String TAG = "Process_SeekMusic";

    public Process_SeekMusic(NetManager netMgr, NetUser netUser, int position) {
        // A null manager or user means nothing is sent.
        if (netMgr == null || netUser == null) {
            return;
        }
        NetDataReceiverManager nprm = netMgr.getNetDataReceiverManager();
        // No receiver is registered for this key here, so this class sends without waiting for any
        // reply.
        int key = nprm.createKey(2004287493, IDs.MUSIC_SEEK_TO);

        DataPackage dp = DataPackageFactory.peekDataPackage(1);
        dp.setAction(2004287493);
        Data_MusicSeek dms = new Data_MusicSeek(position);
        dms.setKey(key);
        dp.setByteBuffer(dms.toBytes());
        netMgr.sendPackage(dp, netUser);
    }
}
