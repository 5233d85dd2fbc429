/*
 * Finishes a login for a UserInfo that is already filled in, such as one from the smart-classroom
 * flow. smartclassLogin first saves settings and user details to global state and preferences,
 * then tags crash reports, updates the grid activity's login button and records the analytics
 * login. After that it writes the shared static loginUserInfo record to the login database and
 * saves a JSON copy of the user. loginUserInfo is one static object that every instance overwrites
 * field by field before inserting it.
 */
package com.iflytek.real.net.httpreq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.BaseGridActivity;
import com.iflytek.mcv.app.GridActivity;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.LoginUserInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.UserInfoController;
import com.iflytek.mcv.data.controller.UserSettingInfoController;
import com.iflytek.mcv.database.LoginDbManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mvc.umeng.Umeng;
import com.iflytek.real.helper.UserInfoHelper;
import com.iflytek.realtimemirco.R;
import com.tencent.bugly.crashreport.CrashReport;

public class LoginRequestHandler {

    public static String PWD = "pwd";
    public static String INFO = "info";

    private HttpClientHandler.HttpCallBack loginListener;
    private Context mContext;
    private String mCurrentName = "";

    private ProgressDialog mWaitProgress;

    /**
     * Shared by all instances. setLoginUserInfo swaps the object, while saveLoginInfo overwrites
     * its fields and inserts it.
     */
    public static LoginUserInfo loginUserInfo=new LoginUserInfo();

    public boolean login(Context context, String[] data) {
        return false;
    }

    public void login(HttpClientHandler.HttpCallBack listener, Context context, String[] data) {
    }

    public void smartclassLogin(Context context, UserInfo userinfo) {

        // Passes userinfo's own name and password, so the setters in loginAfterProcess write back
        // the same values.
        loginAfterProcess(context, userinfo, userinfo.getUserName(), userinfo.getPassword(), true);

        // 保存登录信息
        saveLoginInfo(context,userinfo,userinfo.getProp(),"1");//"1"表示记住了密码


        UserInfoHelper.saveUserInfoJson(context, userinfo.getUserName(), userinfo.getPassword(), userinfo.getProp());
    }
    private void saveLoginInfo(Context context,UserInfo userInfo,String result,String keepPassWord){

        // mCurrentName holds the user name of the login being saved.
        mCurrentName = userInfo.getUserName();
        loginUserInfo.setLogin_name(mCurrentName);
        loginUserInfo.setLogin_pwd(userInfo.getPassword());
        loginUserInfo.setLast_login_result(result);
        loginUserInfo.setIs_last_login(1);
        // Integer.valueOf throws NumberFormatException for a non-numeric flag, which would stop
        // the database insert.
        loginUserInfo.setRememberPwd( Integer.valueOf(keepPassWord) );
        loginUserInfo.setLast_login_time(System.currentTimeMillis());
        saveLoginInfo(context);

    }


    public static LoginUserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    public static void setLoginUserInfo(LoginUserInfo loginUserInfo) {
        LoginRequestHandler.loginUserInfo = loginUserInfo;
    }

    private void saveLoginInfo(Context context ) {
        LoginDbManager loginDbManager = LoginDbManager.getManager( context);
        loginDbManager.insertUserInfo( loginUserInfo);
    }

    private void loginAfterProcess(Context context, UserInfo userinfo, String inputUserName, String inputUserPwd, boolean bSuccess) {
        // 保存登录信息
        userinfo.setUserName(inputUserName);
        userinfo.setPassword(inputUserPwd);
        userinfo.setAvator(userinfo.getAvator());

        // Order of steps: storage and global state first, then crash-report tags, then the UI and
        // analytics.
        saveAndInitLoginInfo(context, userinfo);
        initBugly(context, userinfo);
        initLoginInfo(context, userinfo, inputUserName, inputUserPwd);

    }

    private void initLoginInfo(Context context, UserInfo userinfo, String inputUserName, String inputUserPwd) {
        ManageLog.Action("在LoginRequestHandler中 initLoginInfo inputUserName=" + inputUserName);
        // getGridActivity casts context to Activity, so a non-Activity context throws
        // ClassCastException. The UI steps are skipped when no grid instance exists, but the
        // analytics login still runs.
        GridActivity gridActivity = getGridActivity(context);
        if (gridActivity != null) {
            MircoDirector.getDirector().load(gridActivity);
            gridActivity.setLoginBtnType(BaseGridActivity.LOGINBTN_TYPE.LOGOUT,
                    context.getString(R.string.tab_logout, inputUserName));
            gridActivity.toggleLogin();
        }
        umeng_login(context, userinfo);
    }

    private void initBugly(Context context, UserInfo userinfo) {
        // Tags later Bugly crash reports with the user's name, display name, uid and type.
        CrashReport.setUserId(userinfo.getUserName());
        CrashReport.putUserData(context, "nickname", userinfo.getDisplayName());
        CrashReport.putUserData(context, "userid", userinfo.getUid());
        CrashReport.putUserData(context, "usertype", userinfo.getUserType());
    }

    private void saveAndInitLoginInfo(Context context, UserInfo userinfo) {
        saveUserInfoAndSetting(context, userinfo);
        // 保存登录信息
        MircoGlobalVariables.setCurrentUser(userinfo);
        MircoGlobalVariables.setUserMail(userinfo.getUserName());
        // The uid doubles as the user token.
        MircoGlobalVariables.setUserToken(userinfo.getUid());
        UserInfoHelper.saveUserInfo(context, userinfo.getUserName(), userinfo.getPassword(), userinfo.getUid(), userinfo.getDisplayName());

        UserInfoHelper.saveClassRoom(context);
    }

    private void saveUserInfoAndSetting(Context context, UserInfo userinfo) {
        UserInfoController.saveUserInfoSer(context, userinfo);
        UserSettingInfo setinfo = new UserSettingInfo();
        try {
            // If reading the host URL throws, both flags below it are skipped. The settings object
            // is still stored globally and saved.
            setinfo.setHostUrl(IniPreferenceDao.getUserUrl(context, "TIKU_Settings"));
            setinfo.setAutologin(true);
            setinfo.setRememberPwd(true);
        }catch (Exception e){
            ManageLog.Action("智慧课堂登录，不设置自动登录，记住密码");
        }

        MircoGlobalVariables.setSettingInfo(setinfo);
        UserSettingInfoController.saveUserSettingInfo(context, setinfo);

    }

    public void showStatePopupWindow(Context context) {

    }

    public void showUserInfo(Context context) {

    }

    public void umeng_login(Context context, UserInfo userinfo) {
        ManageLog.Action("umeng_login");
        // Umeng analytics is set up with user type, display name, uid and device brand before the
        // teacher or student login event is sent.
        Umeng.getInstance().setContext(context, userinfo.getUserType(), userinfo.getDisplayName(),
                userinfo.getUid(), Utils.GetDeviceBrand());// 初始化登陆信息
        if (userinfo.isTeacher()) {
            Umeng.getInstance().tea_login();
        } else {
            Umeng.getInstance().stu_login();
        }
    }


    public boolean loginout(Context context) {
        return false;
    }


    private GridActivity getGridActivity(Context context) {
        MyApplication myapp = ((MyApplication) ((Activity) context).getApplication());
        return (GridActivity) myapp.getGridActivityInstances();
    }

}
