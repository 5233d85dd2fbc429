/*
 * Turns a JSON array of slide entries into PPTInfo objects and extracts their titles, decoded as
 * URL-encoded GB2312 text.
 */
package com.iflytek.mcv.utility;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PPTInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPTInfoParse {
	
	/**
	 * 解析Json对象数据
	 * 
	 * @param array
	 * 			Json对象数组
	 * @return PPT信息列表，数组为空时返回 null
	 */
	public static ArrayList<PPTInfo> parsePPTJsonArray(JSONArray array){
		
		// Null or empty input returns null, not an empty list.
		if(array == null || array.length() <= 0){
			return null;
		}
		
		ArrayList<PPTInfo> infos = new ArrayList<PPTInfo>(); 
		int size = array.length();
		for (int i = 0; i < size; i++) {
			
			// A failed entry is logged and skipped, so the list can be shorter than the array. A
			// missing title becomes an empty string and a missing index becomes 0.
			try {
				JSONObject obj = array.getJSONObject(i);
				if(obj != null){
					infos.add(new PPTInfo(obj.optString("title"), obj.optInt("index")));
				}else{
					ManageLog.E("parsePPTJsonArray" , "parse json null , i = " + i);
				}
				
			} catch (JSONException e) {
				
				ManageLog.E("parsePPTJsonArray", "parse json exception : " + e.getMessage());
			}
		}
		
		return infos;
	}
	
	/**
	 * 提取标题
	 * 
	 * @param infos
	 * 			提取标题列表
	 * @return 标题列表，输入为空时返回 null
	 */
	public static ArrayList<String> getPPTTitleList(ArrayList<PPTInfo> infos){
		if(infos == null || infos.size() <= 0){
			return null;
		}
		
		ArrayList<String> titleList = new ArrayList<String>();
		
		int size = infos.size();
		for (int i = 0; i < size; i++) {
			String titleName = "";
			try {
				// URL decoding also turns + into a space, so a+b becomes "a b". If the charset is
				// unsupported, the title is added as an empty string so positions still match
				// infos.
				titleName = URLDecoder.decode(infos.get(i).mTitle, "gb2312");
			} catch (UnsupportedEncodingException e) {
				ManageLog.E("decoder exception", "e " + e.getMessage());
			}
			titleList.add(titleName);
		}
		
		return titleList;
	}
}
