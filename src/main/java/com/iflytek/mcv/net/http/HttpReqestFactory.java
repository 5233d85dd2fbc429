/*
 * Chooses the request handler for the app type and defines the interface that handlers implement.
 * When no type is given, createHttpReqHandler falls back to the app_type string resource and
 * records that type in the Mcv_Settings preferences. Creation is handed to the extension factory
 * held by MircoDirector whenever one is registered.
 */
package com.iflytek.mcv.net.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.calnolix.apps.iemaker.R;

public class HttpReqestFactory {
    public enum HttpReq_Type
    {
        HttpReqest_TIKU,
        HttpReqest_DOC,
        HttpReqest_MEIKE,
        HttpReqest_ZHOU,
        HttpReqest_MOOCBAO,
        HTTPREQUEST_SHANDONG,
        HTTPREQUEST_SHANGHAI
    }

	/**
	 * Maps a course type to a write encoding: 5 gives 2, and any other value, such as 3, gives 1.
	 */
	public static int getWriteEecoding(int course_type)
	{
	    int encoding = 1;
        if (course_type == 5) 
        {
            // 课程类型为5时使用编码2
            encoding = 2;
        }
        
        return encoding;
    }

    public static String getCoursePlayBaseUrl(Context context, String app_type) {
        HttpReqestFactory httpReqestFactory = new HttpReqestFactory(context);
        IHttpReqestHandler reqHandler = httpReqestFactory.createHttpReqHandler(app_type);
        // The play address is the handler's configured base URL plus the LuLesson-getPharse path
        // and an open id parameter, so callers append the lesson id.
        String game_url = reqHandler.getConfigUrl() + "LuLesson-getPharse?id=";
        return game_url;
    }

    public static String getCoursePlayBaseUrl(Context context) {
        return getCoursePlayBaseUrl(context, "");
    }

    public enum Method_Type
    {
        Login,
        Import_List,
        Download_Import
    }
    
    private Context mContext = null;
    public HttpReqestFactory(Context context)
    {
        mContext = context;
    }

    /**
     * Remembers the app type across runs. The first value is stored as is. When a different type
     * arrives, the stored token values are overwritten with empty strings before the new type is
     * saved. The comparison ignores case, so types that differ only in case count as the same
     * type.
     */
    private void verify(String app_type) {
        String key = IniPreferenceDao.getValue(mContext, "Mcv_Settings", "app_type");
        if ("".equalsIgnoreCase(key))
            IniPreferenceDao.putValue(mContext,"Mcv_Settings", "app_type", app_type);
        else if (!key.equalsIgnoreCase(app_type)) {
            IniPreferenceDao.saveToken(mContext, "", "", "", "");
            IniPreferenceDao.putValue(mContext, "Mcv_Settings", "app_type", app_type);
        }
    }

    public IHttpReqestHandler createHttpReqHandler(String app_type)
    {
        IHttpReqestHandler reqHandler = null;

        // Only a missing type triggers the resource lookup and verify. A type passed in explicitly
        // is neither checked against the settings nor saved to them.
        if (TextUtils.isEmpty(app_type)) {
            app_type = mContext.getResources().getString(R.string.app_type);
            verify(app_type);
        }

        // A registered extension factory takes over completely, and the switch below is not
        // reached.
        if(MircoDirector.getDirector().getMircoExtFactory() != null)
        {
        	reqHandler = MircoDirector.getDirector().getMircoExtFactory().createHttpReqHandler(mContext, app_type);
        	return reqHandler;
        }
        // valueOf needs the exact constant name, such as HttpReqest_DOC; any other string throws
        // IllegalArgumentException.
        switch(HttpReq_Type.valueOf(app_type))
        {
	        case HTTPREQUEST_SHANDONG:
	        {
	        }
	        break;
            case HTTPREQUEST_SHANGHAI:
            {
            }
            break;
	        case HttpReqest_DOC:
            {

            }
	        break;
	        case HttpReqest_MEIKE:
	        {

	        }
	        break;
	        case HttpReqest_TIKU:
	        // HttpReqest_ZHOU and HttpReqest_MOOCBAO have no case of their own and fall through to
	        // this branch along with TIKU.
	        default:
	        {

	        }
	        break;
        }
        
        return reqHandler;
    }

    public IHttpReqestHandler createHttpReqHandler() {
        return createHttpReqHandler("");
    }
    
    
    /**
     * Contract for one app type's server operations: login, logout, registration, update checks,
     * uploads and user info display. Each string constant's value equals its own name.
     */
    public static interface IHttpReqestHandler
    {
    	public static final String displayMessage = "displayMessage";
    	public static final String apkName = "apkName";
    	public static final String versionCode = "versionCode";
    	public static final String downloadURL = "downloadURL";
    	public static final String versionName = "versionName";

    	public HttpReq_Type getAppType();
    	public String getConfigUrl();
    	public String getApkUpdateUrl();
    	public void initSchoolListInfo(Context context);
    	public boolean login(String ...params);
        @Deprecated
    	public boolean autoLogin(String ...params);
        //登录，结果通过回调返回
        public void login(HttpClientHandler.HttpCallBack httpCallBack, boolean auto, String... param);

        public void showStatePopupWindow(Context context);

        public void showUserInfo(Context context);

        public void smartclassLogin(Context context, UserInfo userInfo);

        public void update(String version);
        public void autoUpdate(String version);
    	public boolean loginout();
        public boolean register(String ...params);
        public boolean importNetImportedList();
        public boolean upload(int type, String ...params);
        /**
         * 请求更新
         */
        boolean requestedUpdate(String versionCode, String newVersionCode);
        
        Bundle getVersionInfo();

    }
    
    
}
