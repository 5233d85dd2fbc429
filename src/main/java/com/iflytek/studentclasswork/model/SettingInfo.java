/*
 * Parses settings JSON into a password and a whitelist of plain strings.
 */
package com.iflytek.studentclasswork.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置信息
 * 
 *
 */
public class SettingInfo {
	//密码
	public String           mPassword;

	//白名单
	public List<String> mWhitelists;


	/**
	 * json格式解析
	 * @param iJson
	 * @return
	 */
	public static SettingInfo parseJson(String iJson){
		SettingInfo info=new SettingInfo();

		
		try {
			JSONObject json=new JSONObject(iJson);
			info.mPassword=json.optString("password");

			JSONArray items=json.optJSONArray("whitelist");
			info.mWhitelists=new ArrayList<String>();
			// A missing whitelist leaves an empty list, and empty or missing items are dropped.
			for(int i=0;items!=null && i<items.length();++i) {
				String item=items.optString(i);
				if(!TextUtils.isEmpty(item)) {
					info.mWhitelists.add(item);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON yields null, so callers must handle a null result.
			info=null;
		}

		return info;
	}
}
