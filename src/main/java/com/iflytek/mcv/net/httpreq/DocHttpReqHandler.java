/*
 * Handler for the DOC request type, where most interface methods return fixed values. The
 * String-array login, autoLogin and upload return the isSuccess field, which starts false. The
 * real work is logout and the configuration URL kept in preferences under "DOC_SETTINGS":
 * initConfigUrl seeds it with the built-in default, and getConfigUrl(Context) reads it back with a
 * trailing slash.
 */
package com.iflytek.mcv.net.httpreq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.mcv.app.BaseGridActivity;
import com.iflytek.mcv.app.GridActivity;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.calnolix.apps.iemaker.R;

public class DocHttpReqHandler  implements HttpReqestFactory.IHttpReqestHandler {

	private static final String configUrl = "http://gb2312:8082";
	
	private Context mContext;
	boolean isSuccess = false;
	Button mNeg;
	Button mPos;
	protected ProgressDialog mDlg = null;
	protected CoursewareIni mCoursewareIni = null;

	public DocHttpReqHandler(Context context) {
		this.mContext = context;
	}

	public boolean login(String... params) {
		return isSuccess;
	}
	
	public boolean autoLogin(String... params)
	{
		return isSuccess;
	}

	public boolean importNetImportedList(){
		return false;
	}
	
	public boolean register(String... params){
		return false;
	}

	public boolean upload(int type, String... params) {
		return isSuccess;
	}

	/**
	 * Clears the stored and global user token, then puts the grid screen into login state if its
	 * instance exists. mContext must be an Activity whose application is MyApplication, or the
	 * casts throw; the method always returns true.
	 */
	public boolean loginout() {
		//清除userToken
		IniPreferenceDao.putUserToken(mContext, "Mcv_Settings", "", "");
		MircoGlobalVariables.setUserToken(null);
		MyApplication myapp = (MyApplication) ((Activity) mContext).getApplication();
		GridActivity grid_activity = (GridActivity) myapp.getGridActivityInstances();
		if (null != grid_activity)
		{
			grid_activity.setLoginBtnType(BaseGridActivity.LOGINBTN_TYPE.LOGIN, mContext.getString(R.string.tab_login));
			grid_activity.switchtoLogin();
		}
		return true;
	}

	public void update(String version) {
		// url is a local empty string, so every call shows the no-update toast.
		String url = "";
		if(url.equalsIgnoreCase("") ){
			Toast.makeText(mContext, R.string.update_no_request, Toast.LENGTH_SHORT).show();
		}
	}

	//获取配置url
	public String getConfigUrl(Context context) {
		// Reads through mContext, not the context argument. A non-empty value gets "/" appended
		// unless it already ends in one, so "host:8082" becomes "host:8082/"; an empty value stays
		// empty.
		String serverConfigUrl = IniPreferenceDao.getUserUrl(mContext, "DOC_SETTINGS");
		if(!"".equalsIgnoreCase(serverConfigUrl) && !serverConfigUrl.endsWith("/"))
		{
			serverConfigUrl += "/";
		}
		return serverConfigUrl;
	}
	public static void initConfigUrl(Context context)
	{
		// Writes the default only when nothing is stored, so this method never overwrites a URL
		// that is already set.
		String serverConfigUrl = IniPreferenceDao.getUserUrl(context, "DOC_SETTINGS");
		if("".equalsIgnoreCase(serverConfigUrl))
		{
			IniPreferenceDao.putUserUrl(context, "DOC_SETTINGS", configUrl);
		}
	}
	public String getConfigUrl()
	{
		return "";
	}

	@Override
	public boolean requestedUpdate(String newVersion, String message) {
		return false;
	}

	@Override
	public Bundle getVersionInfo() {
		return null;
	}

	@Override
	public void showUserInfo(Context login_activity) {
		return;
	}

	@Override
	public void showStatePopupWindow(
			Context whiteBoardActivity) {
		return;
	}
	@Override
	public String getApkUpdateUrl() {
		return null;
	}

	@Override
	public HttpReqestFactory.HttpReq_Type getAppType() {
		return HttpReqestFactory.HttpReq_Type.HttpReqest_DOC;
	}

	@Override
	public void login(HttpClientHandler.HttpCallBack listener, boolean isLocalType, String... params) {
		
	}
	
	@Override
	public void autoUpdate(String checkUrl) {
		
	}
	
	@Override
	public void smartclassLogin(Context context, UserInfo userInfo) {
		
	}
	
	@Override
	public void initSchoolListInfo(Context register_activity) {
		
	}

}
