/*
 * Groups two TextViews, one for a name and one for an IP address.
 */
package com.iflytek.multicastlib.data;

import android.widget.TextView;

/**
 * 多播信息 数据类
 * @hide
 */
public class ViewItems {
    public static class items {
        public TextView textName;
        public TextView textIP;
    }
}
