/*
 * BinaryHttpResponseHandler subclass bound to a BigAsyncHttpRespone. It also stores a request URL,
 * a weak HttpHandler reference and an IBinaryData listener set through setBinaryHandler.
 */
package com.iflytek.elpmobile.utils.asynhttp;

import com.iflytek.elpmobile.http.BigAsyncHttpRespone;
import com.iflytek.elpmobile.http.BinaryHttpResponseHandler;

import java.lang.ref.WeakReference;

public class MyBinaryHttpResponseHandler extends BinaryHttpResponseHandler {
	
	/**
	 * Two overloads: one receives the buffer alone, the other also receives the status code.
	 */
	public interface IBinaryData {
		
		public void onByteData(byte[] buffer);
		public void onByteData(int statusCode, byte[] buffer);
	}


	/**
	 * Weak, so this object does not keep the handler or its looper target alive.
	 */
	private WeakReference<HttpHandler> mHttpHandler = null;
	private String mUrl = "";
	private IBinaryData mBinaryData;
	
	
	public MyBinaryHttpResponseHandler(BigAsyncHttpRespone httpRespone, String url, HttpHandler h) {
		super(httpRespone);
		mUrl = url;
		mHttpHandler = new WeakReference<HttpHandler>(h);
	}
	
	public MyBinaryHttpResponseHandler(BigAsyncHttpRespone httpRespone, String url,
			String[] allowedContentTypes, HttpHandler h) {
		super(httpRespone, allowedContentTypes);
		mUrl = url;
		mHttpHandler = new WeakReference<HttpHandler>(h);
	}
	
	public void setBinaryHandler(IBinaryData b) {
		mBinaryData = b;
	}
}
