/*
 * Process-wide static holder for the current user and a separate login flag; getUserInfo lazily
 * creates an empty UserInfo, so it never returns null, and clearUserInfo resets both.
 */
package com.iflytek.studentclasswork;

import com.iflytek.studentclasswork.model.UserInfo;

public class UserInfoManger {
    private static UserInfo mCurrUserInfo = null;
    private static boolean mIsLogin = false;

    public static void setUserInfo(UserInfo info) {
        mCurrUserInfo = info;
    }

    public static void setUserInfo(String userId, String userNickName) {
        // Updates the existing UserInfo in place, so references obtained earlier from getUserInfo
        // see the new id and nickname.
        if (mCurrUserInfo == null)
            mCurrUserInfo = new UserInfo();

        mCurrUserInfo.setUserId(userId);
        mCurrUserInfo.setNickName(userNickName);
    }

    public static UserInfo getUserInfo() {
        if (mCurrUserInfo == null)
            mCurrUserInfo = new UserInfo();
        return mCurrUserInfo;
    }

    public static boolean isLogin(){
        return mIsLogin;
    }

    public static void login(){
        mIsLogin = true;
    }

    public static void clearUserInfo() {
        mCurrUserInfo = null;
        mIsLogin = false;
    }

}
