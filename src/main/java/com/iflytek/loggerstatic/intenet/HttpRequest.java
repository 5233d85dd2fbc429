package com.iflytek.loggerstatic.intenet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 日志报文的同步 HTTP 请求: 参数串加在地址后, 报文作为请求体 POST, 结果交给监听器
 */
public class HttpRequest {

    public interface HttpRequestListener {
        void onError(Exception error);

        void onBufferReceive(byte[] data);

        void onResult(HttpRequest request, byte[] data);
    }

    /**
     * In milliseconds, used for both the connect and the read timeout. 0 means no timeout.
     */
    private int mTimeOut = 20000;
    private int mConectType = 0;
    private String mUrl;
    private String mParams;
    private byte[] mBody;
    private HttpRequestListener mListener;

    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    /**
     * 连接类型: 1 为长连接(keep-alive), 其他为短连接
     */
    public void setConectType(int type) {
        mConectType = type;
    }

    public void setRequest(String url, String params, byte[] body) {
        mUrl = url;
        mParams = params;
        mBody = body;
    }

    public void setListener(HttpRequestListener listener) {
        mListener = listener;
    }

    /**
     * 在当前线程发送 POST, 结果回调监听器
     */
    public void runPost() {
        HttpURLConnection conn = null;
        try {
            String url = mUrl;
            if (mParams != null && mParams.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + mParams;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(mTimeOut);
            conn.setReadTimeout(mTimeOut);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", mConectType == 1 ? "keep-alive" : "close");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            // A null body is sent as an empty POST.
            out.write(mBody != null ? mBody : new byte[0]);
            out.close();
            int code = conn.getResponseCode();
            // Any non-2xx code goes to onError, and the error body is not read.
            if (code < 200 || code >= 300) {
                throw new java.io.IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                if (mListener != null) {
                    // The copy is needed because buffer is overwritten by the next read. The
                    // listener may keep the chunk.
                    byte[] chunk = new byte[len];
                    System.arraycopy(buffer, 0, chunk, 0, len);
                    mListener.onBufferReceive(chunk);
                }
            }
            in.close();
            if (mListener != null) {
                mListener.onResult(this, bos.toByteArray());
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 响应是否表示出错: 不是JSON对象, 或含 error, 或返回码(ret/code)不为0
     */
    public static boolean hasHttpError(String responseJson) {
        try {
            JSONObject json = new JSONObject(responseJson);
            // "error" is checked first, and "ret" takes precedence over "code".
            if (json.has("error")) {
                return true;
            }
            if (json.has("ret")) {
                // With -1 as the fallback, a non-numeric ret counts as an error.
                return json.optInt("ret", -1) != 0;
            }
            if (json.has("code")) {
                return json.optInt("code", -1) != 0;
            }
            return false;
        } catch (Exception e) {
            // Input that is null or not a JSON object counts as an error.
            return true;
        }
    }
}
