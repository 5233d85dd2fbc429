/*
 * Handler that runs on the FDTThread looper. A send-file message carries a FileSendTask, which
 * gets a new sender from FileSenderManager; the sender is removed again when send returns false. A
 * quit message destroys the sender manager and then stops the current looper.
 */
package com.jaldetec.net.fdt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaldetec.net.NetUser;

class FDTHandler extends Handler {
	
	private static final int MSG_QUIT = -1;
	/**
	 * @obj FileSendTask 文件发送任务
	 */
	private static final int MSG_SEND_FILE = 0;
	
	
	private FileSenderManager mFSM;
	
	/**
	 * The default Handler constructor binds to the calling thread's looper, so FDTThread creates
	 * this only after Looper.prepare.
	 */
	FDTHandler(FDTManager fdtm) {
		mFSM = new FileSenderManager(fdtm);
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case MSG_SEND_FILE:
			if (msg.obj instanceof FileSendTask) {
				sendFile((FileSendTask)msg.obj);
			}
			break;
		case MSG_QUIT:
			mFSM.destroy();
			// Must run on the looper thread, so myLooper is this handler's own looper.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	Message obtainQuitMessage() {
		return obtainMessage(MSG_QUIT);
	}
	
	Message obtainSendFileMessage(String path, NetUser target, FileSendListener fsl) {
		FileSendTask fst = new FileSendTask(path, target, fsl);
		return obtainMessage(MSG_SEND_FILE, fst);
	}
	
	private void sendFile(FileSendTask fst) {
		FileSender fs = mFSM.createSender();
		if (!fs.send(fst)) {
			mFSM.remove(fs);
		}
	}
}
