/*
 * Wraps one file download as an OkHttpClientManager download callback. The caller sets the URL,
 * destination path and listener, then calls HttpDownLoad, which creates the folder for the .tmp
 * working file and passes the URL, path and this object to OkHttpClientManager.downloadAsyn. Each
 * progress, error and response callback is handed on to the current IDownloadCallback when one is
 * set, and isCancel asks that listener whether to stop. All of these are plain fields, so they
 * must be set before HttpDownLoad runs.
 */
package com.iflytek.elpmobile.utils.asynhttp;

import android.content.Context;

import com.iflytek.elpmobile.http.OkHttpClientManager;

import java.io.File;

import okhttp3.Request;

public class DownloadRequest extends OkHttpClientManager.DownloadCallback<String>{

	public static final int TIME_OUT = 20 * 1000;

	public interface IDownloadCallback {
		public void onProcess(int percent);

		public void onSuccess();

		public void onFailure(int failcode, String msg);

		public void setDownloadState(boolean isCancel);// 用于取消下载的

		public boolean cancelDownLoad();// 用于中间过程中取消下载的
	}

	private String mFilePath = "";
	private IDownloadCallback mListener = null;
	private String mUrl = "";
	private String[] mAllowedContentTypes = null;
	private Context mContext = null;
	private boolean mRangeDownload=false;
	
	public DownloadRequest(Context context) {

		mContext = context;
	}

	public void setUrlAndDesPath(String url, String filePath) {
		mUrl = url;
		mFilePath = filePath;
	}

	public String getDesPath() {
		return mFilePath;
	}
	
	public String getCurrentUrl(){
		return mUrl;
	}
	public void setIDownloadCallback(IDownloadCallback listener) {
		mListener = listener;
	}

	public void HttpDownLoad() {
		HttpDownLoad(mListener);
	}
	
	public void setAllowedContentTypes(String[] allowedContentTypes){
		mAllowedContentTypes = allowedContentTypes;
	}

	public File getCurrentFile(){
		// The working file is the destination path with .tmp added, e.g. /sdcard/a.apk gives
		// /sdcard/a.apk.tmp.
		return new File(mFilePath + ".tmp");
	}
	
	public void setRangeDownload(boolean isRange){
		mRangeDownload=isRange;
	}
	
	public void HttpDownLoad(IDownloadCallback listener) {
		// Storing the listener here replaces any set through setIDownloadCallback, so later
		// callbacks and isCancel use this one.
		mListener = listener;
		File currentFile=this.getCurrentFile();
		// getParentFile is null for a bare file name, and then no folder is created.
		if(currentFile.getParentFile() != null) {
			if(!currentFile.getParentFile().exists()) {
				currentFile.getParentFile().mkdirs();
			}
		}
		OkHttpClientManager.downloadAsyn(mUrl, mFilePath, this); 
	}

	public void cancelDownLoad(boolean isCancel) {
		if (mListener != null) 
			mListener.setDownloadState(true);
	}

	/**
	 * With no listener this returns false, so the download is never cancelled this way.
	 */
	@Override
	public boolean isCancel() {
		if (mListener != null) 
			return mListener.cancelDownLoad();
		else
			return false;
	}

	@Override
	public void onProcess(Request req, int process) {
		if (mListener != null) {
			mListener.onProcess(process);
		}
	}

	@Override
	public void onError(Request request, Exception e) {
		if (mListener != null) {
			// The failcode is always -1 here, and the message is the exception's toString text.
			mListener.onFailure(-1, e.toString());
		}
		
	}

	@Override
	public void onResponse(String response) {
		if (mListener != null) {
			mListener.onSuccess();
		}
		
	}
}
