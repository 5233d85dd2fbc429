/*
 * Event carrying mState, meant as START_CLASS or END_CLASS; the constructor overwrites the
 * START_CLASS default.
 */
package com.iflytek.studentclasswork.events;

public class ControlEvent {

    public final static int START_CLASS = 0x1257;
    public final static int END_CLASS = 0x1258;

    public int mState = START_CLASS;

    public ControlEvent(int state) {
        mState = state;
    }
}
