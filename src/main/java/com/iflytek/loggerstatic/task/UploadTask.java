/*
 * Carries the settings for one multipart file upload onto a background thread. The constructor
 * only stores them; run calls sendUpload, which packs them into a MultiPartUploadFile and passes
 * it to a new UploadFileManager.
 */
package com.iflytek.loggerstatic.task;

import android.content.Context;

import com.iflytek.loggerstatic.api.asyncupload.MultiPartUploadFile;
import com.iflytek.loggerstatic.intenet.UploadFileManager;

public class UploadTask extends Thread {
	private final static String TAG = "Collector";

	private Context mContext;
	private int commitId;
	private String filePath;
	private String uid;
	private String contextId;
	private String host;
	private String params;
	private int isRetry;
	private int index;
	private UploadFileManager manager;

	/**
	 * The parameter order differs from the MultiPartUploadFile constructor: here contextId follows
	 * host and params, there it precedes uid, so arguments must match this signature.
	 */
	public UploadTask(Context context, int commitId, String filePath,
			String uid, String host, String params, String contextId,
			int isRetry, int index) {
		// 强转成生命周期和app同一级别的
		mContext = context.getApplicationContext();
		this.commitId = commitId;
		this.filePath = filePath;
		this.contextId = contextId;
		this.host = host;
		this.uid = uid;
		this.isRetry = isRetry;
		this.params = params;
		this.index = index;
	}

	@Override
	public void run() {
		sendUpload();

	}

	/**
	 * Public, so calling it directly runs the upload on the caller's thread instead of this one.
	 */
	public void sendUpload() {
		manager = new UploadFileManager(mContext);
		MultiPartUploadFile file = new MultiPartUploadFile(host, params,
				contextId, uid, commitId, filePath, isRetry, index);

		manager.startUploadFile(file);
	}

}
