/*
 * Like message on top of MsgInfo whose content field carries the id of the liked item, mirrored in
 * goodMsgId. Parsing copies an incoming MsgInfo and reads that id back from content. create fills
 * both fields because getJsonString serializes as MsgInfo, which leaves goodMsgId out of the JSON.
 */
package com.iflytek.studentclasswork.model.discuss;

/* 封装点赞消息的具体信息 */
public class GoodMsg extends MsgInfo {

    private String goodMsgId;

    private String goodUserName;

    public void setGoodUserName(String goodUserName) {
        this.goodUserName = goodUserName;
    }

    public String getGoodUserName() {
        return goodUserName;
    }

    /**
     * Stamps type good, the time and the current user; content starts empty until create or clone
     * replaces it.
     */
    private GoodMsg() {
        super("", MsgType.good);
    }

    public String getGoodMsgId() {
        return goodMsgId;
    }

    public void setGoodMsgId(String goodMsgId) {
        this.goodMsgId = goodMsgId;
    }

    //解析消息，并初始化参数信息
    public static GoodMsg parse(String jsonString) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.setValueWithJson(jsonString);
        return parse(msgInfo);
    }


    public static GoodMsg parse(MsgInfo msgInfo) {
        GoodMsg goodMsg = new GoodMsg();
        goodMsg.clone(msgInfo);
        goodMsg.setGoodMsgId(msgInfo.getContent());
        return goodMsg;
    }

    /*即将要发送点赞信息 */
    public static GoodMsg create(String goodUserid) {
        GoodMsg goodMsg = new GoodMsg();
        goodMsg.setGoodMsgId(goodUserid);
        goodMsg.setContent(goodUserid);
        return goodMsg;
    }
}
