/*
 * Turns JSON response strings into UserInfo objects, an int code, a token string or a boolean,
 * each through its own static method with no shared state. The UserInfo parsers return null for
 * input that StringUtils.isEmpty reports empty. Otherwise they build a UserInfo even when parsing
 * stops partway, so callers get whatever fields were set before the failure. String fields whose
 * JSON value is null are stored as "" because getString returns the text "null" for them. The int,
 * token and boolean parsers fall back to -1, a fixed default token and false when the input cannot
 * be read.
 */
package com.iflytek.studentclasswork.login;

import android.util.Log;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.launcher.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json信息的类
 * 
 */
public class ReadJson
{

    /**
     * 解析用户信息json数据
     * 
     * @param jsonStr
     */
    public static UserInfo parseUserImageUrl(String jsonStr)
    {
        Log.i("parseUserImageUrl:", String.valueOf(jsonStr));

        UserInfo u;
        if (StringUtils.isEmpty(jsonStr))
        {
            u = null;
        }
        else
        {
            u = new UserInfo();
            try
            {
                JSONObject jsonU = null;
                try
                {
                    // A JSONException from a malformed string or a missing key skips the remaining
                    // setters, but the UserInfo is still returned with the earlier fields filled;
                    // for example, a missing "avator" leaves subject and grade set.
                    jsonU = new JSONObject(jsonStr);
                    u.setSubject("null".equals(jsonU.getString("subjectName")) ? "" : jsonU.getString("subjectName"));
                    u.setGrade("null".equals(jsonU.getString("gradeName")) ? "" : jsonU.getString("gradeName"));
                    u.setPhotoRemotePath("null".equals(jsonU.getString("avator")) ? "" : jsonU.getString("avator"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            catch (Throwable e)
            {
            }
        }
        return u;
    }

    /**
     * 解析头像信息json数据
     */
    public static UserInfo parseUserImageJXUrl(String jsonStr)
    {
        Log.i("parseUserImageXJUrl:", String.valueOf(jsonStr));

        UserInfo u;
        if (StringUtils.isEmpty(jsonStr))
        {
            u = null;
        }
        else
        {
            u = new UserInfo();
            try
            {
                JSONObject jsonU = null;
                try
                {
                    jsonU = new JSONObject(jsonStr);
                    // The photo path comes from the nested "avatar" object's "middle" entry; if
                    // either is missing, the returned UserInfo simply has no photo path and is not
                    // null.
                    JSONObject avaterJson = jsonU.getJSONObject("avatar");
                    u.setPhotoRemotePath("null".equals(avaterJson.getString("middle")) ? "" : avaterJson.getString("middle"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            catch (Throwable e)
            {
            }
        }
        return u;
    }

    public static int parseUserSyncResult(String jsonStr)
    {
        Log.i("parseUserSyncResult:", String.valueOf(jsonStr));

        // The starting 1 is always replaced, either by "code" or, on any exception (bad JSON,
        // missing or unreadable "code"), by -1, so a response whose code is itself -1 looks like a
        // failure. Example: {"code":0} returns 0.
        int result = 1;
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            result = jsonObject.getInt("code");
        }
        catch (Exception e)
        {
            result = -1;
        }
        return result;
    }

    /**
     * 解析用户信息json数据
     * 
     * @param jsonStr
     */
    public static UserInfo parseUserInfo(String jsonStr)
    {
        Log.i("parseUserInfo:", String.valueOf(jsonStr));

        UserInfo u;
        if (StringUtils.isEmpty(jsonStr))
        {
            u = null;
        }
        else
        {
            u = new UserInfo();
            try
            {
                JSONObject jsonU = null;
                try
                {
                    jsonU = new JSONObject(jsonStr);
                    Integer statusCode = jsonU.getInt("statusCode");
                    u.setStatusCode(statusCode);
                    // Only statusCode 1 leads to reading the userInfo node; any other value
                    // returns a UserInfo carrying just that code, with setSuccess never called.
                    if (statusCode == 1)
                    {
                        JSONObject uiNode = jsonU.getJSONObject("userInfo");
                        u.setUserAccount(uiNode.getString("loginName"));
                        u.setName(uiNode.getString("userName"));
                        // A nonzero delFlag overrides the status with 4, yet the remaining fields
                        // are still filled and success is still set; e.g. statusCode 1 with
                        // delFlag 1 yields statusCode 4.
                        u.setStatusCode(uiNode.getInt("delFlag") == 0 ? u.getStatusCode() : 4);
                        u.setEmail("null".equals(uiNode.getString("email")) ? "" : uiNode.getString("email"));
                        u.setId(uiNode.getString("id"));
                        u.setPhoneNum("null".equals(uiNode.getString("mobile")) ? "" : uiNode.getString("mobile"));
                        u.setSuccess(true);
                        // userExt is optional: any failure here is swallowed, so school, grade and
                        // subject may stay unset while the account fields and success flag remain.
                        try
                        {
                            JSONObject userInfoExt = uiNode.getJSONObject("userExt");
                            u.setSchool("null".equals(userInfoExt.getString("schoolName")) ? "" : userInfoExt.getString("schoolName"));
                            u.setGrade("null".equals(userInfoExt.getString("gradeName")) ? "" : userInfoExt.getString("gradeName"));
                            u.setSubject("null".equals(userInfoExt.getString("subjectName")) ? "" : userInfoExt.getString("subjectName"));
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A JSONException in the required fields discards the partly filled object, so
                    // callers get a fresh UserInfo whose only set value is statusCode -1.
                    u = new UserInfo();
                    u.setStatusCode(-1);
                }
            }
            catch (Throwable e)
            {
            }
        }
        return u;
    }

    // 获取clientToken
    public static String getClientToken(String jsonStr)
    {
        // This default comes back unchanged when the input is empty, cannot be parsed or lacks
        // "access_token".
        String clientToken = "changyanyun";
        if (!StringUtils.isEmpty(jsonStr))
        {
            try
            {
                JSONObject jsonU = new JSONObject(jsonStr);
                clientToken = jsonU.getString("access_token");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Throwable e)
            {
            }
        }
        return clientToken;
    }

    // 获取jc登录结果
    public static boolean parseJcLoginResult(String result)
    {
        // Any failure, including unparsable input or a missing or unreadable "status", yields
        // false.
        boolean isSuccess = false;
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            isSuccess = jsonObject.getBoolean("status");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isSuccess;
    }
}
