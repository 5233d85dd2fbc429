/*
 * Sends HTTP requests to the mcv server and turns each reply into a string. getStringByHttpPost,
 * getStringByHttpGet and postFile each build a request and pass it to getString. getString runs
 * the request up to twice, with a fresh client on each attempt. It returns either the response
 * body or a small JSON object holding a status code and a message. getStringByHttpPost keeps its
 * request in a static field, so cancelHttpPost can abort the most recent POST created there.
 */
package com.iflytek.mcv.net.http;

import android.content.Context;
import android.util.Log;

import com.iflytek.mcv.data.NewsResult;
import com.iflytek.mcv.net.HttpMethod;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明： 基础类，封装了向服务发起HTTP请求的服务和处理结果的服务
 */
public class BaseApi {

    /**
     * 默认遇错重试次数
     */
    public static final int DEFAULT_RETRY_TIMES_ON_ERROR = 2;

    /**
     * 日志标记
     */
    private static final String TAG = "BaseApi";

    /**
     * 缺省的默认 HTTP METHOD
     */
    protected static final HttpMethod DEFAULT_HTTP_METHOD = HttpMethod.HTTP_POST;

    /**
     * 缺省记录日志状态为true
     */
    public static final boolean DEFAULT_LOGGING_STATUS = true;

    /**
     * 缺省时检查网络连接状态
     */
    public static final boolean DEFAULT_CHECK_CONNECTIVITY_STATUS = false;

    /**
     * 默认连接mcv SERVER 的地址
     */
    protected static final String DEFAULT_WEB_SERVER = "http://mcv.example:8905/api/";

    /**
     * HttpPost方法
     */
    private static HttpPost httpPost = null;

    /**
     * 获取默认连接mcv SERVER 的地址
     *
     * @return 地址的 URL
     */
    public static String getWebServer(Context context) {

        // The context is not consulted: every caller gets the same fixed base address, and
        // UserApis appends a service name to it.
        return DEFAULT_WEB_SERVER;
    }

