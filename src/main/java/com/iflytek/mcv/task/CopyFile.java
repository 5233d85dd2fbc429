/*
 * Background task that clears a destination directory and copies one file there through
 * Utils.copyFile, reporting onStart before the work and then onFinished or onError according to
 * the copy's result.
 */
package com.iflytek.mcv.task;

import android.os.AsyncTask;

import com.iflytek.mcv.utility.Utils;

import java.io.File;

/**
 * 清空目标目录，然后复制文件
 */
public class CopyFile extends AsyncTask<Void, Integer, Boolean> {

	private String mSrcFile = null;
	private String mDesDir = null;
	private OnCopyFileTaskFinish mOnTaskFinish = null;
	
	public interface OnCopyFileTaskFinish {
		void onStart();
		void onFinished();
		void onError();
	}
	
	public CopyFile(String srcFile, String desDir, OnCopyFileTaskFinish onTaskFinish) {
		mSrcFile = srcFile;
		mDesDir = desDir;
		mOnTaskFinish = onTaskFinish;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mOnTaskFinish.onStart();
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		File desFile = new File(mDesDir);
		File srcFile = new File(mSrcFile);
		// A missing source gives onError; a source equal to the destination path gives onFinished
		// with nothing changed.
		if (!srcFile.exists()) {
			return false;
		}
		if (srcFile.equals(desFile)) {
			return true;
		}
		if (!desFile.exists()) {
			desFile.mkdirs();
		}
		// The destination is created if missing and then cleared, so files already there are
		// removed before the copy.
		Utils.deleteDirectory(mDesDir);
		return Utils.copyFile(new File(mSrcFile), new File(mDesDir));
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			mOnTaskFinish.onFinished();
		} else {
			mOnTaskFinish.onError();
		}
	}
}
