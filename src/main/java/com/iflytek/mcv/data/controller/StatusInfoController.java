/*
 * Turns a login reply into a StatusInfo, with status defaulting to false and errorInfo to a
 * generic failure message when absent. The default-filled object is replaced before parsing, so on
 * JSONException the no-argument StatusInfo is returned.
 */
package com.iflytek.mcv.data.controller;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.StatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusInfoController {

    public static StatusInfo parseLoginStatusInfo(String result) {

        String defaultErrorMsg = "登陆失败!网络异常或者服务异常";
        StatusInfo statusInfo = new StatusInfo(false, defaultErrorMsg);


        try {
            statusInfo = new StatusInfo();
            JSONObject object = new JSONObject(result);
            statusInfo.mStatus = object.optBoolean("status", false);
            statusInfo.mDescInfo = object.optString("errorInfo", defaultErrorMsg);

        } catch (JSONException e) {
            ManageLog.E("parseLoginStatusInfo", "parse json error " + e);
        }
        return statusInfo;

    }

}
