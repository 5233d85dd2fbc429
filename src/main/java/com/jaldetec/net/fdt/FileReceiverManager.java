/*
 * Listens for incoming file-send requests and, for each one that parses, either refuses it when
 * the destination directory lacks room or starts a FileAccepter to receive the file. The
 * constructor registers this object on the request action, and destroy kills that same action, id
 * and zero key to unregister it.
 */
package com.jaldetec.net.fdt;

import android.os.Build;

import com.jaldetec.net.ByteBufferPackage;
import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverListener;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

import java.io.File;

class FileReceiverManager implements NetDataReceiverListener {

	FDTManager		mFDTM = null;
	FileAcceptListener mFAL = null;
	
	FileReceiverManager(FDTManager fdtm, FileAcceptListener fal)
	{
		mFDTM = fdtm;
		mFAL = fal;
		NetManager nm = fdtm.mNetManager;
		NetDataReceiverManager ndrm = nm.getNetDataReceiverManager();
		ndrm.createReceiver(2004287493, 5361520,
				0, this, true);
	}
	
	void destroy()
	{
		NetManager nm = mFDTM.mNetManager;
		NetDataReceiverManager ndrm = nm.getNetDataReceiverManager();
		ndrm.kill(2004287493, 5361520,
				0);
		
	}
	
	@Override
	public void run(int key, ByteBufferPackage pack, NetUser nu) {
		Data_SendFileReq req = new Data_SendFileReq();
		
		// A request whose bytes do not parse is dropped with no reply.
		if (req.fromBytes(pack.getByteBuffer()))
		{
			//Verify free space.
			NetManager nm = mFDTM.mNetManager;
			// File.getFreeSpace exists only from API level 9, so older devices skip the check and
			// accept any size.
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				long size = req.getSize();
				File dir = new File(mFDTM.mDirectory);
				long freeSpace = dir.getFreeSpace();
				
				// For example a 50 MB file against 20 MB free is refused, while equal sizes pass.
				if (freeSpace < size)
				{
					//No freeSpace, return error
					Data_SendFileErr err = new Data_SendFileErr(5361345);
					// The refusal carries the key the request arrived with and goes back to the
					// requesting user.
					err.setKey(key);
					DataPackage dpk = DataPackageFactory.peekDataPackage(1);
					dpk.setAction(2004287492);
					dpk.setByteBuffer(err.toBytes());
					nm.sendPackage(dpk, nu);
					return;
				}
			}
			
			//Can receive the file, start receive.
			String path = req.getPath();
			long fsize = req.getSize();
			FileAccepter fa = new FileAccepter(mFDTM, key, nu, 
					path, fsize, mFDTM.mBlockSize, mFAL);
			fa.start();
			
			
		}
		
	}

	@Override
	public void onTimeOut(int action, int id, int key) {
		//Do nothing.
		
	}

}
