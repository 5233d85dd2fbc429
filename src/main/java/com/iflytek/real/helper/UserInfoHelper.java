/*
 * Static helpers that store and read login details, a server URL, the classroom setting and
 * student data through IniPreferenceDao and a private SharedPreferences file. Per-account data
 * lives in the "usr_info" file under "mcv_prefix_usr_info_" plus the mail, as a JSON object
 * holding the password and the raw info string; the other values go to the "Mcv_Settings" or
 * "TIKU_Settings" sections.
 */
package com.iflytek.real.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.RoomIpHelper;
import com.iflytek.mcv.data.RoomIpInfo;
import com.iflytek.real.net.httpreq.LoginRequestHandler;

import org.json.JSONObject;

@Deprecated
public class UserInfoHelper
{
	/**
	 * Writes mail, password, then token with class id into the same settings section.
	 */
	public static void saveUserInfo(Context c, String mail,String pass,String token,String cid)
	{
		IniPreferenceDao.putUserMail(c, "Mcv_Settings", mail);	
		IniPreferenceDao.putUserPass(c, "Mcv_Settings", pass);	
		IniPreferenceDao.putUserToken(c,"Mcv_Settings",token,cid);
	}	
	
	/**
	 * If building the JSON throws, only a log line is written and commit still runs, so any
	 * earlier value stored for that mail stays in place.
	 */
	public static void saveUserInfoJson(Context c, String mail, String pass, String jsonInfo)
	{
		SharedPreferences userPref = c.getSharedPreferences("usr_info",Context.MODE_PRIVATE);
		SharedPreferences.Editor usrEdit = userPref.edit();
		try
		{
			JSONObject jUserInfo = new JSONObject();
			jUserInfo.put(LoginRequestHandler.PWD, pass);
			jUserInfo.put(LoginRequestHandler.INFO, jsonInfo);
			usrEdit.putString("mcv_prefix_usr_info_" + mail,  jUserInfo.toString());
		}catch(Exception e)
		{
			Log.e("save user info", "" + jsonInfo);
		}
		usrEdit.commit();
	}
	
	/**
	 * Builds a room entry from the global class id and socket URL, makes it the default and clears
	 * the stop flag; the context is not used.
	 */
	public static void saveClassRoom(Context mContext)
	{
		RoomIpInfo info = new RoomIpInfo();
		info.setClsId(MircoGlobalVariables.getCID());
		info.setWSUrl(MircoGlobalVariables.getWsURL());
		info.setDisplayName("手动配置项");
		RoomIpHelper.getInstance().initDefaultValues(info);
		RoomIpHelper.getInstance().setIsStop(false);
	}
	
	public static String getConfigUrl(Context mContext)
	{
		return IniPreferenceDao.getUserUrl(mContext, "TIKU_Settings");
	}
	
	public static void saveConfigUrl(Context c,String url)
	{
		IniPreferenceDao.putUserUrl(c, "TIKU_Settings", url);	
	}
	
	public static String getUserEmail(Context c)
	{
		return IniPreferenceDao.getUserMail(c, "Mcv_Settings");
	}
	
	/**
	 * Returns the JSON string saved by saveUserInfoJson for the same mail, or null if there is
	 * none.
	 */
	public static String getUserInfoJsonByName(Context mContext, String mail)
	{
		SharedPreferences userPref = mContext.getSharedPreferences("usr_info",Context.MODE_PRIVATE);
		return userPref.getString("mcv_prefix_usr_info_" + mail, null);
	}
	
    /**
     * 用户存储用户保存的token
     * @param c
     * @param token 会话号
     * @param cid
     */
	public static void saveUserToken(Context c, String token, String cid)
	{
		IniPreferenceDao.putUserToken(c,"Mcv_Settings", token,cid);
	}

    /**
     * 清除用户token
     * @param mContext
     * @param bFlag
     */
    public static void clearUserToken(Context mContext, boolean bFlag)
    {
        // Overwrites token and class id with empty strings, passing bFlag through unchanged.
        IniPreferenceDao.putUserToken(mContext,"Mcv_Settings", "","", bFlag);
    }
	
	/**
	 * 设置用户最后保存信息保存方式的类型
	 * @param c
	 * @param type
	 */
	public static void setSaveUserInfoType(Context c, int type)
	{
		IniPreferenceDao.putIntValue(c, "Mcv_Settings", "User Save", type);	
	}
	
	/**
	 * 存储学生信息
	 * @param c
	 * @param curUid
	 * @param studentsJson
	 */
	public static void saveStudentsInfoJson(Context c, String curUid, String studentsJson)
	{
		// Each user's student list gets its own key, the uid followed by "_students".
		IniPreferenceDao.putValue(c, "TIKU_Settings",curUid + "_students",studentsJson);		
	}
}
