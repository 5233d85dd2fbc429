/*
 * Stores and reads login and configuration values. Account, password and token go through
 * IniPreferenceDao under the "Mcv_Settings" section, while the server URL and student data go
 * under "TIKU_Settings". Per-user detail JSON lives in the private "usr_info" SharedPreferences.
 * saveUserInfoJson and getUserInfoJsonByName must build the same "mcv_prefix_usr_info_" + user key
 * to find each other's data.
 */
package com.iflytek.real.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.RoomIpHelper;
import com.iflytek.mcv.data.RoomIpInfo;
import com.iflytek.real.net.httpreq.LoginRequestHandler;

import org.json.JSONObject;

public class UserInfoHelper {

	public static void saveUserInfo(Context ctx, String user, String pwd, String token, String userInfo) {
		IniPreferenceDao.putUserMail(ctx, "Mcv_Settings", user);
		IniPreferenceDao.putUserPass(ctx, "Mcv_Settings", pwd);
		IniPreferenceDao.putUserToken(ctx, "Mcv_Settings", token, userInfo);
	}
	
	/**
	 * Writes pwd and userInfo as one JSON string under the LoginRequestHandler PWD and INFO keys,
	 * stored as "mcv_prefix_usr_info_" + user, replacing any earlier entry for that user.
	 */
	public static void saveUserInfoJson(Context ctx, String user, String pwd, String userInfo) {
		// 保存用户详细信息
		final String SHARED_PREF_KEY = "usr_info";
		final String SHARE_PRE_PREFIX = "mcv_prefix_usr_info_";
		SharedPreferences pref = ctx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		try {
			
			JSONObject js = new JSONObject();
			
			js.put(LoginRequestHandler.PWD, pwd);
			js.put(LoginRequestHandler.INFO, userInfo);
			
			editor.putString(SHARE_PRE_PREFIX + user, js.toString());
		} catch (Exception e) {
			Log.e( "save user info",""+userInfo);
		}
		// commit runs even after a JSON failure; in that case putString was never reached, so any
		// earlier value for this user stays.
		editor.commit();
	}
	
	/**
	 * Registers a room entry built from the current global class id and WebSocket URL with a fixed
	 * display name, then clears RoomIpHelper's stop flag; mContext is not used.
	 */
	public static void saveClassRoom(Context mContext){
		RoomIpInfo ip = new RoomIpInfo();
		ip.setClsId(MircoGlobalVariables.getCID());
		ip.setWSUrl(MircoGlobalVariables.getWsURL());
		ip.setDisplayName("手动配置项");
		RoomIpHelper.getInstance().initDefaultValues(ip);
		RoomIpHelper.getInstance().setIsStop(false);
	}

	public static String getConfigUrl(Context context) {
		return IniPreferenceDao.getUserUrl(context, "TIKU_Settings");
	}
	
	public static void saveConfigUrl(Context context, String url) {
		IniPreferenceDao.putUserUrl(context, "TIKU_Settings", url);
	}
	
	public static String getUserEmail(Context ctx) {
		return IniPreferenceDao.getUserMail(ctx, "Mcv_Settings");
	}
	
	public static String getUserInfoJsonByName(Context mContext, String name) {
		final String SHARED_PREF_KEY = "usr_info";
		final String SHARE_PRE_PREFIX = "mcv_prefix_usr_info_";
		SharedPreferences pref = mContext.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
		// Returns null when nothing was saved under this name.
		String vt = pref.getString(SHARE_PRE_PREFIX + name, null);
		return vt;
	}
	
	public static void saveUserToken(Context context, String token, String useinfo) {
		IniPreferenceDao.putUserToken(context, "Mcv_Settings", token, useinfo);
	}
	
	public static void clearUserToken(Context mContext, boolean isSetGlobalVariables) {
			
		// Clearing writes empty token and info strings rather than removing the keys, and passes
		// the flag on to IniPreferenceDao.
		IniPreferenceDao.putUserToken(mContext, "Mcv_Settings", "", "", isSetGlobalVariables);
	}

	public static void setSaveUserInfoType(Context context, int eType) {
		IniPreferenceDao.putIntValue(context, "Mcv_Settings", "User Save", eType);
	}

	public static void saveStudentsInfoJson(Context context, String string, String studentDatas) {
		IniPreferenceDao.putValue(context, "TIKU_Settings", string + "_students", studentDatas);
	}
	
	/**
	 * Strips a leading "m_" prefix, so "m_1024" becomes "1024"; null, empty or unprefixed names
	 * come back unchanged.
	 */
	public static String getFilterUserId(String userName){
		if(userName != null && !userName.isEmpty() && userName.startsWith("m_")){
			return userName.substring(2, userName.length());
		}
		
		return userName;
	}
}
