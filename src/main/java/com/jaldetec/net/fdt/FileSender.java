/*
 * Drives one file upload from the sending side as a request and acknowledgement exchange. send
 * registers two receivers under a fresh key, one for acknowledgements and one for error replies,
 * then sends the request carrying that key to the target. Each acknowledgement lists block
 * indexes, where -1 marks a block already held, and the sender then finishes, waits or starts a
 * FileSenderThread for the rest. Each ending path removes this sender from the FileSenderManager,
 * and listener callbacks are posted to the main looper.
 */
package com.jaldetec.net.fdt;

import android.os.Handler;
import android.os.Looper;

import com.jaldetec.net.ByteBufferPackage;
import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverListener;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

import java.io.File;

class FileSender {

	private FDTManager		mFDTM = null;
	
	private FileSenderThread	mFileSenderThread = null;
	
	private FileSenderManager	mFSM = null;
	
	FileSender(FDTManager fdtm, FileSenderManager fsm)
	{
		mFDTM = fdtm;
		mFileSenderThread = null;
		mFSM = fsm;
		
	}
	
	/**
	 * Returns false without sending when the manager, task, path or target is null, or the file is
	 * missing; only the missing file notifies the listener.
	 */
	boolean send(final FileSendTask fst)
	{
		if (mFSM == null || fst == null || fst.mPath == null 
				|| fst.mTarget == null)
			return false;
		
		File file = new File(fst.mPath);
		//File not exists, return false.
		if (!file.exists()){
			//onError.
			if (fst.mListener != null)
			{
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable(){

					@Override
					public void run() {
						fst.mListener.onError(5361346);
					}
				});
				
			}
			return false;
		}
		
		NetManager nm = mFDTM.mNetManager;
		final NetDataReceiverManager ndrm =	nm.getNetDataReceiverManager();
		// One key ties both receivers to this request, keeping replies to this send apart from
		// others on the same action.
		final int k = ndrm.createKey(2004287492, 
				5361521);
		
		ndrm.createReceiver(2004287492, 
				5361521, 
				k, new NetDataReceiverListener(){
					@Override
					public void run(int key, ByteBufferPackage pack, NetUser nu) {
						// Packets from any user but the task's target are ignored.
						if (nu.equals(fst.mTarget))
						{
							Data_SendFileAck sfa = new Data_SendFileAck();
							if (sfa.fromBytes(pack.getByteBuffer()))
							{
								int size = sfa.getFileBlockSize();
								int[] indexes = sfa.getFileBlockIndexes();
								
								int dkey = sfa.getDataKey();
								
								//Prepare to sending file.
								if (mFileSenderThread != null && mFileSenderThread.isAlive())
								{
									mFileSenderThread.interrupt();
								}
								
								// A size of -1 only renews both receivers and keeps waiting for a
								// later acknowledgement.
								if (size == -1)
								{
									//No permission
									ndrm.touch(2004287492,
											 5361521, key);
									ndrm.touch(2004287492,
											5361523, key);
									return;
								}
								else if (size >= -1)
								{
									// Done when every index is -1 or the list is empty; for
									// example {-1, -1} finishes while {-1, 3} still needs block 3.
									boolean finish = true;
									for (int k : indexes)
									{
										if (k != -1)
										{
											finish = false;
											break;
										}
									}
									
									if (finish || size == 0 || indexes.length == 0)
									{
										//Received. release resource.
										ndrm.kill(2004287492,
												 5361521, key);
										
										ndrm.kill(2004287492,
												5361523, key);
										//on Complete.
										
										if (fst.mListener != null)
										{
											Handler h = new Handler(Looper.getMainLooper());
											h.post(new Runnable(){

												@Override
												public void run() {
													// Progress is reported as 1 before onComplete, also
													// when this round sent no block.
													fst.mListener.onDataSended(1);
													fst.mListener.onComplete();
												}
											});
										}
										mFSM.remove(FileSender.this);
										return;
									}
									else
									{
										//Send data.
										mFileSenderThread = new FileSenderThread(
												mFDTM, fst.mTarget, fst.mPath, size,
												key, dkey, indexes, fst.mListener);
										// The thread sends the indexes that are not -1 with the
										// acknowledgement's data key; both receivers are renewed
										// here and again by the thread after each block.
										mFileSenderThread.start();
										ndrm.touch(2004287492,
												 5361521, key);
										ndrm.touch(2004287492,
												5361523, key);
									}
								}
								else 
								{
									//error occured.
									ndrm.kill(2004287492,
											 5361521, key);
									
									ndrm.kill(2004287492,
											5361523, key);
									//onError
									if (fst.mListener != null)
									{
										// Sizes below -1 land here, ending the send with an error
										// code after both receivers are killed.
										Handler h = new Handler(Looper.getMainLooper());
										h.post(new Runnable(){

											@Override
											public void run() {
												fst.mListener.onError(5361347);
											}
										});
									}
									mFSM.remove(FileSender.this);
								}
							}
						}
					}

					@Override
					public void onTimeOut(int action, int id, final int key) {
						//error occured.
						if (fst.mListener != null)
						{
							Handler h = new Handler(Looper.getMainLooper());
							h.post(new Runnable(){

								@Override
								public void run() {
									fst.mListener.onError(5361344);
								}
							});
						}
						// Only the error receiver is killed here; the error receiver's own
						// time-out likewise kills only the acknowledgement receiver.
						ndrm.kill(2004287492, 5361523, key);
						mFSM.remove(FileSender.this);
						
					}}, false);

		final int k2 = k;
		ndrm.createReceiver(2004287492, 
				5361523, 
				k2, new NetDataReceiverListener(){
					@Override
					public void run(int key, ByteBufferPackage pack, NetUser nu) {
						if (nu.equals(fst.mTarget))
						{
							// Any parsable error reply from the target ends the send with one
							// fixed code, whatever the reply holds.
							Data_SendFileErr sfa = new Data_SendFileErr();
							if (sfa.fromBytes(pack.getByteBuffer()))
							{
								//sending error.
								//onError
								if (fst.mListener != null)
								{
									Handler h = new Handler(Looper.getMainLooper());
									h.post(new Runnable(){

										@Override
										public void run() {
											fst.mListener.onError(5361345);
										}
									});
								}
								ndrm.kill(2004287492,
										 5361521, key);
								
								ndrm.kill(2004287492,
										5361523, key);
								mFSM.remove(FileSender.this);
								return;
							}
						}
					}

					@Override
					public void onTimeOut(int action, int id, final int key) {
						//error occured.
						if (fst.mListener != null)
						{
							Handler h = new Handler(Looper.getMainLooper());
							h.post(new Runnable(){

								@Override
								public void run() {
									fst.mListener.onError(5361344);
								}
							});
						}
						ndrm.kill(2004287492, 
								5361521, key);
						mFSM.remove(FileSender.this);
						
					}}, false);
		
		//Send request.
		DataPackage dp = DataPackageFactory.peekDataPackage(1);
		// The request goes out only after both receivers exist, so even an immediate reply has a
		// receiver waiting.
		dp.setAction(2004287493);
		Data_SendFileReq req = new Data_SendFileReq(fst.mPath);
		req.setKey(k);
		dp.setByteBuffer(req.toBytes());
		nm.sendPackage(dp, fst.mTarget);
		
		return true;
	}
	
	/**
	 * Only stops the block thread; the receivers are killed by the reply and time-out paths.
	 */
	void destroy()
	{
		if (mFileSenderThread != null && mFileSenderThread.isAlive())
		{
			mFileSenderThread.interrupt();
		}
	}
}
