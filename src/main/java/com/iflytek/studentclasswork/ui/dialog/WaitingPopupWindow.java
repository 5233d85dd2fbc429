/*
 * Fixed-size popup of 400 by 120 dp built from the waiting_popup layout and centred on the
 * activity's decor view. Touches outside it are not handled, while touches inside are.
 * showPopupWindow toggles: it shows the popup if hidden and dismisses it if showing.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.studentclasswork.R;

/**
 * 
 *  提示等待框
 *
 */
public class WaitingPopupWindow extends PopupWindow {
    private Activity mActivity;
    private View waitingView;

    public WaitingPopupWindow(Activity activity) {

        mActivity = activity;

        //设置Popupwindow布局
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        waitingView = inflater.inflate(R.layout.waiting_popup, null);

        //设置PopupWindow的View
        setContentView(waitingView);

        setBackgroundDrawable(new BitmapDrawable());
        //设置外部不可点击
        this.setOutsideTouchable(false);
        this.setTouchable(true);
        //设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.AnimationPreview);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Sizes are given in dp and converted to pixels for the activity's display.
        this.setWidth(DensityUtil.dip2px(mActivity, 400));
        this.setHeight(DensityUtil.dip2px(mActivity, 120));
        this.update();
    }

    /**
     * 显示popupWindow
     */
    @SuppressLint("NewApi")
	public void showPopupWindow() {
        // A second call while showing closes the popup instead of showing it again.
        if (!this.isShowing()) {
            // 在屏幕中央显示popupwindow
            this.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
        // Applies the current width, height and flags after showing or dismissing.
        this.update();
    }
}
