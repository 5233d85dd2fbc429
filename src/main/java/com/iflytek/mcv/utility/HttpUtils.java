/*
 * Static HTTP helpers built on the Apache HttpClient. On status 200 they return the response body
 * as a UTF-8 string. Otherwise, after retrying, they return a JSON string whose "status" is an
 * error code and whose "info" is a description. Errors are coded as 1001 to 1005 for exceptions
 * and as 8000 plus the HTTP status for non-200 replies. appendSafeKey adds timestamp, user id and
 * MD5 key query parameters to a URL.
 */
package com.iflytek.mcv.utility;

import android.content.Context;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.mcv.data.MircoGlobalVariables;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	public static final String JSON_KEY_RESULT_CODE = "status";
	public static final String JSON_KEY_RESULT_DESCRIPTION = "info";
	
	public static final int RESULT_NETWORK_ERROR_BASE = 1000;
	public static final int RESULT_EXCEPTION_BASE = 1000;
	public static final int RESULT_HTTP_BASE = 8000;
	
	public static final int RESULT_OK = 1;
	public static final int RESULT_CONNECT_TIMEOUT_EXCEPTION = RESULT_NETWORK_ERROR_BASE + 1;
	public static final int RESULT_CLIENT_PROTOCOL_EXCEPTION = RESULT_NETWORK_ERROR_BASE + 2;
	public static final int RESULT_IO_EXCEPTION = RESULT_NETWORK_ERROR_BASE + 3;
	public static final int RESULT_PARSE_EXCEPTION = RESULT_NETWORK_ERROR_BASE + 4;
	public static final int RESULT_EXCEPTION = RESULT_NETWORK_ERROR_BASE + 5;
	
	public static final int DEFAULT_RETRY_TIMES_ON_ERROR = 2;
	
	public static final boolean DEFAULT_CHECK_CONNECTIVITY_STATUS = false;

	/**
	 * The key is the MD5 of the user id, then the current time in milliseconds, then a fixed salt
	 * string. With no current user, the id is empty. The time and id are also sent as plain
	 * parameters, for example safetime=12345&safeid=u1&key=<md5 of "u112345"+salt>. The separator
	 * is & if the URL already contains ?, and ? otherwise.
	 */
	public static String appendSafeKey(String url){
		long currentTime = System.currentTimeMillis();
		String safetime = currentTime + "";
		String userid = "";
		if (MircoGlobalVariables.getCurrentUser() != null) {
			userid = MircoGlobalVariables.getCurrentUser().getUid();
		}
		String key = FileMd5.getContentMD5(userid + safetime + "YOUR_SAFE_KEY_SALT");
		if (url.indexOf("?") >= 0) {
			url += "&safetime=" + safetime + "&safeid=" + userid + "&key=" + key;
		} else {
			url += "?safetime=" + safetime + "&safeid=" + userid + "&key=" + key;
		}
		return url;
	}
	
	public static String getStringByHttpPost(Context context, String service, List<NameValuePair> params) {
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(service);
			if (params != null && params.size() > 0) {
				// A UTF-8 form body is attached only when there is at least one parameter.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			// null comes back only for the exceptions caught in this method; errors inside
			// getString come back as a JSON string.
			return getString(context, httpPost);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getStringByHttpGet(Context context, String service) {
		HttpGet httpGet;
		try {
			httpGet = new HttpGet(service);
			return getString(context, httpGet);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected static String getString(Context context, HttpRequestBase httpRequest) {
		// There are two attempts in total. Both the connect and socket timeouts are 5000 ms on the
		// first attempt and 10000 ms on the second, and each attempt builds a fresh client for the
		// same request object.
		int times = DEFAULT_RETRY_TIMES_ON_ERROR;
		boolean checkConnectivityOnly = DEFAULT_CHECK_CONNECTIVITY_STATUS;
		int timeout = 5000;
		while (times > 0) {
			int errorCode;
			String errorDesc;
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
				HttpConnectionParams.setSoTimeout(httpParams, timeout);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// The flag is false by default, so the body is normally read. When it is true,
					// a 200 reply is turned into {"status":1,"info":<reason>} without reading the
					// body.
					if (checkConnectivityOnly) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put(JSON_KEY_RESULT_CODE, 1);
							jsonObject.put(JSON_KEY_RESULT_DESCRIPTION, httpResponse.getStatusLine().getReasonPhrase());
							return jsonObject.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					String jsonStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					return jsonStr;
				}
				// A non-200 status raises no exception, but it is still retried like one.
				errorCode = httpCode2ResultCode(statusCode);
				errorDesc = httpResponse.getStatusLine().getReasonPhrase();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				errorCode = RESULT_CONNECT_TIMEOUT_EXCEPTION;
				errorDesc = "Connect Timeout Exception";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				errorCode = RESULT_CLIENT_PROTOCOL_EXCEPTION;
				errorDesc = "Client Protocol Exception";
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = RESULT_IO_EXCEPTION;
				errorDesc = "IO Exception";
			} catch (ParseException e) {
				e.printStackTrace();
				errorCode = RESULT_PARSE_EXCEPTION;
				errorDesc = "Parse Exception";
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = RESULT_EXCEPTION;
				errorDesc = "Exception";
			}
			times -= 1;
			timeout += 5000;
			// retry with a longer timeout; only the last failure is reported
			if (times > 0) {
				continue;
			}
			// For example, two IO failures in a row give {"status":1003,"info":"IO Exception"}.
			// null is returned only if building that JSON fails.
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JSON_KEY_RESULT_CODE, errorCode);
				jsonObject.put(JSON_KEY_RESULT_DESCRIPTION, errorDesc);
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static int httpCode2ResultCode(int httpCode) {
		// For example, HTTP 404 becomes 8404.
		return (RESULT_HTTP_BASE + httpCode);
	}
}
