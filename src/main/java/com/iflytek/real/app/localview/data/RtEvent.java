package com.iflytek.real.app.localview.data;

import android.os.Bundle;

/**
 * 课件列表刷新事件：id为事件编号，data携带附加数据
 */
public class RtEvent {

    private int id;
    private Bundle data;

    public RtEvent(int id) {
        this(id, null);
    }

    public RtEvent(int id, Bundle data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Bundle getData() {
        return data;
    }
}
