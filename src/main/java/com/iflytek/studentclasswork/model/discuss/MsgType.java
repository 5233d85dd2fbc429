package com.iflytek.studentclasswork.model.discuss;

/* 消息类型 */
public enum MsgType {
    /**
     * Names match the "msgtype" strings exactly, since parse uses valueOf.
     */
    text, /*文字或者表情 */
    good, /*赞消息 */
    evaGood, /*评分+赞 */
    none;


    @Override
    public String toString() {
        return this.name();
    }

    /**
     * Returns none for null or unknown text instead of throwing.
     */
    public static MsgType parse(String msgtype) {
        MsgType type = MsgType.none;
        try {
            type = MsgType.valueOf(msgtype);
        } catch (Exception e) {
            // unknown or null type stays none
        }
        return type;
    }
}
