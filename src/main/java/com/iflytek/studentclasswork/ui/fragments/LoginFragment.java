/*
 * Reads the student's name from an edit field, prefills it from saved data, and logs the student
 * in either automatically or on a button tap. When config-file user info passes
 * LoginHandler.checkUserInfo, initLoginInfo merges it into the saved record, persists it, fills
 * the shared global user and settings state, and sets mIsAutoLogin so onViewCreated logs in once
 * the view exists. processLogin validates through checkLoginInfo, then clears pending commands,
 * logs in to analytics, posts a SwitchTabEvent for the live monitor layout and a LoginEvent, and
 * marks UserInfoManger as logged in. processFromExtAppStart handles launches from other apps
 * through intent extras.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.helper.SmartClassHelper;
import com.iflytek.opensdk.zhkt.StuClassWorkEvent;
import com.iflytek.opensdk.zhkt.UmengClient;
import com.iflytek.real.helper.UserInfoHelper;
import com.iflytek.studentclasswork.LoginHandler;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.StuUmeng;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.command.CommandDispatcher;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.LoginEvent;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.ui.base.MyBaseFragment;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 登陆UI
 */
public class LoginFragment extends MyBaseFragment implements View.OnClickListener{

    private static final String TAG = "LoginFragment";
    /**
     * The layout resource id doubles as this fragment's tab key, the same way
     * NotebookFragment.INDEX is passed to SwitchTabEvent.
     */
    public static final int INDEX = R.layout.fragment_login;