    /**
     * 中断下载列表操作
     */
    public static void cancelHttpPost() {
        // Aborts only the request stored by the latest getStringByHttpPost call. GET requests and
        // postFile uploads are never stored in this field, and a request that is already aborted
        // is left alone.
        if (httpPost != null && !httpPost.isAborted()) {
            try {
                httpPost.abort();
                Log.i(TAG, ">>>> 取消下载列表操作");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 通过Post方式获取服务端数据
     *
     * @param service_name 服务名称
     * @param params       参数
     * @return 返回服务端结果
     */
    public static String getStringByHttpPost(Context context, String service_name, List<NameValuePair> params) {

        Utils.outLog(TAG, "getString() [SERVICE] " + service_name);

        try {
            // The request is stored in the shared field before it is sent, so cancelHttpPost can
            // abort it while getString is still waiting on it.
            httpPost = new HttpPost(service_name);
            // A null or empty list sends a POST with no body. Otherwise the pairs are form-encoded
            // as UTF-8, so email and pass become a body like email=a%40b&pass=x.
            if (params != null && params.size() > 0) {
                //设置参数
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            }

            return getString(context, httpPost);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when building the request fails, for example on a malformed URL or an
        // unsupported encoding. getString itself reports network failures as JSON instead of
        // returning null.
        return null;
    }

    /**
     * 通过Get方式获取服务端数据
     *
     * @param service_name 服务名称
     * @return 返回服务端结果
     */
    public static String getStringByHttpGet(Context context, String service_name) {

        Utils.outLog(TAG, "getString() [SERVICE] " + service_name);

        try {
            HttpGet httpGet = new HttpGet(service_name);

            return getString(context, httpGet);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取服务端数据
     *
     * @param httpRequest 类型为Get或者Post
     * @return 返回服务端结果
     */
    protected static String getString(Context context, HttpRequestBase httpRequest) {

        String result = null;
        boolean checkConnectivityOnly = false;
        //设置连接重试次数
        int retries = DEFAULT_RETRY_TIMES_ON_ERROR;

        // This value is used as both the connect timeout and the read timeout, in milliseconds. It
        // is 5000 on the first attempt; each failure adds 15000, so the second attempt allows
        // 20000.
        int wait_time_on_error = 5;
        wait_time_on_error *= 1000;

        // With two retries the loop makes at most two attempts. Success returns from inside the
        // loop, and only the last failure is turned into a result.
        while (retries > 0) {

            Utils.outLog(TAG, "getString() [RETRIES] " + retries);

            int errorCode = 200;
            String errorDesc = "OK";

            try {

                // 网络参数配置
                HttpParams httpParams = new BasicHttpParams();
                // 设置连接超时时间
                HttpConnectionParams.setConnectionTimeout(httpParams, wait_time_on_error);
                // 设置读取超时时间
                HttpConnectionParams.setSoTimeout(httpParams, wait_time_on_error);

                // A new client is built on every attempt so that the timeout raised after a
                // failure takes effect. The same request object is sent again on the retry.
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                // 连接网络
                HttpResponse response = httpClient.execute(httpRequest);

                // 获取数据
                int resCode = response.getStatusLine().getStatusCode();
                if (resCode == HttpStatus.SC_OK) {

                    if (checkConnectivityOnly) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("status", 1);
                            object.put("info", response.getStatusLine().getReasonPhrase());
                            return object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The body is decoded with the response's declared charset, and UTF-8 is used
                    // when the response declares none.
                    result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    Utils.outLog(TAG, "getString() [RESPONSE] " + result);

                    return result;
                } else {

                    Utils.outLog(TAG, "getString() [ERROR] " + resCode);

                    // 处理返回的错误信息
                    errorCode = NewsResult.httpCode2ResultCode(resCode);
                    // NewsResult maps the HTTP code to a result code, and the server's reason
                    // phrase becomes the message.
                    errorDesc = response.getStatusLine().getReasonPhrase();
                }
            } catch (ConnectTimeoutException e) {

                // ConnectTimeoutException and ClientProtocolException both subclass IOException.
                // They must be caught before IOException so that their own codes, 1001 and 1002,
                // are used.
                errorCode = 1001;
                errorDesc = "Connect Timeout Exception";

                e.printStackTrace();
            } catch (ClientProtocolException e) {

                errorCode = 1002;
                errorDesc = "Client Protocol Exception";

                e.printStackTrace();
            } catch (IOException e) {

                errorCode = 1003;
                errorDesc = "IO Exception";

                e.printStackTrace();
            } catch (ParseException e) {

                errorCode = 1004;
                errorDesc = "Parse Exception";

                e.printStackTrace();

            } catch (Exception e) {

                // Any other failure still yields a code, 1005, and a retry rather than escaping to
                // the caller.
                errorCode = 1005;
                errorDesc = "Other Exception";

                e.printStackTrace();
            }

            retries--;
            // A failure reaches here with a retry still left only after the first attempt. retries
            // then drops from 2 to 1, and the timeout grows from 5000 to 20000 before the second
            // attempt.
            wait_time_on_error += 15000;

            if (retries > 0)
                continue;

            // After the final failed attempt, the last error becomes the result. For example, a
            // second connect timeout gives status 1001 with info Connect Timeout Exception.
            // retries is now 0, so the loop ends after this step.
            try {
                JSONObject object = new JSONObject();
                object.put("status", errorCode);
                object.put("info", errorDesc);

                Utils.outLog(TAG, "getString() [RESULT] " + object.toString());

                result = object.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Null only if building the error JSON itself failed.
        return result;
    }

    /**
     * 上传文件
     *
     * @param urlServer     服务器url
     * @param pathToOurFile 文件路径
     * @param token         令牌
     */
    public static String postFile(Context context, String urlServer, String pathToOurFile, String token) throws ClientProtocolException, IOException, JSONException {

        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        // The upload goes through getString like any other request, so it gets the same two
        // attempts, timeouts and JSON error result. It is not stored for cancelHttpPost.
        HttpPost httppost = new HttpPost(urlServer);

        File file = new File(pathToOurFile);
        MultipartEntity mpEntity = new MultipartEntity(); //文件传输
        ContentBody cbFile = new FileBody(file);
        // The multipart body carries two parts: the file under the name file, and the token as a
        // UTF-8 text part under the name token.
        mpEntity.addPart("file", cbFile);
        mpEntity.addPart("token", new StringBody(token, Charset.forName("UTF-8")));

        httppost.setEntity(mpEntity);

        return getString(context, httppost);
    }

}
