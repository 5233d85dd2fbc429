package com.iflytek.mcv.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级：id和名称，名称用于列表显示。
 */
public class ClassInfo {
	private String mClassid = "";
	private String mClassName = "";

	public ClassInfo(String classid, String className) {
		// Null becomes "", so getClassid and toString never return null.
		mClassid = classid == null ? "" : classid;
		mClassName = className == null ? "" : className;
	}

	/** 不属于任何班级的选项 */
	public static ClassInfo createFreeClass() {
		// The empty id marks "no class".
		return new ClassInfo("", "自由班级");
	}

	public String getClassid() {
		return mClassid;
	}

	@Override
	public String toString() {
		return mClassName;
	}

	/**
	 * 解析班级列表 {"data":{"data":[{"id":..,"className":..}]}}；为空或出错时返回已解析的部分。
	 */
	public static List<ClassInfo> parseClassListJson(String json) {
		List<ClassInfo> list = new ArrayList<ClassInfo>();
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			// A missing "data" level gives an empty list. A bad entry stops parsing but keeps the
			// entries before it; a missing id or className becomes "".
			JSONArray array = new JSONObject(json).getJSONObject("data").getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				list.add(new ClassInfo(obj.optString("id"), obj.optString("className")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
