package com.mobile.customcamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;

/**
 * 拍照引导页：盖在相机预览上的说明，右上角的关闭按钮（R.id.close）由所在界面处理。
 * The frame with the close button is built at once; loadView fills in the tips and clearView
 * empties them again while the guide is hidden.
 */
public class CameraGuideView extends FrameLayout {

    private static final String[] TIPS = {
        "拍照指引",
        "1. 将题目或作业平放，光线充足",
        "2. 手机与纸面保持平行，让内容充满取景框",
        "3. 点击屏幕可对焦，双指可缩放",
        "4. 拍好后拖动裁剪框四角，选出要提交的部分"
    };

    private LinearLayout mContent;

    /**
     * Built in code, the guide covers the whole screen of the layout it is added to.
     */
    public CameraGuideView(Context context) {
        super(context);
        // Made in code there are no XML layout params, so the view asks to fill its parent.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init(context);
    }

    public CameraGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.camera_guide_view, this);
        // R.id.ll in camera_guide_view has to be a LinearLayout.
        mContent = (LinearLayout) findViewById(R.id.ll);
    }

    public void loadView(Context context) {
        // Cleared first, so repeated calls never add the tips twice.
        clearView();
        for (int i = 0; i < TIPS.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(TIPS[i]);
            tv.setTextColor(Color.WHITE);
            // The first entry is the title: larger and centred.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == 0 ? 24 : 18);
            tv.setGravity(i == 0 ? Gravity.CENTER : Gravity.LEFT);
            // Padding is in pixels, not dp.
            tv.setPadding(0, 12, 0, 12);
            mContent.addView(tv);
        }
    }

    public void clearView() {
        mContent.removeAllViews();
    }
}
