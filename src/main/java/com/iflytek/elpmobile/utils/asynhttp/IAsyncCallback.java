/*
 * Callback for an async HTTP call, reporting response text or URL, code and message.
 */
package com.iflytek.elpmobile.utils.asynhttp;

public interface IAsyncCallback {
	
	public final static int RESPONSE_OK = 200;
	
	public void onSuccess(String response);

	public void onFailure(String url, int code, String errMsg);
}
