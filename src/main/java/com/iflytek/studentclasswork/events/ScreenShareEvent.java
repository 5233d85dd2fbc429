package com.iflytek.studentclasswork.events;

/**
 * 屏幕共享事件：老师推屏/关闭推屏，学生上屏/关闭上屏
 */
public class ScreenShareEvent {

    /**
     * The constructor does not check the type, so any other int passes through unchanged.
     */
    public final static int TEACHER_OPEN_SHARE_SCREEN = 0;
    public final static int TEACHER_CLOSE_SHARE_SCREEN = 1;
    public final static int STUDENT_OPEN_SHARE_SCREEN = 2;
    public final static int STUDENT_CLOSE_SHARE_SCREEN = 3;

    private int mType;
    private String mData;

    public ScreenShareEvent(int type, String data) {
        mType = type;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public String getData() {
        return mData;
    }
}
