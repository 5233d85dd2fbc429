/*
 * Background task that empties a destination directory and copies a source folder into it with a
 * filter from the listener, reporting onStart before the work and onFinished or onError after it.
 * A missing source gives onError; the same source and destination path gives onFinished without
 * touching any file.
 */
package com.iflytek.mcv.task;

import android.os.AsyncTask;

import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.ExecutorService;

/**
 * 清空目标目录并把源目录的所有内容复制到目标目录
 */
public class ClearAndCopyDir extends AsyncTask<Void, Integer, Boolean> {
	public final static ExecutorService singleThreadExecutor = ParamPool.newFixedThreadPool(0, 1, "ply-cac-");
	private String mSrc = null;
	private String mDes = null;
	private OnClearAndCopyDirTaskListener mOnTaskFinish = null;
	
	public interface OnClearAndCopyDirTaskListener {
		void onStart();
		void onFinished();
		void onError();
		FilenameFilter filter();
	}
	
	public ClearAndCopyDir(String src, String des, OnClearAndCopyDirTaskListener onTaskFinish) {
		mSrc = src;
		mDes = des;
		mOnTaskFinish = onTaskFinish;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mOnTaskFinish.onStart();
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		File desFile = new File(mDes);
		File srcFile = new File(mSrc);
		if (!srcFile.exists()) {
			return false;
		}
		// File.equals compares path strings, so one directory written two ways, such as relative
		// and absolute, is not recognised as the same.
		if (srcFile.equals(desFile)) {
			return true;
		}
		if (!desFile.exists()) {
			desFile.mkdirs();
		}
		// The directory is created if needed and then cleared before copying; true is returned
		// whenever the source exists, whatever the copy does.
		Utils.deleteDirectory(mDes);
		Utils.copyFolder(mSrc, mDes, mOnTaskFinish.filter());
		return true;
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
