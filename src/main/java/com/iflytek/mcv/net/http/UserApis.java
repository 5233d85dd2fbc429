/*
 * Calls the mcv server's user and file services and wraps each reply in a result object. Most
 * calls build form parameters and post them through getJsonObject to an address made from the base
 * URL plus a service name. They return null when no JSON could be obtained. postFile uploads
 * through BaseApi's multipart path, and getFile downloads a URL straight to disk.
 */
package com.iflytek.mcv.net.http;

import android.content.Context;

import com.iflytek.mcv.data.NewsResult;
import com.iflytek.mcv.data.UserResults;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApis extends BaseApi {

    /**
     * 注册
     *
     * @param context
     * @return 返回RegisterResult实例
     */
    public static UserResults.RegisterResult register(Context context, String email, String password, String nickName)
    {
        // The server reads the password under the key pass, not password.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("pass", password));
        params.add(new BasicNameValuePair("nickname", nickName));

        JSONObject json = getJsonObject(context, getRegisterService(context), params);
        // The JSON may be the server's reply or the status-and-info object that getString builds
        // after its retries fail, so RegisterResult receives either one.
        return ((json != null) ? new UserResults.RegisterResult(json) : null);
    }

    /**
     * 检查令牌
     *
     * @param context
     * @param token 令牌：登录和注册时获得
     * @return 返回CheckTokenResult实例
     */
    public static UserResults.CheckTokenResult checkToker(Context context, String token){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));

        // Like every POST here, this request goes through getStringByHttpPost, so cancelHttpPost
        // can abort it while it runs.
        JSONObject json = getJsonObject(context, getCheckTokenService(context), params);
        return ((json != null) ? new UserResults.CheckTokenResult(json) : null);
    }

    /**
     * 登录
     *
     * @param context
     * @param email 电子邮件
     * @param password 密码
     * @return 返回RegisterResult实例
     */
    public static UserResults.RegisterResult login(Context context, String email, String password) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("pass", password));

        JSONObject json = getJsonObject(context, getLoginService(context), params);
        // Login returns the same RegisterResult type as register, built from the reply's JSON.
        return ((json != null) ? new UserResults.RegisterResult(json) : null);
    }

    /**
     * 注销
     *
     * @param context
     * @param token 令牌：登录和注册时获得
     * @return 返回NewsResult实例
     */
    public static NewsResult logout(Context context, String token) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));

        JSONObject json = getJsonObject(context, getLogoutService(context), params);
        return ((json != null) ? new NewsResult(json) : null);
    }

    /**
     * 获取文件浏览列表（根据token获取）
     *
     * @param context
     * @param token 令牌：登录和注册时获得
     * @return 返回FileBrowseList实例
     */
    public static UserResults.FileBrowseList getFileList(Context context, String token) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));

        JSONObject json = getJsonObject(context, getFileListService(context), params);
        return ((json != null) ? new UserResults.FileBrowseList(json) : null);
    }

    /**
     * 文件详情
     *
     * @param context
     * @param token  令牌：登录和注册时获得
     * @param id 文件ID
     * @return 返回AirFileDetail实例
     */
    public static UserResults.AirFileDetail getFileById(Context context, String token, String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("id", id));

        JSONObject json = getJsonObject(context, getFileByIdService(context), params);
        return ((json != null) ? new UserResults.AirFileDetail(json) : null);
    }

    /**
     * 上传文件
     *
     * @param context
     * @param token 令牌：登录和注册时获得
     * @param FilePath 文件路徑
     * @return 返回NewsResult实例
     */
    public static NewsResult postFile(Context context, String token, String FilePath) {

        // 结果JsonObject对象
        String result = null;

        try {
            // BaseApi.postFile takes the path before the token, the reverse of this method's
            // parameter order.
            result = BaseApi.postFile(context, getPostFileService(context), FilePath, token);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A checked exception during the upload leaves result null, and that null is still passed
        // to NewsResult.toJsonObject.
        JSONObject json = NewsResult.toJsonObject(result);
        return ((json != null) ? new NewsResult(json) : null);
    }

    public static String getFile(Context context, String paramsStr, String fullPath) {
        // paramsStr is first turned into a download address by Utils.convertUrl.
        String mUrl = Utils.convertUrl(paramsStr);

        try {
            URL newurl = new URL(mUrl);
            URLConnection conn = newurl.openConnection();
            // getContentLength returns -1 when the server sends no length, so a download of
            // unknown or zero size returns null without touching the file.
            int fileSize = conn.getContentLength();
            if (fileSize > 0) {
                conn.setConnectTimeout(60*1000);

                InputStream is=conn.getInputStream();
                try {
                    File output = new File(fullPath);

                    // Any existing file at fullPath is removed and missing parent folders are
                    // created, so the download always starts from an empty file.
                    if(output.exists())
                    {
                        output.delete();
                    }

                    if(!output.getParentFile().exists())
                    {
                        output.getParentFile().mkdirs();
                    }


                    output.createNewFile();
                    FileOutputStream out = new FileOutputStream(output);
                    byte[] buffer = new byte[1024];
                    int ch = 0;
                    // Copies at most 1024 bytes per read until read returns -1 at the end of the
                    // stream. For example, a 2500-byte file might arrive as 1024, 1024 and 452
                    // bytes.
                    while ((ch = is.read(buffer)) > 0) {
                        out.write(buffer, 0, ch);
                        out.flush();
                    }
                    out.close();

                   return fullPath;
                } finally {
                    // The input stream is closed whether or not the copy succeeded, and an
                    // IOException is then caught below and turned into null.
                    is.close();
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 注册service
     *
     * @param context
     * @return 返回URL
     */
    protected static String getRegisterService(Context context) {
        // Each service address is the web server base with the service name appended, here the
        // base followed by register.
        return new StringBuilder(getWebServer(context)).append("register").toString();
    }

    /**
     * 检查令牌service
     *
     * @param context
     * @return 返回URL
     */
    protected static String getCheckTokenService(Context context) {
        return new StringBuilder(getWebServer(context)).append("checktoken").toString();
    }

    /**
     * 登录service
     *
     * @param context
     * @return 返回URL
     */
    protected static String getLoginService(Context context) {
        return new StringBuilder(getWebServer(context)).append("login").toString();
    }

    /**
     * 注销service
     *
     * @param context
     * @return 返回URL
     */
    protected static String getLogoutService(Context context) {
        return new StringBuilder(getWebServer(context)).append("logout").toString();
    }


    /**
     * 上传文件Service
     *
     * @param context
     * @return 返回URL
     */
    protected static String getPostFileService(Context context) {
        return new StringBuilder(getWebServer(context)).append("upCast").toString();
    }

    /**
     * 获取文件浏览列表Service（根据token获取）
     *
     * @param context
     * @return 返回URL
     */
    protected static String getFileListService(Context context) {
        return new StringBuilder(getWebServer(context)).append("getFileList").toString();
    }

    /**
     * 获取文件详情service
     *
     * @param context
     * @return 返回URL
     */
    protected static String getFileByIdService(Context context) {
        return new StringBuilder(getWebServer(context)).append("getFileById").toString();
    }

    /**
     * 通过网络服务获取json对象
     *
     * @param service_name 服务名称
     * @param params 参数
     * @return 返回json对象
     */
    protected static JSONObject getJsonObject(Context context, String service_name, List<NameValuePair> params)
    {
        // getStringByHttpPost returns null only when the request could not be built. Otherwise the
        // string is either the reply body or getString's error JSON, and NewsResult parses it.
        String rstString = getStringByHttpPost(context, service_name, params);
        return NewsResult.toJsonObject(rstString);
    }

}
