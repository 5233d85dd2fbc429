/*
 * Public entry point for file transfer. The constructor starts an FDTThread, which queues outgoing
 * sends, and a FileReceiverManager that receives the accept listener. Receive directory and block
 * size are package fields read by the transfer classes. After destroy, sendFile does nothing
 * because the thread reference is cleared.
 */
package com.jaldetec.net.fdt;

import android.os.Environment;
import android.util.Log;

import com.jaldetec.net.NetManager;
import com.jaldetec.net.NetUser;

public class FDTManager {
	
	private static final String TAG = "FDTManager";
	
	public static final int ERROR_CODE_TIMEOUT = 5361344;
	public static final int ERROR_CODE_REMOTE_IO = 5361345;
	public static final int ERROR_CODE_LOCAL_IO = 5361346;
	public static final int ERROR_CODE_CANCEL = 5361347;
	
	/**
	 * Defaults to the external storage root; setReceiveDirectory(null) restores this.
	 */
	String mDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Setting 0 or a negative size falls back to 1024.
	 */
	int mBlockSize = 1024;
	
	NetManager mNetManager;
	
	private FDTThread mThread;
	private FileReceiverManager mFRM;
	
	public FDTManager(NetManager nm, FileAcceptListener fal) {
		mNetManager = nm;
		mThread = new FDTThread(this);
		// The thread starts before its handler exists, so an immediate sendFile can be dropped by
		// FDTThread.sendFile.
		mThread.start();
		if (fal == null) {
			// The default listener is never on hold and always accepts, so FileAccepter skips
			// waiting and starts the receiver at once, only logging progress, errors and
			// completion.
			fal = new FileAcceptListener() {
				
				@Override
				public void onCancel() {
					
				}

				public boolean isOnHold() {
					return false;
				}
				
				@Override
				public void onStart(FileReceiver fr) {
					fr.setFileReceiveListener(new FileReceiveListener() {
						
						@Override
						public void onError(int error_code) {
							Log.e(TAG, "receive error!" + error_code);
						}
						
						@Override
						public void onDataReceived(float per) {
							Log.e(TAG, "receive:" + String.format("%s", per));
						}
						
						@Override
						public void onComplete(String path) {
							Log.e(TAG, "receive complete! " + path);
							
						}
					});
				}
				
				@Override
				public boolean isAccepted() {
					return true;
				}
			};
		}
		mFRM = new FileReceiverManager(this, fal);
	}
	
	/**
	 * 设置文件接收路径
	 * @param dir 为空时表示目录默认为SD卡根目录
	 */
	public void setReceiveDirectory(String dir) {
		if (dir == null) {
			mDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			mDirectory = dir;
		}
	}
	
	public String getReceiveDirectory() {
		return mDirectory;
	}
	
	public void destroy() {
		if (mThread != null) {
			// Posts the quit message and forgets the thread, which makes later sendFile calls
			// no-ops.
			mThread.quit();
			mThread = null;
		}
		if (mFRM != null) {
			mFRM.destroy();
		}
	}

	public void sendFile(String path, NetUser target, FileSendListener fsl) {
		
		if (mThread != null) {
			mThread.sendFile(path, target, fsl);
		}
	}
	
	public void setBlockSize(int size) {
		mBlockSize = size <= 0 ? 1024 : size;
	}


}
