/*
 * Static helpers that read and write string, int and boolean values in Android SharedPreferences
 * files, each opened by name in MODE_PRIVATE. The ws_setting file holds the URL, id and display
 * name of a ws entry, and MCV_SETTINGS holds the user e-mail, password, token and name. Several
 * writers also copy the new values into MircoGlobalVariables. read() loads the stored values into
 * those globals, so it has to run before code that expects the globals to match what was
 * persisted. Missing keys read back as "", 0 or false.
 */
package com.iflytek.mcv.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserSettingInfo;

/**
 * 使用Preference保存一些数据或配置信息
 */
public class IniPreferenceDao
{
	/**
	 * ws_setting names the preferences file; ws_url, ws_id and ws_name are the keys inside it,
	 * shared by saveWs, the getWs getters and read().
	 */
	public static String ws_setting = "ws_setting";
	public static String ws_url = "ws_url";
	public static String ws_id = "ws_id";
	public static String ws_name = "ws_name";
	//保存最后一次导入的文件路径
	public static final String SETTINGS_LAST_IMPORTFOLDER = "last_import_folder";
	//设置数据
	public static final String SETTINGS_TIKU = "TIKU_Settings";
	//设置数据
	public static final String SETTINGS_ZHOU = "ZHOU_SETTINGS";
	//设置数据
	public static final String SETTINGS_MOOCBAO = "MOOCBAO_SETTINGS";
	//设置数据
	public static final String SETTINGS_DOC = "DOC_SETTINGS";
	
	public static String getWsId(Context context) {
		return getValue(context, ws_setting, ws_id);
	}
	
	public static String getWsUrl(Context context) {
		return getValue(context, ws_setting, ws_url);
	}
	
	public static String getWsName(Context context) {
		return getValue(context, ws_setting, ws_name);
	}
	
	public static String getAccount(Context context) {
		return getValue(context, MCV_SETTINGS, ACCOUNT);
	}
	
	public static String getLastImportFolder(Context context) {
		return getValue(context, MCV_SETTINGS, SETTINGS_LAST_IMPORTFOLDER);
	}

