/*
 * Empty placeholder hooks for a grid activity group: the update, switch and login-button methods
 * do nothing, and getmCurrentTabIndex always reports tab 0.
 */
package com.iflytek.mcv.app;

import android.app.ActivityGroup;

public class BaseGridActivity extends ActivityGroup {
    public static enum LOGINBTN_TYPE {
        LOGIN, LOGOUT,
    }

    public void updateCoursewareDatabase(int type) {
    }

    public void switchtoCourseware() {

    }

    public void switchtoLogin() {
    }

    public void setLoginBtnType(LOGINBTN_TYPE type, String btn_string) {

    }

    public int getmCurrentTabIndex() {
        return 0;
    }
}
