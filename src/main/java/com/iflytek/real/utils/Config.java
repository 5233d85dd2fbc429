/*
 * Builds the request URLs for the class service API. The host comes from the app XML config key
 * cybaseurl, or a default host when that is empty. Class API URLs extend a base whose query
 * already holds appkey, version and format, while getStudentsUrl targets port 8021 of a given host
 * directly.
 */
package com.iflytek.real.utils;

import android.text.TextUtils;

import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.ManageLog;

import java.util.UUID;

public class Config {
	/**
	 * Declared before CYBASE_URL because static fields initialise in textual order and CYBASE_URL
	 * reads this one.
	 */
	private static final String CONFIG_CYBASE_URL = getConfig("cybaseurl");
	public static final String CYBASE_URL = TextUtils.isEmpty(CONFIG_CYBASE_URL) ? "rest.classhub.example"
			: CONFIG_CYBASE_URL;
	public static final String BASE_CLASS_URL = String
			.format("http://%s/api?appkey=YOUR_APP_KEY&version=1.0&format=json",
					CYBASE_URL);

	public static String getClassList(String uid, String token) {
		return String
				.format("%s&userId=%s&access_token=%s",
						getMethod("xfjc.teacher.class.list"), uid, token);
	}

	public static String getSubjectUrl(String uid, String classid, String token) {
		return String.format("%s&userId=%s&classId=%s&access_token=%s",
				getMethod("xfjc.user.class.TeachInfo.list"), uid, classid,
				token);
	}

	private static String getMethod(String name) {
		// BASE_CLASS_URL already has a query, so each method is appended with "&".
		return BASE_CLASS_URL + "&method=" + name;
	}

	public static String getStudentsUrl(String ip) {
		return String
				.format("http://%s:8021/qry?method=get_sessions&id=m_tea", ip);
	}

	public static String getConfig(String key) {
		String value = AppXmlConfig.getNewConfig(key);
		ManageLog.A("TAG", "read new config: " + value);
		return value;
	}
	
	//班级学生列表
	public static String getClassStudentList(String classId,String token){
		// Asks for page 1 with up to 500 students, with ban status and banType 0, and a fresh
		// random tid on every call.
		RequestParams params=getRequestParams("xfjc.class.student.list", token);
		params.put("classId", classId);
		params.put("withBanStatus", String.valueOf(true));
		params.put("banType", String.valueOf(0));
		params.put("page", String.valueOf(1));
		params.put("limit", String.valueOf(500));
		return BASE_CLASS_URL+"&"+params.toString();
	}
	
	private static RequestParams getRequestParams(String method,String token){
		RequestParams params=new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");
		params.put("version", "1.0");
		params.put("format", "json");
		params.put("method", method);
		params.put("access_token", token);
		params.put("tid", UUID.randomUUID().toString());
		return params;
	}
	
}
