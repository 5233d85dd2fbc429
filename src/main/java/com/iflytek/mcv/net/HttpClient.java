/*
 * HTTP client singleton that passes every URL through HttpUtils.appendSafeKey before the base
 * handler sends the request.
 */
package com.iflytek.mcv.net;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.mcv.utility.HttpUtils;

/**
 * http 请求类
 */
public class HttpClient extends com.iflytek.elpmobile.http.HttpClientHandler {
	private static HttpClient mInstance = null;

	public HttpClient() {

		super();

	}

	@Override
	public void sendRequestUrl(RequestParams params, String url, HttpCallBack callback) {
		String url2 = HttpUtils.appendSafeKey(url);
		super.sendRequestUrl(params, url2, callback);
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static HttpClientHandler getInstance() {
		if (mInstance == null){
			mInstance = new HttpClient();
		}
		return mInstance;
	}
	
}
