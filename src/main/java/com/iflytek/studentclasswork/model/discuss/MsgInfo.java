/*
 * Serializable chat message model carrying sender, type, timestamp and content, converted to and
 * from JSON by a per-instance Gson. Each instance gets a fresh random msgid; the protected
 * constructor also stamps the type, the current time and the current user's id and nickname for
 * outgoing messages. Incoming JSON is decoded by Gson into a temporary MsgInfo and copied field by
 * field with clone, which subclasses reuse in their own parse methods. The constant sortid and
 * type fields are written into every JSON output.
 */
package com.iflytek.studentclasswork.model.discuss;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.studentclasswork.UserInfoManger;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

/* json形式的数据model */
public class MsgInfo implements Serializable {

    /**
     * Expected sortid for chat traffic; it matches the value of the sortid field.
     */
    public static final String SORTID = "chat.msg";
    private static final String TAG = "MsgInfo";
    private String msgid;
    private MsgType msgtype;
    private String userid;
    private String username;
    private String useraccount;
    /**
     * When incoming JSON has no usertype, this default of "1" survives decoding and is copied by
     * clone.
     */
    private String usertype = "1";
    /**
     * Kept out of JSON by the exclusion strategy's class check; protected so subclasses serialize
     * with the same instance.
     */
    protected Gson gson;

    private long datecreated;
    private String content;
    private final String sortid = "chat.msg";
    private final String type = "cls";
    /**
     * Skipped by name in both Gson strategies, so it never appears in JSON, but clone still copies
     * it.
     */
    private int id;  /* 禁止序列化 */

    public MsgInfo() {

        // Any field named id, in this class or a nested type, is skipped. Any field whose type
        // name contains com.google.gson.Gson is also skipped, which keeps the gson field itself
        // out of the output.
        gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("id");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz.getName().contains("com.google.gson.Gson");
            }
        }).create();

        msgid = UUID.randomUUID().toString();
    }

    protected MsgInfo(String content, MsgType msgType) {

        gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("id");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz.getName().contains("com.google.gson.Gson");
            }
        }).create();

        msgid = UUID.randomUUID().toString();
        this.setMsgtype(msgType);
        // datecreated holds epoch milliseconds from the sending device.
        this.setSendDatecreated(System.currentTimeMillis());
        this.setContent(content);
        // Requires UserInfoManger.getUserInfo() to return a user; the sender is always the local
        // user.
        this.setUserid(UserInfoManger.getUserInfo().getUserId());
        this.setUsername(UserInfoManger.getUserInfo().getNickName());
    }

    public String getUseraccount() {
        return useraccount;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getMsgid() {
        return msgid;
    }

    //判断是否是接收到的消息
    public static boolean isReceiveMsg(JSONObject json, String userid) {
        return isReceiveMsg(json.toString(), userid);

    }

    /**
     * Only an object whose sortid is "chat.msg" can give true; malformed JSON is logged and leaves
     * sortid empty, so the result is false.
     */
    public static boolean isReceiveMsg(String jsonString, String userid) {
        String sortid = "";
        String sendUserid = "";
        try {
            JSONObject json = new JSONObject(jsonString);

            sortid = json.optString("sortid");
        } catch (Exception e) {
            ManageLog.E(TAG, "异常的json解析:" + e);
        }

        return SORTID.equals(sortid) && !sendUserid.equals(userid);
    }


    public MsgType getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(MsgType msgtype) {
        this.msgtype = msgtype;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendDatecreated() {
        return datecreated;
    }


    public void setSendDatecreated(long datecreated) {
        this.datecreated = datecreated;
    }

    //把参数设置成传入MsgInfo的参数 复制MsgInfo
    public void clone(MsgInfo info) {
        // Copies every serialized field plus id, leaving gson and the constant sortid and type
        // untouched.
        id = info.id;
        msgid = info.getMsgid();
        msgtype = info.getMsgtype();
        datecreated = info.getSendDatecreated();
        userid = info.getUserid();
        username = info.getUsername();
        content = info.getContent();
        usertype = info.getUsertype();
        useraccount = info.getUseraccount();
    }


    public String getJsonString() {
        // Serializes with MsgInfo as the declared type, so fields added by subclasses are not
        // written.
        return gson.toJson(this, MsgInfo.class);
    }

    public void setValueWithJson(String jsonstring) {
        try {
            // Gson builds the MsgInfo through its no-arg constructor, so a fresh UUID and usertype
            // "1" stand in for keys absent from the JSON. Null input makes fromJson return null,
            // and clone then throws; that and malformed JSON are caught and logged, leaving this
            // object's own values unchanged.
            MsgInfo info = gson.fromJson(jsonstring, MsgInfo.class);
            this.clone(info);
        } catch (Exception e) {
            Log.e(TAG, "解析json错误:" + e);
        }
    }

    //解析消息，并初始化参数信息
    public static MsgInfo parse(String jsonstring) {
        MsgInfo msg = new MsgInfo();
        msg.setValueWithJson(jsonstring);
        return msg;
    }

    /*创建 一条即将要发送的消息 */
    public static MsgInfo create(String content, MsgType msgType) {
        MsgInfo msg = new MsgInfo(content, msgType);
        return msg;
    }
}
