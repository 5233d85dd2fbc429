package com.iflytek.real.app.localview.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 本地课件列表使用的网格
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
