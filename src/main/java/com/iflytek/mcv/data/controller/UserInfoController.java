/*
 * Persists the logged-in UserInfo through ModelController under a fixed key, fetches the current
 * class's session list from the configured web-service URL, and parses user JSON from two reply
 * formats. getNsUserList sends the query, parses the reply with parseUsersFromWS and hands the
 * list to the IWebListener set with setWebListener. With no listener set, the result is dropped.
 * The parsers are static and need no instance.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.UserSettingInfo;
import com.iflytek.mcv.net.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoController {

    /**
     * Receives getNsUserList results; it may be null, in which case both success and failure are
     * ignored.
     */
    private IWebListener mListener = null;

    public void setWebListener(IWebListener listener) {
        this.mListener = listener;
    }

    public interface IWebListener {

        void getUserListSuccess(ArrayList<UserInfo> userList);

        void getUserListFail();
    }

    public UserInfoController() {
    }

    public static void saveUserInfoSer(Context context, UserInfo uinfo) {
        // Uses the same key as getUserInfoSer, which casts whatever is stored under it to
        // UserInfo.
        ModelController.saveSerializableObject(uinfo, context, "USERINFOSER");
    }

    public static UserInfo getUserInfoSer(Context context) {
        return (UserInfo) ModelController.getSerializableObject(context,
                "USERINFOSER");
    }

    public void getNsUserList(String userid, int pageindex) {

        // Callbacks arrive asynchronously, and an unparsable reply still reaches
        // getUserListSuccess, as an empty or partial list.
        HttpClient.getInstance().sendRequestUrl(null, getQueryUserUrl(), new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                if (mListener != null)
                    mListener.getUserListSuccess(parseUsersFromWS(result));
            }

            @Override
            public void fail(String result) {
                if (mListener != null)
                    mListener.getUserListFail();
            }
        });
    }


    public void getWebUserList(final UserInfo nowLoginInfo, MeetInfo nowMeet) {
    }

    private String getQueryUserUrl() {
        UserSettingInfo settingInfo = MircoGlobalVariables.getSettingInfo();
        // Built from the ws URL plus /qry?method=get_sessions&id= and the class id, read fresh
        // from the global settings on each call.
        return settingInfo.getWsUrl() + "/qry?method=get_sessions&id=" + settingInfo.getClassId();
    }

    public static UserInfo parseUserInfo(String str) {
        UserInfo cInfo = null;
        // Returns null for null input, for a reply whose errorNum is -1, or when the text is not a
        // JSON object; a missing errorNum reads as 0 and is treated as valid.
        if (str == null) return cInfo;

        try {

            JSONObject object = new JSONObject(str);
            int errornum = object.optInt("errorNum");
            if (errornum == -1)
                return cInfo;

            cInfo = new UserInfo();
            cInfo.setValueWithJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cInfo;
    }

    /**
     * Returns an empty list on a parse error or when the "list" field is missing.
     */
    public static ArrayList<UserInfo> parseUsers(String jsonstr) {
        ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

        try {
            JSONObject userRootobject = new JSONObject(jsonstr);
            JSONArray mlist = userRootobject.optJSONArray("list");
            // A non-object element makes getJSONObject throw, which ends the loop and returns the
            // users parsed before it.
            for (int i = 0; mlist != null && i < mlist.length(); i++) {
                JSONObject json = mlist.getJSONObject(i);
                UserInfo user = new UserInfo();
                user.setValueWithJson(json);
                userList.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }


    /********课堂web服务列表获取************/

    /*
     * 解析用户列表，用户类型 0:老师 1：学生
     */
    public static ArrayList<UserInfo> parseUsersFromWS(String jsonstr) {
        ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

        try {
            JSONObject userRootobject = new JSONObject(jsonstr);
            // A missing "session" field leaves mlist null and yields an empty list.
            JSONArray mlist = userRootobject.optJSONArray("session");
            for (int i = 0; mlist != null && i < mlist.length(); i++) {
                JSONObject json = mlist.getJSONObject(i);
                UserInfo user = new UserInfo();
                // getString throws when name is missing, which ends the loop; the users already
                // added are still returned.
                user.setDisplayName(json.getString("name"));
                String uiName = json.optString("uid");
                // Strips an m_ prefix, so m_1024 becomes uid 1024, while 1024 stays as is.
                if (uiName.startsWith("m_")) {
                    user.setUid(uiName.substring(2, uiName.length()));
                } else {
                    user.setUid(uiName);
                }
                String userrole = json.optString("role");
                // Students become type 1 and teachers type 0; a role matching neither keeps
                // UserInfo's default type.
                if (UserInfo.checkRoleIsStudent(userrole)) {
                    user.setUserType("1");
                } else if (UserInfo.checkRoleIsTeacher(userrole)) {
                    user.setUserType("0");
                }
                userList.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;
    }


}
