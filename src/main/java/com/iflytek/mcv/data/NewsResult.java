package com.iflytek.mcv.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回结果：status为状态码（1成功），info为说明。
 */
public class NewsResult implements ResultCode {
	/**
	 * The no-arg constructor and a null JSON both leave the result as success.
	 */
	protected int mResultCode = SUCCESS;
	protected String mResultDescription = "";

	public NewsResult() {
	}

	public NewsResult(JSONObject jsnObject) {
		if (jsnObject != null) {
			// A missing status becomes HTTP_ERROR_BASE, which counts as both a failure and a
			// network error.
			mResultCode = jsnObject.optInt("status", HTTP_ERROR_BASE);
			mResultDescription = jsnObject.optString("info", "");
		}
	}

	/** 把返回的字符串转为JSON，不是JSON时为null */
	public static JSONObject toJsonObject(String result) {
		if (result == null) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int httpCode2ResultCode(int httpCode) {
		// e.g. HTTP 404 gives 10404.
		return HTTP_ERROR_BASE + httpCode;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getResultDescription() {
		return mResultDescription;
	}

	public boolean isSuccess() {
		return mResultCode == SUCCESS;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/** 网络或HTTP错误 */
	public boolean isNetworkError() {
		// True for 1001–1005 inclusive, or for any code from 10000 up, including a missing status.
		return (mResultCode >= NETWORK_ERROR_MIN && mResultCode <= NETWORK_ERROR_MAX) || mResultCode >= HTTP_ERROR_BASE;
	}
}
