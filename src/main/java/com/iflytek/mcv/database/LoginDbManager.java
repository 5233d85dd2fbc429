/*
 * Keeps the saved login accounts through one LoginUserImpl, reached via a lazily made singleton.
 * insertUserInfo merges a user into the table and clears the last-login flag on the other users.
 * The query methods run raw SQL with bound arguments on LoginUserInfo.TABLE_NAME, and logoutUpdate
 * blanks the password of the account flagged as last logged in.
 */
package com.iflytek.mcv.database;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.mcv.dao.impl.LoginUserImpl;
import com.iflytek.mcv.data.LoginUserInfo;

import java.util.List;

public class LoginDbManager {
    private static LoginDbManager mInstance = null;
    private LoginUserImpl mLoginUserImpl;

    /**
     * The first call builds the instance with its context; later calls return that instance and
     * ignore the context passed.
     */
    public static LoginDbManager getManager(Context mContext) {
        if (mInstance == null) {
            synchronized (LoginDbManager.class) {
                mInstance = new LoginDbManager(mContext);
            }
        }
        return mInstance;
    }

    private LoginDbManager(Context mContext) {
        mLoginUserImpl = new LoginUserImpl(mContext);
    }

    /**
     * Walks every stored row, newest last_login_time first. Rows with a null login name are
     * deleted, and a row whose name equals the new one ignoring case lends its id and is
     * overwritten by the new info. Any other row with is_last_login set is reset to 0. The info is
     * inserted only when no row matched. Example: stored alice with the flag set and Bob, then
     * inserting bob overwrites Bob's row and resets alice's flag to 0. The result is true in every
     * case.
     */
    public boolean insertUserInfo(LoginUserInfo loginUserInfo) {
        boolean hasAdd = false;
        // 先更新是否最后登录的用户
        List<LoginUserInfo> lastLoginUsers = queryUserInfos();
        if (lastLoginUsers != null && lastLoginUsers.size() > 0) {
            for (LoginUserInfo loginUser : lastLoginUsers) {
                if (loginUser.getLogin_name() == null) {
                    // 数据异常，删除异常数据
                    mLoginUserImpl.delete(loginUser.getId());
                    continue;
                }
                // 判断是否已存在，存在则更新数据
                if (loginUser.getLogin_name().equalsIgnoreCase(loginUserInfo.getLogin_name())) {
                    loginUserInfo.setId(loginUser.getId());
                    hasAdd = true;
                    updateUserInfo(loginUserInfo, loginUserInfo.getId());
                } else {
                    if (loginUser.getIs_last_login() != 0) {
                        loginUser.setIs_last_login(0);
                        updateUserInfo(loginUser, loginUser.getId());
                    }
                }
            }
        }
        // 不存在则插入数据
        if (!hasAdd) {
            mLoginUserImpl.insert(loginUserInfo);
        }
        return true;
    }

    /**
     * A negative id leaves the object's own id in place, so the update uses whatever id it already
     * holds.
     */
    public void updateUserInfo(LoginUserInfo loginUserInfo, int loginUserId) {
        if (loginUserId >= 0) {
            loginUserInfo.setId(loginUserId);
        }
        mLoginUserImpl.update(loginUserInfo);
    }

    /**
     * The name is bound as an argument rather than joined into the SQL.
     */
    public List<LoginUserInfo> queryByLoginName(String loginName) {
        return mLoginUserImpl.rawQuery("SELECT * FROM " + LoginUserInfo.TABLE_NAME + " WHERE login_name = ?",
                new String[]{loginName});
    }

    public List<LoginUserInfo> queryUserInfos() {
        return mLoginUserImpl.rawQuery(
                "SELECT * FROM " + LoginUserInfo.TABLE_NAME + " ORDER BY last_login_time DESC", null);
    }

    /**
     * Removes every row whose login name matches the given one.
     */
    public void deleteLoginUserInfo(String loginName) {
        List<LoginUserInfo> loginUserInfos = queryByLoginName(loginName);
        for (LoginUserInfo loginUserInfo : loginUserInfos) {
            mLoginUserImpl.delete(loginUserInfo.getId());
        }
    }

    /**
     * Rows whose is_last_login is 1; SQLite accepts == as equality.
     */
    public List<LoginUserInfo> queryLastLoginUser() {
        return mLoginUserImpl.rawQuery("SELECT * FROM " + LoginUserInfo.TABLE_NAME + " WHERE is_last_login == ?",
                new String[]{"1"});
    }

    /**
     * Only the first row flagged as last logged in is used, and every row with that login name
     * then has its password emptied. With no flagged row, or an empty name, nothing changes.
     */
    public void logoutUpdate() {
        List<LoginUserInfo> lastLoginUser = queryLastLoginUser();
        String loginName = "";
        if (lastLoginUser != null && lastLoginUser.size() > 0) {
            loginName = lastLoginUser.get(0).getLogin_name();
        }
        if (!TextUtils.isEmpty(loginName)) {
            List<LoginUserInfo> loginUserInfos = queryByLoginName(loginName);
            if (loginUserInfos != null && loginUserInfos.size() > 0) {
                for (LoginUserInfo loginUser : loginUserInfos) {
                    // Clears the saved password so the credential is not kept after logout.
                    loginUser.setLogin_pwd("");
                    mLoginUserImpl.update(loginUser);
                }
            }
        }
    }
}
