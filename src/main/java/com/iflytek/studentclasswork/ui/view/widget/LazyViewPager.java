package com.iflytek.studentclasswork.ui.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 题目图片翻页控件。页面由适配器在切换到附近时才创建;
 * setOffscreenPageLimit小于1时按1处理(只保留左右各一页)。
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
