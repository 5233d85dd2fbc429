/*
 * Wraps HTTP calls about online class meetings, building endpoint URLs from the configured web API
 * root or the media server IP and sending form requests through the shared HttpClient. Results
 * reach callers through listener fields that must be set beforehand: mUserListener for the student
 * list and mByMeetIdJoinRoomListener for meet lookups. The save and create calls drop the
 * response. Static helpers parse a media server session list and build standalone URLs.
 */
package com.iflytek.real.controller;

import android.text.TextUtils;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.mcv.data.MeetInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.UserInfoController;
import com.iflytek.mcv.net.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetInfoController {

    public interface ILoadClassNameListener {
        void onLoadComplete();

        void onLoadFail(String msg);
    }

    public interface IWebListener {
        void getUserListSuccess(final ArrayList<UserInfo> users);

        void getUserListFail();
    }

    /**
     * getNsUserList calls only the list form of getMeetUsersSuccess.
     */
    public interface IWebUserListener {
        void getMeetUsersSuccess(String result);
        void getMeetUsersSuccess(ArrayList<UserInfo> userList);

        void getMeetUsersFail();
    }

    public interface IWebByMeetIdJoinRoomListener {
        void byMeetIdJoinRoomSuccess(String result);

        void byMeetIdJoinRoomFail(String result);
    }

    public interface IClassStateListener {
        void ClassStateChaged(String stateCode);
    }

    private IWebListener mListener;
    private IWebUserListener mUserListener;
    /**
     * Null until its setter runs; the user-list callbacks check for null, but the meet-id
     * callbacks do not, so setIWebByMeetIdJoinRoomListener must come before
     * byMeetIdGetMeetDataUrl.
     */
    private IWebByMeetIdJoinRoomListener mByMeetIdJoinRoomListener;

    public MeetInfoController() {

    }

    public void setWebListener(IWebListener listener) {
        mListener = listener;
    }

    public UserInfo initMeetTeacher(MeetInfo meet) {
        // Built locally from the meet's teacher id and name; no request is made.
        UserInfo teacher = new UserInfo();
        teacher.setUid(meet.getTeacherId());
        teacher.setUserName(meet.getTeaName());
        teacher.initAvator();
        return teacher;

    }

    /**
     * 解析保存返回失败信息
     **/
    private static String saveMeetFail(String result) {
        // Returns the body's "msg" field, for example "x" from {"msg":"x"}; if the body is not
        // JSON or has no "msg", the default save-failed text is returned.
        String string = "保存失败！";

        try {
            JSONObject jsonObject = new JSONObject(result);
            string = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 获取媒体服务器中的学生列表
     *
     * @param classid 班级Id
     * @return void
     */
    public void getNsUserList(String classid) {
        // The media server IP comes from the current online course; the body is parsed by
        // UserInfoController.parseUsersFromWS, not by this class's static parser.
        HttpClient.getInstance().sendRequestUrl(null, getStudentsUrl(RealTimeDirector.getDirector().getOnlineCourse().getMediaSvcIp(), classid),
                new HttpClientHandler.HttpCallBack() {

                    @Override
                    public void fail(String result) {
                        if (mUserListener != null) {
                            mUserListener.getMeetUsersFail();
                        }
                    }

                    @Override
                    public void success(String result) {
                        if (mUserListener != null) {
                            mUserListener.getMeetUsersSuccess(UserInfoController
                                    .parseUsersFromWS(result));
                        }
                    }
                });
    }


    /**
     * 切换所有课程的IP地址
     */
    public void saveAllMeetIp(String userid, String meetip) {
        RequestParams entity = new RequestParams();
        entity.put("userid", userid);
        entity.put("meetip", meetip);
        // Both callbacks are empty, so the caller never learns whether the IP change took effect.
        HttpClient.getInstance().sendRequestUrl(entity, getSaveMeetIpUrl(), new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {

            }

            @Override
            public void fail(String result) {

            }
        });
    }

    /**
     * 创建课程录制文件
     *
     * @param mcvId
     * @param meetInfo
     */
    public void createClassRecord(String mcvId, final MeetInfo meetInfo) {
        // stuid is the logged-in user's uid, and the remaining fields are fixed values, with
        // startnum sent as "0.0"; the response is discarded.
        RequestParams entity = new RequestParams();
        entity.put("lessonid", mcvId);
        entity.put("meetid", meetInfo.getId());
        entity.put("stuid", RealTimeDirector.getDirector().getOnlineCourse().getLogin().getUid());
        entity.put("evaluation", "0");
        entity.put("ispicclear", "20");
        entity.put("isvoiceclear", "20");
        entity.put("startnum", "0" + "." + "0");

        HttpClient.getInstance().sendRequestUrl(entity, getCreateClassRecordUrl(), new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
            }

            @Override
            public void fail(String result) {

            }
        });
    }


    /**
     * 保存课程的签到信息和视频地址
     *
     * @param meetId
     * @param signrate
     * @param videoUrl
     * @return void
     */
    public void saveClassInfo(String meetId, String signrate, String videoUrl) {
        RequestParams entity = new RequestParams();
        entity.put("id", meetId);
        entity.put("signrate", signrate);
        entity.put("videourl", videoUrl);

        // Fire and forget: the outcome is not passed to any listener.
        HttpClient.getInstance().sendRequestUrl(entity, getSaveClassInfoUrl(), new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {

            }

            @Override
            public void fail(String result) {

            }
        });
    }

    /**
     * 上传课件地址
     *
     * @param meetId
     * @param videoUrl
     * @return void
     */
    public void saveCourseUploadUrl(String meetId, String videoUrl) {
        RequestParams entity = new RequestParams();
        entity.put("id", meetId);
        // The upload address is sent under the "path" field.
        entity.put("path", videoUrl);

        HttpClient.getInstance().sendRequestUrl(entity, getUploadMeetSet(), new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {

            }

            @Override
            public void fail(String result) {

            }
        });
    }

    /**
     * 根据课程ID获取课程信息
     *
     * @param meetid
     * @return void
     */
    public void byMeetIdGetMeetDataUrl(String meetid) {
        RequestParams entity = new RequestParams();
        entity.put("meetid", meetid);
        HttpClient.getInstance().sendRequestUrl(entity, getByMeetIdGetMeetDataUrl(), new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                // The raw response string is passed on unparsed.
                mByMeetIdJoinRoomListener.byMeetIdJoinRoomSuccess(result);
            }

            @Override
            public void fail(String result) {
                mByMeetIdJoinRoomListener.byMeetIdJoinRoomFail(result);
            }
        });

    }



    /**
     * Returns false for a null or empty result, and for JSON whose "code" is not 1. A missing code
     * reads as 0, so false. A body that is not JSON counts as success. Examples: {"code":1} gives
     * true, {"code":0} gives false, and "ok" gives true.
     */
    private boolean checkSuccess(String result) {
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code != 1) {
                    return success;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            success = true;
        }
        return success;
    }


    public static ArrayList<UserInfo> parseUsersFromWS(String jsonstr) {
        // Reads the "session" array; a missing array yields an empty list, and a JSON error keeps
        // the users parsed before it.
        ArrayList<UserInfo> userList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(jsonstr);
            JSONArray mlist = obj.optJSONArray("session");
            for (int i = 0; mlist != null && i < mlist.length(); i++) {
                JSONObject json = mlist.getJSONObject(i);

                UserInfo user = new UserInfo();
                user.setDisplayName(json.getString("name"));
                String uid = json.optString("uid");
                // Drops the first two characters of uid, so "ab123" becomes "123"; a uid shorter
                // than two characters throws an exception that is not caught here.
                user.setUid(uid.substring(2, uid.length()));
                String userrole = json.optString("role");
                if (UserInfo.checkRoleIsStudent(userrole)) {
                    user.setUserType("1");
                } else if (UserInfo.checkRoleIsTeacher(userrole)) {
                    user.setUserType("0");
                }
                // Only sessions whose role is a student are returned; teachers get type "0" and
                // are dropped with unknown roles.
                if ("1".equals(user.getUserType())) {
                    userList.add(user);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userList;

    }

    private String getUploadMeetSet() {
        // The URL helpers below each append a fixed path to the web API root read at call time, so
        // a change to the settings applies to the next request.
        String deleteCourseUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/Meet-setMeetVideoPath";
        return deleteCourseUrl;
    }

    private String getSaveMeetIpUrl() {
        String deleteCourseUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet/changeAllMeetIp";
        return deleteCourseUrl;
    }

    public String setDeleteMeetUrl() {
        String deleteCourseUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/webclass-delclass";
        return deleteCourseUrl;
    }

    /**
     * Returns the same path as getUpdateMeetClassUrl.
     */
    public String setUpDateMeet() {
        String deleteCourseUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/webclass-updateMeetClass";
        return deleteCourseUrl;
    }

    private String updateClassStateUrl() {
        String url = MircoGlobalVariables.getSettingInfo().getWebApiUrl()
                + "/meet-updateStudiedTea";
        return url;
    }


    private String getMeetUsersUrl() {
        String getUserUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet/getMeetUsers";
        return getUserUrl;
    }

    private String getMeetUserAndClassUrl() {
        String classUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet/getMeetUserAndClass";
        return classUrl;
    }

    public void setWebUserListener(IWebUserListener listener) {
        mUserListener = listener;
    }

    /**
     * 设置根据课程ID获取课程信息的监听
     */
    public void setIWebByMeetIdJoinRoomListener(
            IWebByMeetIdJoinRoomListener listener) {
        mByMeetIdJoinRoomListener = listener;
    }

    /**
     * 获取课程图片地址
     **/
    private static String getMeetImgUrl(MeetInfo meetinfo) {
        String url = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/webcserver-getclasspic?size=640&classid=" + meetinfo.getId();
        return url;
    }

    private String getMeetListUrl() {
        String meetListUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl() + "/meet-getcoursenodelist";
        return meetListUrl;
    }

    public static String getSaveLogUrl(String meetid) {
        // logid carries the meet id and userid carries the user token, both concatenated without
        // encoding.
        String saveLogsUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl() + "/webclass/saveLog?logid=" + meetid + "&userid=" +
                MircoGlobalVariables.getUserToken();

        return saveLogsUrl;
    }

    private String getSaveMeetUrl() {
        String saveMeet = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/webclass-saveMeetClass";
        return saveMeet;
    }


    private String getUpdateMeetClassUrl() {
        String saveMeet = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/webclass-updateMeetClass";
        return saveMeet;
    }


    /**
     * 获取MCV的网址
     */
    private String getMCVIdUrl() {
        String mcvidUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet-createStudiedTea";
        return mcvidUrl;
    }

    /**
     * 保存课程信息的网址
     */
    private String getSaveClassInfoUrl() {
        String saveClassInfoUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet-saveStudiedTeaInfo";
        return saveClassInfoUrl;
    }

    /**
     * 创建课程学生录制慕课
     *
     * @return
     */
    private String getCreateClassRecordUrl() {
        String saveClassInfoUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet-createStudiedStu";
        return saveClassInfoUrl;
    }

    /**
     * 根据MEETID获取课程信息
     *
     * @return
     */
    private String getByMeetIdGetMeetDataUrl() {
        String byMeetIdGetMeetDataUrl = MircoGlobalVariables.getSettingInfo()
                .getWebApiUrl()
                + "/meet-getMeetInfo";
        return byMeetIdGetMeetDataUrl;
    }

    /***
     * 获取当节课课程学生列表
     */
    public static String getStudentsUrl(String serviceIp, String clsid) {
        String getstudentsUrl = String.format(
                "http://%s:8021/qry?method=get_sessions&id=%s", serviceIp, clsid);
        return getstudentsUrl;
    }

}
