/*
 * Runs one GET or POST through AsyncHttpClient and keeps the response text for the registered
 * IAsyncCallback. Each request creates an asynhttp.HttpHandler on the main looper, so completion
 * callbacks run on the main thread. MyStrHttpResponseHandler gives the body to onParse before it
 * signals success, so getData returns it inside that callback. setIAsyncCallback must come before
 * request, because createHandler copies the callback at that moment.
 */
package com.iflytek.elpmobile.utils.asyhttp.helper;

import com.iflytek.elpmobile.http.AsyncHttpClient;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.JSONUtils;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.asynhttp.HttpHandler;
import com.iflytek.elpmobile.utils.asynhttp.IAsyncCallback;
import com.iflytek.elpmobile.utils.asynhttp.MyStrHttpResponseHandler;

import java.util.Map;

public class HttpDataHelper implements MyStrHttpResponseHandler.IStringParser {

	private String mData = "";
	
	private HttpHandler mHttpHandler = null;

	private IAsyncCallback mCallback = null;
	public void setIAsyncCallback(IAsyncCallback callback){
		this.mCallback = callback;
	}
	
	
	public void  request(String url, String load){
        Map<String, String> map;
		// The load string is parsed as JSON into string pairs that become the form parameters.
		map = JSONUtils.ParseJson(load);
        RequestParams param = new RequestParams(map);
        createHandler();
        httpAction(mHttpHandler, url, param);
	}
	
	public void request (String url, RequestParams param){
		createHandler();
		httpAction(mHttpHandler, url, param);
	}
	
	private void createHandler(){
        // Binding to the main looper makes handleMessage, and so the callback, run on the UI
        // thread.
        mHttpHandler = new HttpHandler(NetworkUtils.getApplicationContext().getMainLooper());
        mHttpHandler.setCallback(mCallback);
	}
	
	public  void httpAction(HttpHandler handler, String url, RequestParams param) {
		
		AsyncHttpClient mClient = new AsyncHttpClient();
		
		// This returns false only if the handler already holds a live client. A handler fresh from
		// createHandler always passes, but a busy one passed in directly sends nothing and gets no
		// callback.
		if(handler.setHttpClient(mClient) ){
			MyStrHttpResponseHandler resp = new MyStrHttpResponseHandler(url, handler);
            resp.setParser(this);
            
			// Lets redirects revisit a URL already seen in the same chain.
			mClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
            
			// Null params choose GET, and any params object, even an empty one, chooses POST.
			if (param == null) {
				mClient.get(url, null, resp);
			}
			else {
				mClient.post(url, param, resp);
			}
		}
	}
	@Override
	public void onParse(MyStrHttpResponseHandler handler, String data) {
		mData = data; 
	}
	
	public String getData(){
		return  mData;
	}
	
}
