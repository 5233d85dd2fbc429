/*
 * Reads requested blocks of a file on a background thread and sends each to the target tagged with
 * the data key. A negative index marks a block the target already holds and only advances
 * progress. After each sent block the command receivers under the command key are renewed and
 * progress is posted to the main looper. Interruption, end of file or an I/O error ends the loop,
 * and the file is then closed.
 */
package com.jaldetec.net.fdt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaldetec.net.DataPackage;
import com.jaldetec.net.DataPackageFactory;
import com.jaldetec.net.NetDataReceiverManager;
import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FileSenderThread extends Thread{

	private NetUser		mTarget;
	private String		mPath;
	private int			mBlockSize;
	private int			mCmdKey;
	private int			mDataKey;
	private int[]		mBlockIndexes;
	private FileSendListener	mFSL;
	
	private FDTManager mFDTM;
	
	private static final String TAG = "FileSenderThread";
	
	FileSenderThread(FDTManager fdtm, NetUser target, 
			String path, int blockSize, int cmdKey, 
			int dataKey, int[] blockIndexes,
			FileSendListener listener)
	{
		mFDTM = fdtm;
		mTarget = target;
		mPath = path;
		mBlockSize = blockSize;
		mCmdKey = cmdKey;
		mDataKey = dataKey;
		mBlockIndexes = blockIndexes;
		mFSL = listener;
	}
	
	@Override
	public void run()
	{
		
		// Bad arguments or a missing or unopenable file end the thread with no listener call.
		if (mFDTM == null || mFDTM.mNetManager == null 
				|| mTarget == null || mPath == null
				|| mBlockSize <= 0 || mBlockIndexes == null 
				|| mBlockIndexes.length == 0)
			return;
		
		//Send blocks of data of the file.
		//Open file to read data.
		File file = new File(mPath);
		if (!file.exists())
		{
			return;
		}
		
		RandomAccessFile raFile;
		try {
			raFile = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			byte[] buffer = new byte[mBlockSize];
			
			NetManager nm = mFDTM.mNetManager;
			
			int j = 0;
			for (int i : mBlockIndexes)
			{
				try {
					if (i < 0)
					{
						j++;
						// Progress counts skipped and sent blocks alike, e.g. the third of four
						// indexes gives 0.75.
						final float per = (float)j / mBlockIndexes.length;
						if (mFSL != null)
						{
							Handler h = new Handler(Looper.getMainLooper());
							h.post(new Runnable(){

								@Override
								public void run() {
									mFSL.onDataSended(per);
								}
							});
						}
						continue;
					}
					// The long cast keeps the offset from overflowing int, as with block 40000 of
					// 65536 bytes, about 2.6 GB.
					raFile.seek(((long)i) * mBlockSize);
					int count = raFile.read(buffer);
					Data_SendFileDat dat;
					// A short read, normally the file's last block, is copied into an exact-size
					// array; zero or -1 means the index lies past the end and stops sending.
					if (count == mBlockSize)
					{
						dat = new Data_SendFileDat(i, buffer);
					}
					else if (count > 0)
					{
						byte[] buf1 = new byte[count];
						System.arraycopy(buffer, 0, buf1, 0, count);
						dat = new Data_SendFileDat(i, buf1);
					}
					else
					{
						break;
					}
					
					dat.setKey(mDataKey);
					
					//Send data.
					DataPackage dp = DataPackageFactory.peekDataPackage(1);
					dp.setAction(2004287490);
					dp.setByteBuffer(dat.toBytes());
					nm.sendPackage(dp, mTarget);
					
					//Keep the command receivers alive while data is being sent.
					NetDataReceiverManager ndrm = nm.getNetDataReceiverManager();
					ndrm.touch(2004287492,
							 5361521, mCmdKey);
					ndrm.touch(2004287492,
							5361523, mCmdKey);
					
					j++;
					final float per = (float)j / mBlockIndexes.length;
					if (mFSL != null)
					{
						Handler h = new Handler(Looper.getMainLooper());
						h.post(new Runnable(){

							@Override
							public void run() {
								mFSL.onDataSended(per);
							}
						});
					}
					
					try {
						// An interrupt from FileSender ends the loop here, since a pending
						// interrupt makes sleep throw at once.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Log.w(TAG, "The thread is interrupted!");
						break;
					}
				} catch (IOException e) {
					
					// A seek or read failure reports an error and stops; later blocks are not
					// sent.
					e.printStackTrace();
					if (mFSL != null)
					{
						Handler h = new Handler(Looper.getMainLooper());
						h.post(new Runnable(){

							@Override
							public void run() {
								mFSL.onError(5361346);
							}
						});
					}
					break;
				}
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		try {
			raFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
