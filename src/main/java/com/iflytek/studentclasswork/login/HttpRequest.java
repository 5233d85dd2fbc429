package com.iflytek.studentclasswork.login;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 登录用的HTTP请求
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";
    /**
     * Used for both connect and read, 10 000 ms each.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * GET请求，参数接在URL后
     *
     * @param url   请求地址(可以已带参数)
     * @param param 形如 name1=value1&name2=value2
     * @return 响应内容，失败时为空串
     */
    public static String sendGet(String url, String param) {
        String urlName = url;
        if (param != null && param.length() > 0) {
            // The separator depends on whether url already has a query: "b?x=1" plus "y=2" gives
            // "b?x=1&y=2", and "b" gives "b?y=2".
            urlName += (url.indexOf('?') >= 0 ? "&" : "?") + param;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlName).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (Exception e) {
            Log.e(TAG, "sendGet error: " + e);
        }
        // An empty string stands for any failure, and it can't be told apart from an empty
        // response body.
        return "";
    }

    /**
     * POST请求，参数放在请求体
     *
     * @param url   请求地址
     * @param param 形如 name1=value1&name2=value2，可以为null
     * @return 响应内容，失败时为空串
     */
    public static String sendPost(String url, String param) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is sent even when param is null, as an empty form.
            OutputStream out = conn.getOutputStream();
            if (param != null) {
                out.write(param.getBytes("utf-8"));
            }
            out.flush();
            out.close();
            return readResponse(conn);
        } catch (Exception e) {
            Log.e(TAG, "sendPost error: " + e);
        }
        return "";
    }

    private static String readResponse(HttpURLConnection conn) throws Exception {
        StringBuilder result = new StringBuilder();
        // For an error status such as 404 or 500, getInputStream throws, so those responses come
        // back as "".
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line breaks, so the lines of a multi-line response are joined
                // with nothing between them.
                result.append(line);
            }
        } finally {
            in.close();
            conn.disconnect();
        }
        return result.toString();
    }
}
