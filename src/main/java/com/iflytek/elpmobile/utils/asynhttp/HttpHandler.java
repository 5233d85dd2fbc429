/*
 * Android Handler that moves HTTP completion from the response thread to its own looper thread.
 * Response objects call onSuccess or onFailure, which post a message and drop the client
 * reference. handleMessage unpacks the message and forwards it to the IAsyncCallback. The weak
 * client reference also acts as a busy flag: setHttpClient refuses while a live client is held,
 * and cancel works through it.
 */
package com.iflytek.elpmobile.utils.asynhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.http.AsyncHttpClient;

import java.lang.ref.WeakReference;

public class HttpHandler extends Handler 
{
	
	/**
	 * These are message codes for msg.what, not HTTP statuses passed through.
	 */
	public final static int MSG_HTTP_OK = 200;
	public final static int MSG_HTTP_FAILURE = 201;
	
	
	private IAsyncCallback mCallBack = null; 
	private WeakReference<AsyncHttpClient> mClient = null;
	
	
	public HttpHandler() {
		super();
	}
	
	public HttpHandler(Looper looper) {
		super(looper);
	}
	
	
	public void handleMessage(android.os.Message msg) 
	{
		switch (msg.what) {
		case MSG_HTTP_OK:
			if(mCallBack != null){
				// For success, msg.obj carries the request URL.
				mCallBack.onSuccess(msg.obj.toString());
			}
			break;
		case MSG_HTTP_FAILURE:
			if(mCallBack != null){
				// Failure packs {url, msg} into obj and the code into arg1.
				String []err = (String[])msg.obj;
				mCallBack.onFailure(err[0], msg.arg1, err[1]);
			}
			break;
		default:
			break;
		}
	}
	
	public AsyncHttpClient getHttpClient() {
		// Only usable between setHttpClient and completion or cancel, since those leave mClient
		// null.
		return mClient.get();
	}
	
	public void setCallback(IAsyncCallback callback){
		mCallBack = callback;
	}
	
	public boolean setHttpClient(AsyncHttpClient client) {
		
		// A client that was already garbage collected counts as free.
		if (mClient != null && mClient.get() != null) {
			return false;
		}
		
		mClient = new WeakReference<AsyncHttpClient>(client);
		return true;
	}
	
	
	/**
	 * 请求成功
	 * @param url
	 */
	public void onSuccess(String url) {
		Log.i("onsucessfail", "null");
		sendMessage(obtainMessage(MSG_HTTP_OK, url));
		// Clearing the reference lets this handler accept a new client.
		mClient = null;
	}
	
	/**
	 * 
	 * 发送失败
	 * @param url
	 * @param code
	 * @param msg
	 */
	public void onFailure(String url, int code, String msg) {
		String []err = {url, msg};
		sendMessage(obtainMessage(MSG_HTTP_FAILURE, code, 0, err));
		mClient = null;
	}
	
	
	public void cancel(Context context) {
		if (mClient != null && mClient.get() != null) {
			mClient.get().cancelRequests(context, true);
			mClient = null;
		}
	}
	
}