	/**
	 * Opens the named file on every call; a key that was never written yields "" rather than null.
	 */
	public static String getValue(Context context, String shareName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/**
	 * A missing key yields 0; a key stored with another type makes getInt throw
	 * ClassCastException.
	 */
	public static int getIntValue(Context context, String shareName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		return preferences.getInt(key, 0);
	}

	/**
	 * The shareName argument is not used here or in the next three getters; they always read from
	 * MCV_SETTINGS.
	 */
	public static String getUserMail(Context context, String shareName) {
		return getValue(context, MCV_SETTINGS, USER_EMAIL);
	}

	public static String getUserPass(Context context, String shareName) {
		return getValue(context, MCV_SETTINGS, USER_PASSWORD);
	}

	public static String getUserToken(Context context, String shareName) {
		return getValue(context, MCV_SETTINGS, USER_TOKEN);
	}

	public static String getUserName(Context context, String shareName) {
		return getValue(context, MCV_SETTINGS, USER_NAME);
	}
	
	/**
	 * Unlike the getters above, this one does use shareName, reading the "url" key that putUserUrl
	 * writes into the same file.
	 */
	public static String getUserUrl(Context context, String shareName) {
		return getValue(context, shareName, "url");
	}
	
	/**
	 * commit() writes synchronously; its boolean result is dropped here, unlike in putBoolean.
	 */
	public static void putValue(Context context, String shareName, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putIntValue(Context context, String shareName, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Writes all three ws keys in one commit. It then updates the in-memory UserSettingInfo only
	 * when one exists, and always updates the global display name, class id and URL.
	 */
	public static void saveWs(Context context, String url, String id, String disName) {
		SharedPreferences sp = context.getSharedPreferences(ws_setting, Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
		editor.putString(ws_url, url);
		editor.putString(ws_id, id);
		editor.putString(ws_name, disName);
		editor.commit();
		
		UserSettingInfo set = MircoGlobalVariables.getSettingInfo();
		if (set != null) {
			set.setWsUrl(url);
			set.setClassId(id);
		}
		
		MircoGlobalVariables.setDisName(disName);
		MircoGlobalVariables.setCID(id);
		MircoGlobalVariables.setWsURL(url);
	}
	
	/**
	 * Writes the four user keys to MCV_SETTINGS in one commit but leaves MircoGlobalVariables
	 * unchanged, so the globals keep their old values until read() or the put methods run.
	 */
	public static void saveToken(Context context, String taken, String name, String email, String pass) {
		SharedPreferences preferences_setting = context.getSharedPreferences(MCV_SETTINGS, Context.MODE_PRIVATE);
				
		Editor editor_setting = preferences_setting.edit();
		editor_setting.putString(USER_TOKEN, taken);
		editor_setting.putString(USER_NAME, name);
		editor_setting.putString(USER_EMAIL, email);
		editor_setting.putString(USER_PASSWORD, pass);
		editor_setting.commit();
	}

	/**
	 * Stores into MCV_SETTINGS whatever shareName is, then mirrors the value into the globals;
	 * putUserPass does the same.
	 */
	public static void putUserMail(Context context, String shareName, String value) {
		putValue(context, MCV_SETTINGS, USER_EMAIL, value);
		MircoGlobalVariables.setUserMail(value);
	}

	public static void putUserPass(Context context, String shareName, String value) {
		putValue(context, MCV_SETTINGS, USER_PASSWORD, value);
		MircoGlobalVariables.setUserPass(value);
	}

	/**
	 * Delegates with isSetGlobalVariables set to true.
	 */
	public static void putUserToken(Context context, String shareName,
			String token, String name) {
		putUserToken(context, shareName, token, name, true);
	}


	/**
	 * put用户数据
	 * @param isSetGlobalVariables 是否更新全局变量
	 */
	public static void putUserToken(Context context, String shareName,
			String token, String name, boolean isSetGlobalVariables) {
		// Token and name go out in two separate commits, so a failure between them can leave only
		// the token updated.
		putValue(context, MCV_SETTINGS, USER_TOKEN, token);
		putValue(context, MCV_SETTINGS, USER_NAME, name);
		
		if(isSetGlobalVariables) {
			MircoGlobalVariables.setUserToken(token);
			MircoGlobalVariables.setUserName(name);
		}
	}

	public static void putUserUrl(Context context, String shareName, String value)
	{
		putValue(context, shareName, "url", value);
	}
	
	/**
	 * Loads the three ws values from ws_setting and the four user values from MCV_SETTINGS into
	 * the globals; any unset key becomes "".
	 */
	public static void read(Context context)
	{
		MircoGlobalVariables.setDisName(getWsName(context));
		MircoGlobalVariables.setCID(getWsId(context));
		MircoGlobalVariables.setWsURL(getWsUrl(context));
		MircoGlobalVariables.setUserMail(getUserMail(context,MCV_SETTINGS));
		MircoGlobalVariables.setUserPass(getUserPass(context,MCV_SETTINGS));
		MircoGlobalVariables.setUserToken(getUserToken(context,MCV_SETTINGS));
		MircoGlobalVariables.setUserName(getUserName(context,MCV_SETTINGS));
	}
	
	
	
	
	
	
	//用户数据
	public static final String MCV_SETTINGS = "Mcv_Settings";
	//保存用户账号
	public static final String ACCOUNT = "ShareManager Account";
	public static final String USER_NAME = "User Name";
	public static final String USER_EMAIL = "User Email";
	public static final String USER_PASSWORD = "User Password";
	public static final String USER_TOKEN = "User Web Token";
	public static final String USER_SAVE = "User Save";


	/**
	 * Returns commit()'s result, true only when the value reached storage.
	 */
	public static boolean putBoolean(Context context ,String fileName, String key , boolean value ) 
	{
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取与指定文件名称关联的SharedPreferences对象
		Editor editor = settings.edit();//获取SharedPreferences.Editor对象
		editor.putBoolean(key, value);
		return editor.commit();
	}
	/**
	 * Falls back to false when the key is absent.
	 */
	public static boolean getBoolean(Context context,String fileName , String key) 
	{
		return getBoolean(context,fileName , key, false);
	}
	
	public static boolean getBoolean(Context context,String fileName , String key, boolean defaultValue) 
	{
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取与指定文件名称关联的SharedPreferences对象
		return settings.getBoolean(key, defaultValue);
	}
}
