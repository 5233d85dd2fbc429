/*
 * Thread that answers an incoming file offer. While the listener is on hold, it loops every 100 ms
 * and sends an ack with block size -1 on the first pass and every fifth pass after. After the
 * wait, acceptance posts onStart with a new FileReceiver to the main thread, and refusal sends an
 * ack with -2. Each ack carries mCmdKey inside a factory DataPackage with a fixed action.
 */
package com.jaldetec.net.fdt;

import android.os.Handler;
import android.os.Looper;

import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

class FileAccepter extends Thread {
	private FDTManager mFDTM;
	private int mCmdKey;
	private NetUser mNetUser;
	private String mPath;
	private long mSize;
	private int mBlockSize;
	private int mTouchCount;
	private FileAcceptListener mFAL;

	FileAccepter(FDTManager fdtm, int key, NetUser nu, String path, long size,
			int blockSize, FileAcceptListener fal) {

		mFDTM = fdtm;
		mCmdKey = key;
		mNetUser = nu;
		mPath = path;
		mSize = size;
		mBlockSize = blockSize;
		mTouchCount = 0;
		mFAL = fal;
	}

	@Override
	public void run() {
		// Without a listener nothing is sent back to the offering user.
		if (mFAL == null) {
			return;
		}
		try {
			
			
			for (; mFAL.isOnHold();) {
				if ((mTouchCount == 0)) {
					NetManager nm = mFDTM.mNetManager;
					Data_SendFileAck ack = new Data_SendFileAck(-1, 0);
					ack.setKey(mCmdKey);
					DataPackage pack = DataPackageFactory.peekDataPackage(1);
					pack.setAction(2004287492);
					pack.setByteBuffer(ack.toBytes());
					nm.sendPackage(pack, mNetUser);
				}
				
				// Counts 0 to 4 and wraps, so acks go out about every 500 ms.
				mTouchCount = ((++mTouchCount) % 5);
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt ends the wait but still falls through to the isAccepted
					// decision.
					break;
				}
			}
			

			if (mFAL.isAccepted()) {
				// onStart and the FileReceiver construction run on the main thread, not this one.
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					
					@Override
					public void run() {
						mFAL.onStart(new FileReceiver(mFDTM, mCmdKey, mNetUser, mPath, mSize,
								mBlockSize));
					}
				});
				
			} else {

				NetManager nm = mFDTM.mNetManager;
				Data_SendFileAck ack = new Data_SendFileAck(-2, 0);
				ack.setKey(mCmdKey);
				DataPackage pack = DataPackageFactory.peekDataPackage(1);
				pack.setAction(2004287492);
				pack.setByteBuffer(ack.toBytes());
				nm.sendPackage(pack, mNetUser);
				return;
			}
		} catch (Exception e) {
			// Any exception ends the thread without a reply.
			e.printStackTrace();
			return;
		}
	}
}
