/*
 * Extends MeetConnHandler with builders for classroom control and chat messages. Most methods
 * build a small JSONObject keyed by cmd and pass it, with the "chat.msg" route and from/to ids, to
 * the MeetConnHandler held by MircoDirector. They use sendChat, sendChatWithoutCache or, for roll
 * calls, sendSignInMsg. Key-stream and kill messages go through this instance's sendSubsendCommand
 * instead, and sendSubClear skips types that MircoConnHandlerEx treats as play PDUs. A
 * JSONException while building is only printed, so the message is still sent with whatever keys
 * were put before the failure.
 */
package com.iflytek.real.net;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.ParamCommand;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.MeetConnHandler;
import com.iflytek.mcv.net.PduCreator;
import com.iflytek.online.net.SessionManager;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.model.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetConnHandlerEx extends MeetConnHandler {

    public static MeetConnHandlerEx create() {
        return new MeetConnHandlerEx();
    }

    public MeetConnHandlerEx() {
        super();
        // Set after super() so it replaces the parent's value: 256 * 1024 = 262144.
        mMaxMessagePayloadSize = 256 * 1024;
    }

    /**
     * Empties both inherited PDU collections in place; nothing is sent or reported.
     */
    public void closeCourseWare() {
        mMircoPdus.clear();
        mSendMircoPdus.clear();
    }

    /**
     * 发送课堂提问
     */
    public void postCallOver(int sort) {
        // getLoginUser() is used without a null check, so a user must be logged in; this holds for
        // both roll-call methods.
        String userId = RealTimeDirector.getDirector().getLoginUser().getUid();
        JSONObject jsonObject = new JSONObject();
        try {
            // The roll-call start carries the sender's uid, the current time in milliseconds and
            // the caller's sort; the reply built below uses cmd callover with the same sort key.
            jsonObject.put("cmd", "showcallover");
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("uid", userId);
            jsonObject.put("sort", sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MircoDirector.getDirector().getMeetConnHandler()
                .sendSignInMsg("chat.msg", jsonObject, "all", "all");
    }

    /**
     * 课堂提问处理
     *
     * @param isCallOver
     * @param sort
     */
    public void postCallOverSureOrTimeOut(boolean isCallOver, int sort) {
        String userId = RealTimeDirector.getDirector().getLoginUser().getUid();
        String userName = RealTimeDirector.getDirector().getLoginUser().getDisplayName();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "callover");
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("uid", userId);
            // Besides the caller's true or false, the reply also carries the user's display name
            // under name.
            jsonObject.put("iscallover", isCallOver);
            jsonObject.put("sort", sort);
            jsonObject.put("name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MircoDirector.getDirector().getMeetConnHandler()
                .sendSignInMsg("chat.msg", jsonObject, "all", "all");
    }

    /**
     * 发送聊天消息
     *
     * @param msg
     */
    public void SendChatMessage(MessageInfo msg, String from, String to) {

        JSONObject jsonObject = new JSONObject();
        // Only the user name is passed through SessionManager.getURLDecode before sending; the
        // other fields go out as stored.
        String user_name = SessionManager.getURLDecode(msg.getUserName());
        try {
            jsonObject.put("cmd", "chat");
            jsonObject.put("time", msg.getMsgTime());
            jsonObject.put("id", msg.getMsgId());
            jsonObject.put("data", msg.getMsgContent());
            jsonObject.put("uid", msg.getUid());
            jsonObject.put("user_name", user_name);
            jsonObject.put("head_image_url", msg.getHeadImageUrl());
            // org.json's put drops a key whose value is null, so a null flag is replaced by
            // "false" to keep is_system_msg present; any other value is sent as the stored string.
            if (msg.getIsSystemMsg() == null) {
                jsonObject.put("is_system_msg", "false");
            } else {
                jsonObject.put("is_system_msg", msg.getIsSystemMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);
    }

    /**
     * 发送是否要求发言消息
     *
     * @param flag
     * @param from
     * @param to
     */
    public void SendTalk(boolean flag, String from, String to) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "talk");
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);
    }

    /**
     * 发送是否举手消息
     *
     * @param flag
     */
    public void SendHandup(boolean flag, String from, String to) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "handup");
            jsonObject.put("flag", flag);
            jsonObject.put("uid", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hand-up goes through sendChatWithoutCache, while chat and talk messages use sendChat.
        MircoDirector.getDirector().getMeetConnHandler().sendChatWithoutCache("chat.msg", jsonObject, from, to);
        ManageLog.A("sendHandup", "chat.msg role = " + to + ",uid = " + from + ",json = " + jsonObject);
    }

    /**
     * 打开关闭我的理解面板
     *
     * @param flag
     * @param from
     * @param to
     */
    public void sendMyUnderstanding(boolean flag, String from, String to) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "myunderstanding");
            jsonObject.put("flag", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Like hand-up, this uses the uncached send path.
        MircoDirector.getDirector().getMeetConnHandler().sendChatWithoutCache("chat.msg", jsonObject, from, to);
    }

    /**
     * 桌面分享通知
     *
     * @param flag
     * @param from
     * @param to
     */
    public void sentDeskTopShare(boolean flag, String from, String to) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "dsksfsh");
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);
    }

    public void sendDoYouUnderstand(String from, String to) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The message carries only the cmd key, with no flag or uid.
            jsonObject.put("cmd", "dyunderstand");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MircoDirector.getDirector().getMeetConnHandler().sendChatWithoutCache("chat.msg", jsonObject, from, to);
    }

    public void sendLockScreen(String from, String to,boolean isLock) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "lockscreen");
            jsonObject.put("flag", isLock);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Lock and unlock both go through the cached sendChat path, with the state carried in
        // flag.
        MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);
    }

    /**
     * 全体静音控制
     *
     * @param flag
     * @param from
     * @param to
     */
    public void sendMicProhibit(boolean flag, String from, String to) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "mic");
            jsonObject.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);
    }

    /**
     * 发送用户状态
     *
     * @param flag
     * @param from
     * @param username 用户名
     * @param to
     */
    public void SendUserState(int flag, String from, String username, String to, boolean speek) {
        // flag is tested as a bit set. Example: 0x41 & 0x40 = 0x40 picks the uncached path, and
        // 0x01 & 0x40 = 0 picks sendChat.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "stat");
            jsonObject.put("flag", flag);
            jsonObject.put("name", username);
            // speek is sent as the text "true" or "false", while flag stays an int.
            jsonObject.put("speek", speek ? "true" : "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 带 0x40 标志的状态不缓存发送
        if ((flag & 0x40) != 0)
            MircoDirector.getDirector().getMeetConnHandler().sendChatWithoutCache("chat.msg", jsonObject, from, to);
        else
            MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);
        ManageLog.A("SendUserState", "chat.msg uid = " + from
                + ",json = " + jsonObject + ",role = " + to);
    }

    /**
     * 全体禁言
     *
     * @param from
     * @param to
     */
    public void SendCloseSpeak(String from, String to) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "closespeak");
            // The close value is always "all" here; from and to only choose the route.
            jsonObject.put("close", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MircoDirector.getDirector().getMeetConnHandler().sendChat("chat.msg", jsonObject, from, to);

        ManageLog.A("SendCloseSpeak", "chat.msg uid = " + from + ", json = "
                + jsonObject + ",role = " + to);
    }

    /**
     * 增加标识流以及发送人id的逻辑
     *
     * @param uId
     * @param streamId
     */
    public void SendKeyStream(String uId, String streamId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike the chat builders this has no cmd key; sortid marks it, and it goes to "all"
            // under the wb command type name through this instance rather than through the
            // director's handler.
            jsonObject.put("sortid", "keystream");
            jsonObject.put("uId", uId);
            jsonObject.put("streamId", streamId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSubsendCommand(WebsocketControl.COMMAND_TYPE.wb.name(), jsonObject.toString(), false, "all");
    }

    public void sendKill(String type, String userid) {
        // The JSON comes ready-made from PduCreator.getKill and is sent under the caller's type,
        // not under wb.
        JSONObject kill = PduCreator.getKill(type, userid);
        sendSubsendCommand(type, kill.toString(), false, "all");
    }

    @Override
    public void sendSubClear(String type, String action) {

        // Types that isPlayPdu accepts get no clear message at all. Any other type gets a
        // chat.onsub_clear buffer carrying getMeetSender().getClsId() and the action, sent through
        // the director's MircoConnHandler rather than this handler.
        if (!MircoConnHandlerEx.isPlayPdu(type)) {
            ManageLog.A("WS", "send data, meetconn sendSubClear type=" + type
                    + ",action=" + action);
            WebSocketMessage.BufferItem buf = ParamCommand.getSubClear(
                    "chat.onsub_clear", getMeetSender().getClsId(), action);
            MircoDirector.getDirector().getMircoConnHandler()
                    .sendBinaryMessage(type, buf);
        }
    }

}
