/*
 * Chat text message built on MsgInfo that adds a received flag, a set of user ids who liked it,
 * and a local clicked-like flag. Incoming JSON is decoded into a plain MsgInfo whose fields are
 * copied in, and the received flag comes from comparing the sender id with the current user's id.
 * Outgoing messages are built with create, which stamps the local user and the text type through
 * the superclass constructor.
 */
package com.iflytek.studentclasswork.model.discuss;

import android.text.TextUtils;

import com.iflytek.studentclasswork.UserInfoManger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/* 讨论消息的封装 */
public class ChatMsg extends MsgInfo {
    private ChatMsg() {
        super();
    }

    //是否接收到的消息
    private boolean isReceive;

    /**
     * Local UI state only, changed through setClickedGood; clone does not copy it, so every parsed
     * message starts false.
     */
    private boolean isClickedGood = false;

    /**
     * The superclass stamps type text, the current time, and the current user's id and nickname.
     */
    private ChatMsg(String content, boolean isReceive) {
        super(content, MsgType.text);
        this.isReceive = isReceive;
    }

    /**
     * A set, so repeated likes from the same user id count once in getGoodNum.
     */
    private Set<String> goodUsers = new HashSet<>();

    public int getGoodNum() {
        return goodUsers.size();
    }

    public void putGoodUserId(String userid) {
        goodUsers.add(userid);
    }

    public boolean isReceive() {
        return isReceive;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
    }


    //解析消息，并初始化参数信息
    public static ChatMsg parse(String jsonString) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.setValueWithJson(jsonString);
        return parse(msgInfo);
    }

    public static ChatMsg parse(MsgInfo msgInfo) {
        // Requires UserInfoManger to hold a user. The message counts as received when the sender
        // id differs from it; two null ids compare equal, so that case is treated as sent.
        String userid = UserInfoManger.getUserInfo().getUserId();
        ChatMsg chatmsg = new ChatMsg();
        chatmsg.clone(msgInfo);
        chatmsg.setReceive(!TextUtils.equals(userid, chatmsg.getUserid()));
        return chatmsg;
    }

    /*创建 一条即将要发送的消息 */
    public static ChatMsg create(String content, boolean isReceive) {
        ChatMsg chatmsg = new ChatMsg(content, isReceive);
        return chatmsg;
    }


    //判断是否是讨论消息类型
    public static boolean isChatMsg(JSONObject json) {
        if (null != json) {
            String sortid = json.optString("sortid");
            MsgType type = MsgType.parse(json.optString("msgtype"));

            // Both must hold: msgtype exactly "text" (MsgType.parse turns anything else into none)
            // and sortid "chat.msg".
            return MsgType.text.equals(type) && "chat.msg".equals(sortid);
        }
        return false;
    }

    public void setClickedGood(boolean clickedGood) {
        isClickedGood = clickedGood;
    }

    public boolean isClickedGood() {
        return isClickedGood;
    }
}
