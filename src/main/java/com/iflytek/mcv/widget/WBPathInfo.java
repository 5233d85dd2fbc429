/*
 * Serializable record of one pen event with point, action, color, width, mode, page size and
 * scale; create_object_count tracks instances not yet finalized.
 */
package com.iflytek.mcv.widget;

import java.io.Serializable;

public class WBPathInfo implements Serializable {
    public static int create_object_count = 0;

    public short x;
    public short y;
    public byte action;
    public int color;
    public int width;
    public float scale = 1.0f;

    public short pageWidth;
    public short pageHeight;
    public byte mode;
    public String ip;

    public WBPathInfo(){
        create_object_count++;
    }

    @Override
    public void finalize() {
        create_object_count--;
    }
}
