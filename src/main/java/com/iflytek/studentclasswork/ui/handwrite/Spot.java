package com.iflytek.studentclasswork.ui.handwrite;

/**
 * 笔迹上的一个采样点
 */
public class Spot {
    public float x;
    public float y;
    public float size;
    public float pressure;
    public long time;
    /** 1: 手指, 2: 触控笔 */
    public int tool;

    public Spot() {
    }

    /**
     * Copies all six fields of s; s must not be null.
     */
    public Spot(Spot s) {
        update(s.x, s.y, s.size, s.pressure, s.time, s.tool);
    }

    public void update(float x, float y, float size, float pressure, long time, int tool) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.pressure = pressure;
        this.time = time;
        this.tool = tool;
    }
}
