/*
 * Looper thread for outgoing transfers. run prepares a looper, creates FDTHandler on it and loops.
 * quit and sendFile, called from other threads, post messages to that handler.
 */
package com.jaldetec.net.fdt;

import android.os.Looper;
import android.os.SystemClock;

import com.jaldetec.net.NetUser;

class FDTThread extends Thread {

	FDTHandler mHandler;
	FDTManager mFDTM;
	
	FDTThread(FDTManager fdtm) {
		mFDTM = fdtm;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new FDTHandler(mFDTM);
		boolean running = true;
		while (running) {

			// A normal quit ends the loop; an exception thrown out of a message re-enters
			// Looper.loop on the same queue.
			running = false;
			try {
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
				running = true;
			}
		}
	}
	
	void quit() {
		
		// Sends the quit message as soon as the handler exists; while it is missing and the thread
		// is alive, retries every 50 ms for about 200 ms. If the handler appears after 100 ms,
		// quit is sent on the third pass.
		boolean running = true;
		long uptime = SystemClock.uptimeMillis();
		while (running) {
			running = false;
			
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainQuitMessage());
			} else if (isAlive()) {
				running = true;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					running = false;
				}
				
				if (Math.abs(SystemClock.uptimeMillis() - uptime) > 200) {
					running = false;
				}
			}
		}
	}
	
	void sendFile(String path, NetUser target, FileSendListener fsl) {
		// Requests made before the handler exists are dropped silently.
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainSendFileMessage(path, target, fsl));
		}
	}
}
