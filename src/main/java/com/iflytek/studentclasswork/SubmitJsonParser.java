package com.iflytek.studentclasswork;

import com.iflytek.online.net.WebsocketControl;
import com.iflytek.studentclasswork.model.SortIdType;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.utils.CommUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成提交给教师端的答案json
 */
public class SubmitJsonParser {

    /**
     * 作业(ra.savework)的答案，每题一项
     *
     * @param answerId    答案ID
     * @param workid      作业ID
     * @param actionType  动作类型("rec"为推荐)
     * @param answers     所有题目答案的json数组
     * @param groupnum    所在组号，0为不分组
     * @param isQuick     是否抢答
     * @param isAnonymity 是否匿名
     */
    public static JSONObject getDraftSubmitJson(String answerId, String workid, String actionType,
            Object answers, int groupnum, boolean isQuick, boolean isAnonymity) {
        JSONObject json = createBaseJson(SortIdType.ra_saveworkanswer, answerId, actionType, isQuick);
        try {
            json.put("workid", workid);
            json.put("answers", answers);
            json.put("groupnum", groupnum);
            // Sent as the string "yes" or "no", while quick is a JSON boolean.
            json.put("anonymity", isAnonymity ? "yes" : "no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 老版本协议(ra.savequestion)的答案，只有一题
     *
     * @param answerId   答案ID
     * @param workid     问题ID
     * @param actionType 动作类型("rec"为推荐)
     * @param picUrl     答案照片的json数组
     * @param answer     答案
     * @param isQuick    是否抢答
     */
    public static JSONObject getOldSubmitJson(String answerId, String workid, String actionType,
            Object picUrl, Object answer, boolean isQuick) {
        JSONObject json = createBaseJson(SortIdType.ra_saveanswer, answerId, actionType, isQuick);
        try {
            // The old protocol names the question ID "qid", although the caller passes it as
            // workid.
            json.put("qid", workid);
            json.put("answer", answer);
            json.put("pic_url", picUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject createBaseJson(SortIdType sortid, String answerId, String actionType, boolean isQuick) {
        // userinfo is dereferenced without a check, so a user must be set before any answer is
        // built.
        UserInfo userinfo = UserInfoManger.getUserInfo();
        JSONObject json = new JSONObject();
        try {
            json.put("sortid", sortid.toString());
            // 课堂消息按type分发
            json.put("type", WebsocketControl.COMMAND_TYPE.cls.name());
            json.put("aid", answerId);
            json.put("userid", userinfo.getUserId());
            // Only the nickname is URL-encoded. The userid is sent as is.
            json.put("username", CommUtils.urlencode(userinfo.getNickName()));
            // Build time in milliseconds, not the time the answer was written.
            json.put("datecreated", System.currentTimeMillis());
            json.put("action", actionType);
            json.put("quick", isQuick);
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
