/*
 * Builds the command messages sent over the chat websocket: login, heartbeat, send, subscribe and
 * unsubscribe, offline-message queries, file upload and download, logout, and stream open, get,
 * close and send. Most builders take a pooled Param from Param.obtain(), set a method name, and
 * fill numbered slots, usually with a callback name at index 0. They then encode it with
 * ParamCoder into a BufferItem, or a MessageBuffer for stream data, and recycle the Param. The two
 * sub-send builders instead return the filled Param unencoded. Stream-send timestamps share one
 * static start time across both getSendStream overloads.
 */
package com.iflytek.elpmobile.websocket.param;

import android.util.Log;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage.BufferItem;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage.MessageBuffer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamCommand {

    private static final String TAG = "ParamCommand";

    public static final String COMMAND_LOGIN = "chat.login";
    public static final String COMMAND_SEND = "chat.send";
    public static final String COMMAND_SUBSCRIBE = "chat.subscribe";
    public static final String COMMAND_UNSUBSCRIBE = "chat.unsubscribe";
    public static final String COMMAND_SUB_SEND = "chat.sub_send";
    public static final String COMMAND_SUB_CLEAR = "chat.sub_clear";
    public static final String COMMAND_HEARTBEAT = "chat.heartbeat";
    public static final String COMMAND_QRYUSRMSG = "chat.qryusrmsg";
    public static final String COMMAND_QRYGRPMSG = "chat.qrygrpmsg";
    public static final String COMMAND_UPLOAD_REQ = "chat.upload_req";
    public static final String COMMAND_UPLOAD = "chat.upload";
    public static final String COMMAND_DOWNLOAD = "chat.download";
    public static final String COMMAND_LOGOUT = "chat.logout";

    /**
     * Zero means "not yet set"; the first stream send from either getSendStream overload stores
     * the current time here, and nothing in this class resets it, so every later timestamp is
     * measured from that first send.
     */
    private static long sFirstSSTime = 0;                           // 第一次发送流的时间记录

    public static final String ROLE_TEACHER = "teacher";
    public static final String ROLE_STUDENT = "student";
    public static final String ROLE_RA = "ra";
    public static final String ROLE_WB = "wb";
    public static final String ROLE_ALL = "all";

    /**
     * 获取心跳命令
     */
    public static BufferItem getHeartBeatBytes(String callback) {
        Param param = Param.obtain();
        param.setMethod(COMMAND_HEARTBEAT);
        param.addParam(0, callback);

        BufferItem item = ParamCoder.encode(param);

        // Recycling comes after encoding because a returned Param can be handed out again by the
        // pool; recycling first could let another builder refill it before it is encoded.
        param.recycle();

        return item;
    }

    /**
     * 订阅清除命令
     */
    public static BufferItem getSubClear(String callback, String classid, String subname) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_SUB_CLEAR);
        param.addParam(0, callback);
        param.addParam(1, classid);
        param.addParam(2, subname);

        BufferItem item = ParamCoder.encode(param);
        param.recycle();

        return item;
    }

    /**
     * 上传请求
     *
     * @param isDevelop 是否打印命令日志
     */
    public static BufferItem getUploadReqBytes(String callback,
                                               String classid,
                                               String account,
                                               String md5,
                                               String size,
                                               String type,
                                               boolean isDevelop) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_UPLOAD_REQ); // 消息关键字
        param.addParam(0, callback);
        param.addParam(1, classid);
        param.addParam(2, account);
        param.addParam(3, md5);
        param.addParam(4, size);
        param.addParam(5, type);

        BufferItem item = ParamCoder.encode(param);

        if (isDevelop) {
            logCommand(param);
        }
        param.recycle();

        return item;
    }

    /**
     * 上传文件数据
     *
     * @param classid  （课堂id）
     * @param account  （账号id）
     * @param md5      （md5）
     * @param offset   (文件偏移量)
     * @param val      (文件数据)
     */
    public static BufferItem getUploadBytes(String callback,
                                            String classid,
                                            String account,
                                            String md5,
                                            String type,
                                            String offset,
                                            byte[] val) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_UPLOAD); // 消息关键字
        param.addParam(0, callback);
        param.addParam(1, classid);
        param.addParam(2, account);
        param.addParam(3, md5);
        param.addParam(4, type);
        param.addParam(5, offset);
        param.addParam(6, val);

        BufferItem item = ParamCoder.encode(param);
        param.recycle();

        return item;
    }

    /**
     * 下载文件数据
     */
    public static BufferItem getDownloadBytes(String callback,
                                              String classid,
                                              String account,
                                              String md5,
                                              int offset) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_DOWNLOAD);
        param.addParam(0, callback);
        param.addParam(1, classid);
        param.addParam(2, account);
        param.addParam(3, md5);
        // The int offset is sent as decimal text, so 4096 becomes "4096".
        param.addParam(4, "" + offset);

        BufferItem item = ParamCoder.encode(param);
        param.recycle();

        return item;
    }

    public static BufferItem getLoginBytes(String callback, String loginAccount) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_LOGIN);

        param.addParam(0, callback);
        param.addParam(1, loginAccount);
        // The signature is computed once slots 0 and 1 hold the callback and account, and it goes
        // into slot 2, so these three addParam steps keep this order.
        String sign = SHA1.encrypt(param.getSHA(1));

        param.addParam(2, sign);
        param.addParam(3, "phone");
        param.addParam(4, "1");

        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    // 不设置方法和参数，只编码一个空的 Param
    public static BufferItem getFriendsBytes(String callback, List<String> accounts) {
        BufferItem item = null;
        Param param = Param.obtain();
        item = ParamCoder.encode(param);
        return item;
    }

    public static BufferItem chatLogout() {

        Param param = Param.obtain();
        param.setMethod(COMMAND_LOGOUT);
        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    public static BufferItem getSendBytes(String callback, String targetAccount, List<String> others, byte[] content, String isCache) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_SEND);
        param.addParam(0, callback);
        // The extra recipients go into slot 1 as a JSON string, ahead of the target account in
        // slot 2, which is not the order of this method's arguments.
        param.addParam(1, getAccountList(others));
        param.addParam(2, targetAccount);
        param.addParam(3, content);
        param.addParam(4, isCache);

        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    /**
     * 获取离线时消息
     */
    public static BufferItem getQryusrmsg(String time) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_QRYUSRMSG);
        // The callback name is fixed here rather than passed in, unlike most builders in this
        // class.
        param.addParam(0, "chat.on_qryusrmsg");
        param.addParam(1, time);
        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    public static BufferItem getQrygrpmsg(String cls, String time) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_QRYGRPMSG);
        param.addParam(0, "chat.on_qrygrpmsg");
        param.addParam(1, cls);
        param.addParam(2, time);
        BufferItem item = ParamCoder.encode(param);
        return item;
    }

    private static BufferItem getSubScribeBytes(String callback, String subname) {
        Param param = Param.obtain();
        param.setMethod(COMMAND_SUBSCRIBE);
        param.addParam(0, callback);
        param.addParam(1, subname);

        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    /**
     * 订阅命令，姓名以 UTF-8 URL 编码后发送
     */
    public static BufferItem getSubScribeBytes(String callback, String subname, String role, String account, String username, String isaudiospeak, boolean iswhitepermit, long classtype) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_SUBSCRIBE);
        param.addParam(0, callback);
        param.addParam(1, subname);
        param.addParam(2, role);
        param.addParam(3, account);
        try {

            // URL encoding with UTF-8 turns a space into "+" and each non-ASCII character into %XX
            // byte escapes, so "a b" is sent as "a+b". Every Java platform must support UTF-8, so
            // the catch is not expected to run; if it did, slot 4 would simply not be added.
            username = URLEncoder.encode(username, "UTF-8");
            param.addParam(4, username);

        } catch (UnsupportedEncodingException e) {
        }
        // Booleans are sent as the text "true" or "false", and the long class type as decimal
        // text, so 2 becomes "2".
        param.addParam(5, iswhitepermit ? "true" : "false");
        param.addParam(6, classtype + "");
        param.addParam(7, isaudiospeak);

        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    public static BufferItem getUnSubScribeBytes(String callback, String subname) {
        Param param = Param.obtain();
        param.setMethod(COMMAND_UNSUBSCRIBE);
        param.addParam(0, callback);
        param.addParam(1, subname);

        BufferItem item = ParamCoder.encode(param);

        param.recycle();

        return item;
    }

    /**
     * 订阅内发送消息，第 5 个参数为 "t|角色" 或 "f|角色"
     */
    public static Param getSubSendBytes(String callback, String subname, String account, String sender, byte[] msg, boolean isCache, String role) {

        // This builder is not encoded or recycled here: the caller gets the live Param and must
        // encode and recycle it.
        Param param = Param.obtain();
        param.setMethod(COMMAND_SUB_SEND);
        param.addParam(0, callback);
        param.addParam(1, subname);
        param.addParam(2, account);
        param.addParam(3, sender);
        param.addParam(4, msg);

        if (isCache) {
            // Slot 5 packs the cache flag and the role into one string, so isCache true with role
            // "teacher" gives "t|teacher", and false gives "f|teacher".
            param.addParam(5, "t" + "|" + role);
        } else {
            param.addParam(5, "f" + "|" + role);
        }

        return param;
    }

    private static void logCommand(Param param) {
        Log.v(TAG, "--------------------send strating--------------------");
        Log.v(TAG, "--------------------send finished--------------------");
    }

    public static Param getSubSendUploadBytes(String callback, String subname, String account, String sender, byte[] msg, byte[] mediumImg) {

        Param param = Param.obtain();
        param.setMethod(COMMAND_SUB_SEND);
        param.addParam(0, callback);
        param.addParam(1, subname);
        param.addParam(2, account);
        param.addParam(3, sender);
        param.addParam(4, msg);

        // Slot 5 always carries the fixed text "false" here, and slot 6 carries the medium image
        // bytes, so this message has seven slots against six in getSubSendBytes.
        param.addParam(5, "false");
        param.addParam(6, mediumImg);
        return param;
    }

    /**
     * 打开流
     */
    public static BufferItem getOpenStream(String streamName, String uId, String streamJson, boolean isRecv) {
        Param param = Param.obtain();
        param.setMethod("chat.os");
        // The post-increment index fills slots 0 to 4 in call order, so moving a line changes
        // which slot each value lands in.
        int index = 0;
        param.addParam(index++, "chat.on_os");
        param.addParam(index++, streamName);
        param.addParam(index++, uId);
        param.addParam(index++, streamJson);
        param.addParam(index++, isRecv ? "true" : "false");

        BufferItem item = ParamCoder.encode(param);
        param.recycle();

        return item;
    }

    public static BufferItem getGetStream(String streamId, String uId) {
        Param param = Param.obtain();
        param.setMethod("chat.gs");
        int index = 0;
        param.addParam(index++, "chat.on_gs");
        param.addParam(index++, streamId);
        param.addParam(index++, uId);

        BufferItem item = ParamCoder.encode(param);
        param.recycle();

        return item;
    }

    public static BufferItem getCloseStream(String streamId) {
        Param param = Param.obtain();
        param.setMethod("chat.cs");
        int index = 0;
        param.addParam(index++, "chat.on_cs");
        param.addParam(index++, streamId);

        BufferItem item = ParamCoder.encode(param);
        param.recycle();

        return item;
    }

    public static MessageBuffer getSendStream(String streamId, byte[] data) {
        Param param = Param.obtain();
        param.setMethod("chat.ss");
        int index = 0;
        param.addParam(index++, streamId);
        param.addParam(index++, data);

        // The first stream send starts the clock, so its own timestamp is "0".
        if (sFirstSSTime == 0) {
            sFirstSSTime = System.currentTimeMillis();
        }
        // The elapsed milliseconds are sent as lowercase hex, so 300 ms after the first send gives
        // "12c". The value is cast to int first, so after about 24.8 days it wraps to a negative
        // number and toHexString yields eight digits such as "ffffffff".
        param.addParam(index++, Integer.toHexString(
                (int) (System.currentTimeMillis() - sFirstSSTime)));

        // Stream data is encoded with encodeBuffer into a MessageBuffer, not with encode into a
        // BufferItem like the other commands.
        MessageBuffer mb = ParamCoder.encodeBuffer(param);
        param.recycle();

        return mb;
    }

    public static MessageBuffer getSendStream(String streamId, byte[] head, int headSize,
                                              byte[] data, int dataOffset, int dataSize) {
        Param param = Param.obtain();
        param.setMethod("chat.ss");
        int index = 0;
        param.addParam(index++, streamId);
        // The header and a slice of data (dataSize bytes from dataOffset) are passed together as a
        // single slot at index 1, so the timestamp still lands in slot 2, as in the other
        // overload.
        param.addParam(index++, head, headSize, data, dataOffset, dataSize);

        if (sFirstSSTime == 0) {
            sFirstSSTime = System.currentTimeMillis();
        }
        param.addParam(index++, Integer.toHexString(
                (int) (System.currentTimeMillis() - sFirstSSTime)));
        MessageBuffer mb = ParamCoder.encodeBuffer(param);
        param.recycle();
        return mb;
    }

    public static boolean isSendToMe(List<String> others, String selfAccount) {
        // Returns true on the first account that matches selfAccount; an empty list returns false.
        for (String other : others) {
            if (StringUtils.isEqual(other, selfAccount)) {
                return true;
            }
        }

        return false;
    }

    public static String getAccountList(List<String> accounts) {

        JSONArray js = new JSONArray();

        // Each account becomes an object with one "account" key, so ["a", "b"] gives
        // [{"account":"a"},{"account":"b"}], and an empty list gives "[]".
        for (String account : accounts) {

            try {
                JSONObject jo = new JSONObject();
                jo.put("account", account);
                js.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return js.toString();
    }
}
