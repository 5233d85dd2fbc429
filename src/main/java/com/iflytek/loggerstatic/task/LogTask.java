/*
 * Uploads one log file on a background thread: run calls sendLog, which builds an UploadManager
 * from the application context and hands it the file.
 */
package com.iflytek.loggerstatic.task;

import android.content.Context;
import android.util.Log;

import com.iflytek.loggerstatic.intenet.UploadManager;

import java.io.File;

public class LogTask extends Thread {
	private final static String TAG = "Collector";

	private Context mContext;
	private File mLogFile;
	private UploadManager mUploadManager;

	public LogTask(Context context, File file) {
		// 强转成生命周期和app同一级别的
		mContext = context.getApplicationContext();
		mLogFile = file;
	}

	@Override
	public void run() {
		sendLog();

	}

	public void sendLog() {
		// Any exception from creating the manager or uploading is caught and only logged, so the
		// thread ends without reporting failure.
		try {
			mUploadManager = new UploadManager(mContext);
			mUploadManager.upLoadMessage(mLogFile);
		} catch (Exception e) {
			Log.e("qqtest" + TAG, "exception");
		}
	}

}
