/*
 * Persists the current class room (WebSocket URL, class id, display name) and an anonymous user id
 * and nickname as string entries through IniUtils. init creates the store and hands the
 * application context to NetworkUtils. Each getter supplies a default from Config when a key is
 * missing. Config.getWSip derives its server host from getWSUrl.
 */
package com.iflytek.studentclasswork.db;

import android.content.Context;

import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.utils.L;

import java.util.UUID;

public class ClassworkInfoHelper {
    public static final String CURRENT_TEACHER_CLASS_ID = "current_class_id";
    public static final String CURRENT_TEACHER_CLASS_NAME = "current_class_name";
    public static final String CURRENT_TEACHER_IP = "current_ip";
    public static final String ANONYMOUS_ID = "anonymousId";
    public static final String ANONYMOUS_NICKNAME = "anonymousNickName";
    public static final String SAVE_CLASSWORK_INFO = "com.iflytek.studentclasswork";

    /**
     * 使用Ini初始化ClassworkInfoHelper
     * 
     * @param context
     */
    public static void init(Context context) {
        IniUtils.createFile(SAVE_CLASSWORK_INFO);
        // 初始化Context
        NetworkUtils.onInitContext(StudentClassworkApplication.getApp(context));
    }

    /**
     * 保存用户信息
     * 
     * @param userId
     * @param nickName
     */
    public static void saveUserInfo(String userId, String nickName) {
        IniUtils.putString(ANONYMOUS_ID, userId);
        IniUtils.putString(ANONYMOUS_NICKNAME, nickName);
    }

    /**
     * 返回被保存的用户信息，可能有空值
     * 
     * @return
     */
    public static UserInfo getSaveUserInfo() {
        UserInfo info = new UserInfo();
        info.setUserId(getSaveUserId());
        info.setNickName(IniUtils.getString(ANONYMOUS_NICKNAME, Config.NULL_STR));
        return info;
    }

    public static String getSaveUserId() {
        // The default is a new 32-character UUID without dashes, made on every call and never
        // written back. Until saveUserInfo stores an id, repeated calls return different ids.
        return IniUtils.getString(ANONYMOUS_ID, UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * 返回被保存的班级信息，可能有空值
     * 
     * @return
     */
    public static ClassRoomInfo getSaveClassRoomInfo() {
        ClassRoomInfo roominfo = new ClassRoomInfo();
        // Each field falls back to its Config default when its key is missing.
        roominfo.setWSUrl(IniUtils.getString(CURRENT_TEACHER_IP, Config.WS_IP));
        roominfo.setClsId(IniUtils.getString(CURRENT_TEACHER_CLASS_ID, Config.WS_CLASS));
        roominfo.setDisplayName(IniUtils.getString(CURRENT_TEACHER_CLASS_NAME, Config.JIAO_SHI_BAO));
        return roominfo;
    }

    /**
     * 保存班级相关信息
     *
     * @param roominfo
     */
    public static void saveClassRoomInfo(ClassRoomInfo roominfo) {
        
        // A null room is only logged, and the stored values stay unchanged.
        if(roominfo == null )
        {
            L.e("debug" ,">>>> 保存班级相关信息为空");
        }else
        {
            saveClassRoomInfo(roominfo.getWSUrl(), roominfo.getClsId(), roominfo.getDisplayName());
        }
    }

    public static void clearSaveClassRoomInfo() {
        // Overwrites all three keys with Config.NULL_STR rather than removing them.
        saveClassRoomInfo(Config.NULL_STR, Config.NULL_STR, Config.NULL_STR);
    }

    public static void saveClassRoomInfo(String ws, String clsId, String displayName) {
        // Parameters map to keys in order: ws to current_ip, clsId to current_class_id,
        // displayName to current_class_name.
        IniUtils.putString(CURRENT_TEACHER_IP, ws);
        IniUtils.putString(CURRENT_TEACHER_CLASS_ID, clsId);
        IniUtils.putString(CURRENT_TEACHER_CLASS_NAME, displayName);
    }

    public static String getWSUrl() {
        // Same key and default as the WSUrl field in getSaveClassRoomInfo; Config.getWSip parses
        // this value.
        return IniUtils.getString(ClassworkInfoHelper.CURRENT_TEACHER_IP, Config.WS_IP);
    }

}
