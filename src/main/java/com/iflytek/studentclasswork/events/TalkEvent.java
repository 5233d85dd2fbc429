/*
 * Event wrapping one byte key, read back through getKeyType; TALK_END is the value 0.
 */
package com.iflytek.studentclasswork.events;

public class TalkEvent {

    private byte mKey;
    public final static byte TALK_END = 0;

    public TalkEvent(byte key) {
        mKey = key;
    }

    public byte getKeyType() {
        return mKey;
    }
}
