/*
 * Device settings parsed from JSON: a password and a whitelist of named packages, with a helper
 * that extracts just the package names.
 */
package com.iflytek.studentclasswork.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白名单信息
 *
 */

public class SettingDevInfo {
	//密码
	public String             mPassword;

	//白名单
	public List<WhiteListInfo> mWhitelists;

	/**
	 * 获取白名单Package列表
	 * @return
	 */
	public List<String> getWhitelistNames() {
		List<String> whiteNames = null;

		// Returns null rather than an empty list when there is no whitelist, so callers must check
		// for null.
		if(null==mWhitelists||mWhitelists.size()<=0) {
			return whiteNames;
		}

		whiteNames = new ArrayList<String>();
		for(int index=0;index<mWhitelists.size();++index) {
			// Null entries are skipped, so the result can be shorter than mWhitelists.
			if(null==mWhitelists.get(index)) {
				continue;
			}

			whiteNames.add(mWhitelists.get(index).packagename);
		}

		return whiteNames;
	}

	/**
	 * json格式解析
	 * @param iJson
	 * @return
	 */
	public static SettingDevInfo parseJson(String iJson){
		SettingDevInfo info=new SettingDevInfo();


		try {
			JSONObject json=new JSONObject(iJson);
			info.mPassword=json.optString("password");

			JSONArray items=json.optJSONArray("whitelist");
			info.mWhitelists=new ArrayList<WhiteListInfo>();
			// A missing or non-array whitelist leaves an empty list, and non-object items are
			// skipped; missing keys read as empty strings through optString.
			for(int i=0;null!=items&&i<items.length();++i) {
				JSONObject item=null;
				if(null==(item=items.optJSONObject(i))) {
					continue;
				}

				WhiteListInfo whiteInfo=new WhiteListInfo();
				whiteInfo.name=item.optString("name");
				whiteInfo.packagename=item.optString("packagename");

				info.mWhitelists.add(whiteInfo);
			}
		} catch (JSONException e) {
			// Malformed JSON gives null instead of a partly filled object.
			info=null;
		}

		return info;
	}
}
