/*
 * Keeps one shared store of discussion chat messages and likes, fed by incoming JSON commands
 * through putCmd. Commands meant for the current user are parsed. Text messages are stored once
 * per message id, and likes are attached to the chat message they target. A registered
 * ITalkMessage listener is told about each change. Outgoing chats and likes are built and handed
 * to the MeetHandler sender; nothing sent is added to the local lists here.
 */
package com.iflytek.studentclasswork;

import com.iflytek.studentclasswork.model.discuss.ChatMsg;
import com.iflytek.studentclasswork.model.discuss.GoodMsg;
import com.iflytek.studentclasswork.model.discuss.MsgInfo;
import com.iflytek.studentclasswork.model.discuss.MsgType;
import com.iflytek.studentclasswork.net.MeetHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 讨论消息管理
 */
public class TalkMsgManager {
    private static final String TAG = TalkMsgManager.class.getSimpleName();
    private List<GoodMsg> goodMsgs;
    private List<ChatMsg> chatMsgs;
    /**
     * Created lazily by instance() on first call, then reused for the whole process.
     */
    private static TalkMsgManager tmp = null;
    /**
     * Optional listener; every notification below checks it for null, so updates are simply
     * dropped when none is set.
     */
    private ITalkMessage mHandler;

    private TalkMsgManager() {
        goodMsgs = new ArrayList<GoodMsg>();
        chatMsgs = new ArrayList<ChatMsg>();
    }

    public static TalkMsgManager instance() {
        if (tmp == null) {
            tmp = new TalkMsgManager();
        }
        return tmp;
    }

    /**
     * put 消息命令
     */
    public void putCmd(JSONObject jsCmdInfo) {
        // getUserInfo() never returns null, so this works before login, with whatever id the empty
        // UserInfo holds.
        boolean isDiscuss = MsgInfo.isReceiveMsg(jsCmdInfo, UserInfoManger.getUserInfo().getUserId());
        if (!isDiscuss) {
            return;
        }

        MsgInfo msgInfo = MsgInfo.parse(jsCmdInfo.toString());
        if (msgInfo.getMsgtype() == MsgType.text) {
            ChatMsg chatMsg = ChatMsg.parse(msgInfo);
            // A text message whose msgid is already stored is ignored and fires no update, so a
            // repeated command cannot duplicate a chat entry.
            if (findChatMsg(chatMsg.getMsgid()) == null) {
                addChatMsg(chatMsg);
                if (mHandler != null)
                    mHandler.update(chatMsgs);
            }
        } else if (msgInfo.getMsgtype() == MsgType.good) {
            GoodMsg goodMsg = GoodMsg.parse(msgInfo);
            // A like for a message that is not (yet) in chatMsgs is dropped entirely; it is
            // neither stored in goodMsgs nor reported.
            ChatMsg chatMsg = findChatMsg(goodMsg.getGoodMsgId());
            if (chatMsg != null) {
                chatMsg.putGoodUserId(goodMsg.getUserid());
                // The like records the name of the author of the liked message, not the name of
                // the user who sent the like.
                goodMsg.setGoodUserName(chatMsg.getUsername());
                goodMsgs.add(goodMsg);
                if (mHandler != null)
                    mHandler.update(chatMsg);
            }
        }
    }

    /**
     * 获取所有点赞消息
     *
     * @return
     */
    public List<GoodMsg> getGoodMsgs() {
        // Returns the live list, unlike getChatMsgs, so callers see later additions and clears.
        return goodMsgs;
    }

    /**
     * 获取所有聊天消息
     * @return
     */
    public List<ChatMsg> getChatMsgs() {
        // A copy, so callers can iterate while putCmd keeps appending to the internal list.
        return new ArrayList<ChatMsg>(chatMsgs);
    }

    /**
     * 增加回话
     *
     * @param msginfo
     */
    public void addChatMsg(ChatMsg msginfo) {
        chatMsgs.add(msginfo);
    }

    /**
     * 根据消息Id 找ChatMsg
     *
     * @param msgId
     * @return
     */
    public ChatMsg findChatMsg(String msgId) {
        ChatMsg msg = null;
        for (ChatMsg chatMsg : chatMsgs) {
            // Linear scan that skips null entries and returns the first match, or null when the id
            // is absent.
            if (chatMsg != null && chatMsg.getMsgid().equals(msgId)) {
                msg = chatMsg;
                break;
            }
        }
        return msg;
    }

    public void setHandler(ITalkMessage hanlder) {
        mHandler = hanlder;
    }

    /**
     * Only stored here; endTalk resets it to false.
     */
    private boolean isStartTalk = false;

    public boolean isStartTalk() {
        return isStartTalk;
    }

    public void setStartTalk(boolean isStartTalk) {
        this.isStartTalk = isStartTalk;
    }

    public interface IPushMessage<T> {
        void onPushSuccess(T t);

        void onPushFail(String err);
    }

    /**
     * 发送聊天消息
     * @param content
     * @param callback
     */
    public void sendChatMsg(final String content, final IPushMessage<ChatMsg> callback) {
        ChatMsg msg = ChatMsg.create(content, false);
        // Chats go out with the cache flag false while likes use true; the flag is passed on
        // unchanged to sendSubsendCommand.
        sendJsonString(msg.getJsonString(), false);
        if (callback != null) {
            // Success is reported as soon as the message is handed to the sender, with no delivery
            // confirmation; onPushFail is never called in this class.
            callback.onPushSuccess(msg);
        }
    }

    /**
     * 发送赞消息
     * @param goodMsgId
     * @param callback
     */
    public void sendGoodMsg(final String goodMsgId, final IPushMessage<GoodMsg> callback) {
        GoodMsg msg = GoodMsg.create(goodMsgId);
        sendJsonString(msg.getJsonString(), true);
        callback.onPushSuccess(msg);
    }

    private void sendJsonString(String msginfoJson, boolean isCache) {
        // Every outgoing discussion message is addressed to the "all" target.
        MeetHandler.getSender().sendSubsendCommand(msginfoJson, isCache, "all");
    }

    /**
     * 清空所有数据
     */
    public void cleanData() {
        chatMsgs.clear();
        goodMsgs.clear();
        if (mHandler != null) {
            // The listener receives the now empty list so it can clear its view.
            mHandler.update(chatMsgs);
        }
    }

    public void endTalk() {
        setStartTalk(false);
        if (mHandler != null) {
            mHandler.endTalk();
        }
    }

    public interface ITalkMessage {
        public void update(ChatMsg chatMsg);
        public void update(List<ChatMsg> chatMsgs);
        public void endTalk();
    }
}
