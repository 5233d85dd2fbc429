/*
 * Sends an HTTP request on behalf of a caller-supplied HttpCallBack and hands back either the
 * response text or an error message. sendRequestUrl goes through request, which builds a fresh
 * inner HttpHandler for each call, attaches the callback and passes the parameters to an
 * HttpDataHelper. When that helper finishes, it calls onSuccess or onFailure on the handler, and
 * these forward to the callback.
 */
package com.iflytek.elpmobile.utils.asyhttp.helper;

import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.asynhttp.IAsyncCallback;

/**
 * 调用者只需要实现 HttpCallBack 接口 并将时间的起点放在 success处就行了
 */
public class AsyHttpHandlerHelper  {
	
	private static AsyHttpHandlerHelper mInstance = null;
	
	/**
	 * Created lazily on first use; every later call returns the same instance.
	 */
	public static AsyHttpHandlerHelper getInstance(){
		if(mInstance == null){
			mInstance = new AsyHttpHandlerHelper();
		}
		return mInstance;
	}
	
	private AsyHttpHandlerHelper() {
		
	}

	private void request(String url, RequestParams param, HttpCallBack callback){
		
		// A new handler per call means each request has its own HttpDataHelper and result, so
		// concurrent requests do not overwrite each other's data.
		HttpHandler handler = new HttpHandler();
        handler.setHttpCallBackListenner(callback);
        handler.request(param, url);
	}
	
	public void sendRequestUrl(RequestParams params, String url,
			HttpCallBack callback) {
		request(url, params, callback);
	}
	
	
	public interface HttpCallBack {
		void success(String result);
		void fail(String errorMsg);
	}

	public class HttpHandler implements IAsyncCallback{
		
		private HttpDataHelper mHelper = null;
		private String mResult = "";
		private HttpCallBack mCallBack = null;
		
		public HttpHandler() {
			mHelper = new HttpDataHelper();
			mHelper.setIAsyncCallback(this);
		}
		
		public void setHttpCallBackListenner (HttpCallBack callBack){
			mCallBack = callBack;
		}
		
		public void request(String content, String url){
			
				mHelper.request(url, content);
		}
		public void request(RequestParams params, String url){
			
				mHelper.request(url, params);
		}
		
		
		@Override
		public void onSuccess(String url) {
			
			// The helper stored the body in onParse before signalling success, so getData already
			// holds this response here.
			mResult = mHelper.getData();
			
			if(mCallBack != null){
				mCallBack.success(mResult);
			}		
		}
		
		@Override
		public void onFailure(String url, int code, String msg) {
			// Only the message reaches the caller; the URL and code are dropped.
			if(mCallBack != null){
				mCallBack.fail(msg);
			}
		}
	}
}