    private EditText editName;
    /**
     * Set by initLoginInfo during onCreateView when the config-file user is valid, and read in
     * onViewCreated to log in without a tap.
     */
    private boolean mIsAutoLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);
        // editName must be assigned before initLoginInfo, which writes the saved nickname into it.
        editName = findEditText(R.id.et_name);
        findViewById(R.id.btn_login).setOnClickListener(this);

        // 填入上次登录信息
        initLoginInfo();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Login waits until here because processLogin reads the name that initLoginInfo put into
        // editName during onCreateView.
        if (mIsAutoLogin) {
            boolean success = processLogin();
            if (success) {
                L.d(TAG, "--- auto login check success");
            } else {
                L.e(TAG, "--- auto login check fail");
            }
        }
    }

    /**
     * Only a "homework" or "ext_shortcut" launch logs in (unless already logged in) and, when
     * goto_ui is "ui_notebook", switches to the notebook tab. A failed login returns before the
     * extras are cleared.
     */
    public void processFromExtAppStart() {
        String startAppWho = getStringExtra("start_app_who", "");
        String gotoView = getStringExtra("goto_ui", "");
        if (isFromExtAppStart(startAppWho)) {
            if (!UserInfoManger.isLogin()) {
                if (!processLogin()) {
                    L.e(TAG, "auto login check fail");
                    return;
                }
            } else {
                L.e(TAG, "already login..");
            }
            if ("ui_notebook".equals(gotoView)) {
                L.d(TAG, "goto course notebook ui");
                EventBus.getDefault().post(new SwitchTabEvent(NotebookFragment.INDEX, null));
            }
        }
        // clear
        putExtra("goto_ui", "");
        putExtra("start_app_who", "");
    }

    private boolean isFromExtAppStart(String startAppWho) {
        return "homework".equals(startAppWho)
                || "ext_shortcut".equals(startAppWho);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again the current user is cleared, so the next
        // processLogin sets it again from the field and the saved id.
        if (!hidden) {// 重新显示时，clear变量
            UserInfoManger.clearUserInfo();
        }
    }

    private void initLoginInfo() {
        // The saved record takes the config-file id and nickname only when checkUserInfo accepts
        // them; in every case its nickname prefills the field.
        UserInfo lastSaveInfo = ClassworkInfoHelper.getSaveUserInfo();
        UserInfo userInfo = LoginHandler.tryGetUserInfoByConfigFile();
        if (LoginHandler.checkUserInfo(userInfo)) {
            mIsAutoLogin = true;
            lastSaveInfo.setUserId(userInfo.getUserId());
            lastSaveInfo.setNickName(userInfo.getNickName());
            ClassworkInfoHelper.saveUserInfo(lastSaveInfo.getUserId(),lastSaveInfo.getNickName());
            UserInfoManger.setUserInfo(lastSaveInfo.getUserId(), lastSaveInfo.getNickName());
            // 初始化userInfoHelper
            saveAndInitLoginInfo(getActivity());
        }
        editName.setText(lastSaveInfo.getNickName());
    }

    private void saveAndInitLoginInfo(Context context) {
        // Reads the config file a second time, through SmartClassHelper, to fill
        // MircoGlobalVariables and UserInfoHelper storage before MircoDirector loads.
        com.iflytek.mcv.data.UserInfo info = SmartClassHelper.getInstance().tryGetUserInfoByConfigFile();
        MircoGlobalVariables.setCurrentUser(info);

        MircoGlobalVariables.setUserMail(info.getUserName());
        MircoGlobalVariables.setUserToken(info.getUid());
        UserInfoHelper.saveUserInfo(context, info.getUserName(), info.getPassword(), info.getUid(), info.getDisplayName());
        // 保存ClassRoom
        UserInfoHelper.saveClassRoom(context);
        MircoDirector.getDirector().load(context);

        /*设置*/
        UserSettingInfo setinfo = new UserSettingInfo();
        // If reading the host URL throws, setinfo keeps its defaults without the auto-login and
        // remember-password flags, and is still stored as the global settings.
        try {
            setinfo.setHostUrl(IniPreferenceDao.getUserUrl(context, "TIKU_Settings"));
            setinfo.setAutologin(true);
            setinfo.setRememberPwd(true);
        } catch (Exception e) {
            ManageLog.Action("智慧课堂登录，不设置自动登录，记住密码");
        }
        MircoGlobalVariables.setSettingInfo(setinfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                processLogin();
                break;
        }
    }

    /**
     * Returns true only when checkLoginInfo passes; otherwise nothing is done beyond the
     * validation toast. UserInfoManger.login runs last, after both events are posted.
     */
    private boolean processLogin() {
        boolean success = false;
        if (checkLoginInfo()) {
            // 命令重置
            CommandDispatcher.instance().clearAll();
            // 1.友盟登录
            StuUmeng.getInstance().login();
            // 2.跳转直播UI
            EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_multicast_monitor, null));
            EventBus.getDefault().post(new LoginEvent());
            // 3. userInfoManger
            UserInfoManger.login();
            success = true;
        }
        return success;
    }

    /**
     * Checks in order: a non-empty name, a name of only Chinese characters, letters and digits,
     * then a non-empty saved user id; the first failure shows a toast and returns false. The id
     * always comes from storage, never from the field. On success the id and typed name are saved,
     * set as the current user and handed to both analytics clients, which then record
     * ENTER_CLASSWORK.
     */
    private boolean checkLoginInfo() {
        boolean success = false;
        String userName = editName.getText().toString();

        String userId = ClassworkInfoHelper.getSaveUserId();
        L.i("debug", "uuid 生产id " + userId);

        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showShort(getActivity(), "用户名不能为空");
        } else if (!CommUtils.checkHanZiAndStringAndNum(userName)) {
            ToastUtil.showShort(getActivity(), "用户名只能是汉字、字母和数字!");
        } else if (TextUtils.isEmpty(userId)) {
            ToastUtil.showShort(getActivity(), "登陆帐号不能为空");
            UUID.randomUUID().toString().replace("-", "");
        } else {
            ClassworkInfoHelper.saveUserInfo(userId, userName);
            UserInfoManger.setUserInfo(userId, userName);
            StuUmeng.getInstance().initInfo(getActivity().getApplication(), userName, userId, CommUtils.GetDeviceBrand());
            UmengClient.setContext(getActivity().getApplication(), userId);
            UmengClient.sendEvent(StuClassWorkEvent.ENTER_CLASSWORK);

            success = true;
        }

        return success;
    }

}
