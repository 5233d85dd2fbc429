/*
 * Stores and reads each user's last shared pictures in one JSON object keyed by the current user
 * id. Each value is a JSON array serialized as a string, so reading parses twice.
 */
package com.iflytek.studentclasswork.utils.json;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.studentclasswork.UserInfoManger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json解析工具类
 */
public class JsonHelperShare  {

	
	
	/**
	 * 解析当前用户上次分享的图片列表
	 * @param json
	 * @return
	 */
	public static List<String> parseLastSharePic(String json) {
		List<String> thumList = new ArrayList<String>();
		try {   
			JSONObject mJSONObject = new JSONObject(json);
			 // A missing user key yields "", which makes the JSONArray constructor throw; the
			 // catch then returns the empty list.
			 String userPicJson=mJSONObject.optString(UserInfoManger.getUserInfo().getUserId());
			 JSONArray mJSONArray = new JSONArray(userPicJson);
			 for(int i=0;i<mJSONArray.length();i++){
				 String thumid=mJSONArray.getString(i);
				 thumList.add(thumid);
			 }
				return thumList;
		} catch (Exception e) {
			e.printStackTrace();
			return thumList;
		}
	}
	
	
	/**
	 * 
	 * @param oldJson  获历史分享图片
	 * @param images   本次分享的图片
	 * @return
	 */
	public static String sharePicList2Json(String oldJson,  List<String> images) {
		String userId= UserInfoManger.getUserInfo().getUserId();
		String json="";
		try {   
			JSONObject mJSONObject;
			if(!StringUtils.isEmpty(oldJson)){
				mJSONObject = new JSONObject(oldJson);
			}else{
				 mJSONObject=new JSONObject ();
			}
			String userJson=mJSONObject.optString(userId, "");
			if(!StringUtils.isEmpty(userJson)){
				 //删除用户老数据
				mJSONObject.remove(userId);
			}
			JSONArray mJSONArray = new JSONArray();
		  
			// Keeps at most the first nine images: the break after index 8 ends the loop, so a
			// list of 12 stores images 0 to 8.
			for(int i=0 ;i<images.size();i++){
				 mJSONArray.put(images.get(i));
				 if(i==8){
					 break;//最多保存9张图片
				 }
			}
			
			// Other users' entries from oldJson stay in the object and only this user's value is
			// written. If parsing oldJson fails, the method returns "".
			mJSONObject.put(userId,mJSONArray.toString());
			json=mJSONObject.toString();
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return json;
		}
	}


}
