package com.iflytek.real.app.localview.data;

/**
 * 课件选中事件：type为事件类型，what为1表示选中、0表示取消选中，data为对应的课件
 */
public class CheckEvent {

    private int type;
    private int what;
    private Object data;

    public CheckEvent(int type, int what, Object data) {
        this.type = type;
        this.what = what;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }
}
