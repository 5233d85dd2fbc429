/*
 * Holds a process-wide user record and loads it on demand from one of two sources: the users
 * content provider (getUserInfo) or a login JSON file on external storage
 * (getStudentDeviceUserInfo). Both loaders fill the same cached field. Whichever runs first while
 * the cache is empty decides what the other later returns, until clean() empties it.
 * getUserInfoJson serializes the provider-backed record with Gson. getNoUserInfo builds a fresh
 * placeholder record without touching the cache.
 */
package com.iflytek.launcher.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.elpmobile.utils.BaseApplication;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Global info manager
 */
public class GlobalInfoManager {

    public static final String TAG = "GlobalInfoManager";
    /**
     * Created eagerly when the class loads, so getInstance only has to return it.
     */
    private static GlobalInfoManager sInstance = new GlobalInfoManager();

    // 用户信息在内存中缓存
    private UserInfo mUserInfo;

    public static final String INDEPENDENT_GALLERY_NAME = "independ_gallery";
    /**
     * Evaluated once at class load from the external storage root. It ends with a separator so
     * callers can append a file name directly.
     */
    public static final String INDEPENDENT_GALLERY_PATH = Environment.getExternalStorageDirectory()
            + File.separator + INDEPENDENT_GALLERY_NAME + File.separator;

    // 判断SDCARD空闲空间阈值
    public static final int SDCARD_MINIMUM_SIZE = 100;

    private GlobalInfoManager() {
    }

    /**
     * get the singleton instance
     *
     * @return
     */
    public static synchronized GlobalInfoManager getInstance() {
        return sInstance;
    }

    /**
     * get the user info
     *
     * @return the user info
     */
    public UserInfo getUserInfo() {
        // Only a call with an empty cache queries the provider. If that query finds no row, the
        // field stays null and the next call queries again.
        if (mUserInfo == null) {
            mUserInfo = readUserInfo();
        }
        return mUserInfo;
    }

    /**
     * get the nouser info,when user doesn't login ,set flag(iflytek) as id and account.
     *
     * @return
     */
    public UserInfo getNoUserInfo() {
        // A new object is returned on each call and is not stored in the cache, so getUserInfo is
        // unaffected.
        UserInfo ui = new UserInfo();
        ui.setId("iflytek");
        ui.setUserAccount("iflytek");
        return ui;

    }

    /**
     * 获取学生设备的用户信息，只获取用户ID和用户姓名
     *
     * @return
     */
    public UserInfo getStudentDeviceUserInfo() {

        // Shares the cache with getUserInfo: if a provider record is already cached, the config
        // file is not read.
        if (mUserInfo == null) {
            mUserInfo = tryGetUserInfoByConfigFile();
        }

        if (mUserInfo == null) {
            Log.i("User is null", "userinfo:-->null");
        }
        return mUserInfo;
    }

    /**
     * get the user info json string
     *
     * @return the user info json string
     */
    public String getUserInfoJson() {

        // Callers get an empty string, not null, when no user record can be loaded.
        String userInfoJson = "";
        Gson gson = new Gson();
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            userInfoJson = gson.toJson(userInfo).toString();
        }
        return userInfoJson;

    }

    private File getUserInfoJsonPath() {
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                + "iflytek/pubfile/login.json");
    }

    /**
     * Reads the whole file in one read sized by available() and decodes it as UTF-8. It maps
     * nickname to the name, userid to both id and account, and txurl to the photo path, each
     * defaulting to an empty string. A missing file returns null, as does a failure to open it or
     * to parse the JSON, since these happen before the record is created.
     */
    private UserInfo tryGetUserInfoByConfigFile() {
        UserInfo userInfo = null;
        File file = getUserInfoJsonPath();
        if (file.exists()) {
            try {
                FileInputStream fin = new FileInputStream(file);
                int length = fin.available();

                byte[] buffer = new byte[length];
                fin.read(buffer);

                String jsonString = new String(buffer, "utf-8");
                Log.i(TAG, "read user info json string " + jsonString);

                JSONObject json = new JSONObject(jsonString);
                userInfo = new UserInfo();
                userInfo.setName(json.optString("nickname", ""));
                userInfo.setId(json.optString("userid", ""));
                userInfo.setUserAccount(json.optString("userid", ""));
                userInfo.setPhotoRemotePath(json.optString("txurl", ""));

                Log.d(TAG, "get userinfo form sd card json: " + userInfo);

            } catch (Exception e) {
                Log.e(TAG, "parse user json exception : " + e);
            }
        }
        return userInfo;
    }

    /**
     * read the user info from database
     *
     * @return the user info
     */
    private UserInfo readUserInfo() {

        UserInfo ui = null;
        ContentResolver resolver = BaseApplication.getBaseApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.iflytek.launcher/users");

        // Sorting by lastLoginTime descending makes the first row the most recent login, and only
        // that row is read.
        Cursor cursor = resolver.query(uri, null, null, null, "lastLoginTime DESC");
        if (cursor != null && cursor.getCount() > 0) {
            ui = new UserInfo();
            cursor.moveToFirst();
            ui.setUserAccount(cursor.getString(cursor.getColumnIndex("account")));
            ui.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            ui.setPhoneNum(cursor.getString(cursor.getColumnIndex("phone")));
            ui.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            ui.setRemPwd(cursor.getString(cursor.getColumnIndex("IsRememberPasswordOrNot")));
            ui.setPhotoLocalPath(cursor.getString(cursor.getColumnIndex("headImg")));
            // The status code is fixed at -1 for records loaded from the provider.
            ui.setStatusCode(-1);
            ui.setSchool(cursor.getString(cursor.getColumnIndex("school")));
            ui.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
            ui.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
            ui.setName(cursor.getString(cursor.getColumnIndex("name")));
            ui.setTicket(cursor.getString(cursor.getColumnIndex("ticket")));
            ui.setId(cursor.getString(cursor.getColumnIndex("uid")));
            ui.setJcLoginJson(cursor.getString(cursor.getColumnIndex("jcLoginJson")));

        }
        // The cursor is closed whether or not it held any rows.
        if (cursor != null) {
            cursor.close();
        }

        return ui;
    }

    /**
     * clean the user info
     */
    public void clean() {
        // Only drops the cache; the next getter call reloads from its own source.
        mUserInfo = null;
    }
}
