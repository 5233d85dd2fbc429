/*
 * The entry point for HTTP calls: sendRequestUrl logs the URL and builds a new HttpHandler for
 * each request. That handler owns a new HttpDataHelper, which sends the call through
 * OkHttpClientManager. The handler turns the helper's results into HttpCallBack.success with the
 * response body or HttpCallBack.fail with the error text. Each request has its own helper, so
 * overlapping requests keep separate results.
 */
package com.iflytek.elpmobile.http;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.asynhttp.IAsyncCallback;

public class HttpClientHandler {

	/**
	 * Created lazily by getInstance; the public constructor also allows separate instances.
	 */
	private static HttpClientHandler mInstance = null;

	public interface HttpCallBack {
		void success(String data);

		void fail(String data);
	}

	public HttpClientHandler() {
	}

	private void request(final String url, RequestParams content,
			HttpCallBack callBack) {
		// URLs that contain "password" are not logged.
		if (url.indexOf("password") < 0) {
			ManageLog.A("http", "Send request url=" + url);
		}
		HttpHandler HH = new HttpHandler();
		HH.setHttpCallBackListenner(callBack);
		HH.request(content, url);
	}

	public void sendRequestUrl(RequestParams params, String url,
			HttpCallBack callBack) {
		request(url, params, callBack);
	}

	public static HttpClientHandler getInstance() {
		if (mInstance == null) {
			mInstance = new HttpClientHandler();

		}
		return mInstance;
	}

	public class HttpHandler implements IAsyncCallback {
		private HttpDataHelper mHelper = null;
		private String mResult = "";
		private HttpCallBack mCallBack = null;

		public HttpHandler() {
			mHelper = new HttpDataHelper();
			mHelper.setIAsyncCallback(this);
		}

		public void setHttpCallBackListenner(HttpCallBack callBack) {
			mCallBack = callBack;
		}

		public void request(String content, String url) {
			mHelper.request(url, content);

		}

		public void request(RequestParams params, String url) {
			mHelper.request(url, params);
		}

		@Override
		public void onSuccess(String url) {
			// HttpDataHelper.onResponse stores the body before it calls onSuccess, so getData
			// already holds this response; with no callback set, results are dropped.
			mResult = mHelper.getData();
			if (mCallBack != null)
				mCallBack.success(mResult);
		}

		@Override
		public void onFailure(String url, int statusCode, String errorStr) {
			if (mCallBack != null)
				mCallBack.fail(errorStr);
		}
	}
}
