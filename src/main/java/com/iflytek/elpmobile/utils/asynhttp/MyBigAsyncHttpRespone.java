/*
 * Response adapter for large binary downloads. It builds a BinaryHttpResponseHandler that points
 * back at itself and returns it from getHttpResponseHandler. Start, data chunks, end and cancel
 * checks go to an IBinaryData listener. Failures go to the HttpHandler with code 500, while
 * success reaches only the listener.
 */
package com.iflytek.elpmobile.utils.asynhttp;

import com.iflytek.elpmobile.http.AsyncHttpResponseHandler;
import com.iflytek.elpmobile.http.BigAsyncHttpRespone;
import com.iflytek.elpmobile.http.BinaryHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class MyBigAsyncHttpRespone extends BigAsyncHttpRespone {

	public interface IBinaryData {
		public void onByteData(int StatusCode, Header[] headers, byte[] buffer, int offset);
		public void onByteBegin(int total);
		public void onByteEnd();
		public boolean isCancel();
	}


	/**
	 * Held weakly so a pending download does not keep the handler alive; if it has been collected,
	 * failures are dropped.
	 */
	private WeakReference<HttpHandler> mHttpHandler = null;
	private String mUrl = "";
	private IBinaryData mBinaryData;

	private BinaryHttpResponseHandler mResponseHandler = null;



	public MyBigAsyncHttpRespone(String url, HttpHandler h) {
		super();
		mResponseHandler = new BinaryHttpResponseHandler(this);
		mUrl = url;
		mHttpHandler = new WeakReference<HttpHandler>(h);
	}

	public MyBigAsyncHttpRespone(String url, String[] allowedContentTypes,
			HttpHandler h) {
		super();
		mResponseHandler = new BinaryHttpResponseHandler(this, allowedContentTypes);

		mUrl = url;
		mHttpHandler = new WeakReference<HttpHandler>(h);
	}

	public void setBinaryHandler(IBinaryData b) {
		mBinaryData = b;
	}

	@Override
	public AsyncHttpResponseHandler getHttpResponseHandler() {
		return mResponseHandler;
	}

	@Override
	public void onStart(int ContentLength) {
		// There is no null check here or in onFinish, so setBinaryHandler must be called before
		// the request starts.
		mBinaryData.onByteBegin(ContentLength);
	}
	
	public void onFinish() {
		mBinaryData.onByteEnd();
	}
	
	/**
	 * Each chunk goes to the listener with its offset after the base class has handled it.
	 */
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, int offset) {
		super.onSuccess(statusCode, headers, responseBody, offset);
		
		if(mBinaryData != null){
			mBinaryData.onByteData(statusCode, headers, responseBody, offset);
		}
		
	}
	
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		
		if (mHttpHandler.get() != null) {
			// The status is always reported as 500, whatever the real cause.
			mHttpHandler.get().onFailure(mUrl, 500, content);
		}
	}
	
	/**
	 * With no listener this answers false, so the download keeps going.
	 */
	public boolean onCancel(){
		if(mBinaryData != null)
			return mBinaryData.isCancel();
		else
			return false;
	}

}
