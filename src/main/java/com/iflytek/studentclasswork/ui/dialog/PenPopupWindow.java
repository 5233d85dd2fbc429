/*
 * Popup beside a pen button for choosing stroke width and color. Each button writes its value into
 * static HandWriteConstants fields and highlights itself after clearing the other rows in its
 * group, so one width and one color are highlighted at a time. Each time the popup opens,
 * setStatus rebuilds the highlights from those static fields, keeping the popup in step with
 * changes made elsewhere. showPopupWindow toggles it open and closed and ignores taps within 300
 * ms of the last dismissal.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.handwrite.HandWriteConstants;

/**
 * 笔选择弹出框
 */
public class PenPopupWindow extends PopupWindow implements View.OnClickListener {

    private View penView;
    //记录关闭时间，防止点击过快，弹框自动弹出

    private long penTime;
    /**
     * The three width rows are mutually exclusive, as are the four color rows; resetPensize and
     * resetPenColor each clear one group without touching the other.
     */
    private LinearLayout linPenWidthBig = null;// 线宽,粗
    private LinearLayout linPenWidthMiddle = null;// 线宽,中
    private LinearLayout linPenWidthSmall = null;// 线宽,细
    private LinearLayout linPenColorRed = null;// 笔颜色,红
    private LinearLayout linPenColorBlack = null;// 笔颜色 黑
    private LinearLayout linPenColorGreen = null;// 笔颜色,绿
    private LinearLayout linPenColorYellow = null;// 笔颜色,黄


    public PenPopupWindow(Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        penView = inflater.inflate(R.layout.pen_popup, null);
        setContentView(penView);
        setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, 50);

        linPenWidthBig = (LinearLayout) penView.findViewById(R.id.btn_pen_widths_big);
        linPenWidthMiddle = (LinearLayout) penView.findViewById(R.id.btn_pen_widths_middle);
        linPenWidthSmall = (LinearLayout) penView.findViewById(R.id.btn_pen_widths_small);

        linPenColorBlack = (LinearLayout) penView.findViewById(R.id.btn_pen_color_black);
        linPenColorYellow = (LinearLayout) penView.findViewById(R.id.btn_pen_color_yellow);
        linPenColorGreen = (LinearLayout) penView.findViewById(R.id.btn_pen_color_green);
        linPenColorRed = (LinearLayout) penView.findViewById(R.id.btn_pen_color_red);

        linPenWidthBig.setOnClickListener(this);
        linPenWidthMiddle.setOnClickListener(this);
        linPenWidthSmall.setOnClickListener(this);
        linPenColorBlack.setOnClickListener(this);
        linPenColorYellow.setOnClickListener(this);
        linPenColorGreen.setOnClickListener(this);
        linPenColorRed.setOnClickListener(this);

        // A non-null background lets outside touches dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setAnimationStyle(R.style.AnimationPreview);
        update();
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // penTime is 0 until the first dismissal, so the first open always passes the
                // check in showPopupWindow.
                penTime = System.currentTimeMillis();
            }
        });
    }

    public void showPopupWindow(View parent) {
        // Example: if a tap on the anchor first dismisses the popup at t, the resulting call at
        // about t+50 is dropped instead of reopening it.
        if (penTime == 0 || System.currentTimeMillis() - penTime >= 300) {
            setHeight(parent.getHeight());
            if (!this.isShowing()) {
                // Same placement as the eraser popup: just right of the anchor, top edges aligned.
                showAsDropDown(parent, parent.getWidth() - 1,
                        -parent.getHeight());
                // Runs after showing so the highlights reflect the current static pen state, not
                // only the last click inside this popup.
                setStatus();
            } else {
                dismiss();
            }
        }
    }

    public void btnPaintClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pen_widths_small:
                resetPensize();
                linPenWidthSmall.setSelected(true);
                // Size codes do not follow thickness order: small is 3, middle 1, big 2; setStatus
                // must use the same codes.
                HandWriteConstants.CURRENT_PEN_SIZE = 3;
                break;
            case R.id.btn_pen_widths_middle:
                resetPensize();
                linPenWidthMiddle.setSelected(true);
                HandWriteConstants.CURRENT_PEN_SIZE = 1;
                break;
            case R.id.btn_pen_widths_big:
                resetPensize();
                linPenWidthBig.setSelected(true);
                HandWriteConstants.CURRENT_PEN_SIZE = 2;
                break;
            case R.id.btn_pen_color_red:
                resetPenColor();
                linPenColorRed.setSelected(true);
                // Each color constant set here must match a case in setStatus, or reopening the
                // popup falls back to highlighting red.
                HandWriteConstants.CURRENT_COLOR = -65536;
                break;
            case R.id.btn_pen_color_green:
                resetPenColor();
                linPenColorGreen.setSelected(true);
                HandWriteConstants.CURRENT_COLOR = -10696289;
                break;
            case R.id.btn_pen_color_yellow:
                resetPenColor();
                linPenColorYellow.setSelected(true);
                HandWriteConstants.CURRENT_COLOR = -151783;
                break;
            case R.id.btn_pen_color_black:
                resetPenColor();
                linPenColorBlack.setSelected(true);
                HandWriteConstants.CURRENT_COLOR = -16777216;
                break;
        }
    }

    /**
     * 重置线宽
     */
    public void resetPensize() {
        linPenWidthBig.setSelected(false);
        linPenWidthMiddle.setSelected(false);
        linPenWidthSmall.setSelected(false);
    }

    /**
     * 重置颜色
     */
    public void resetPenColor() {
        // Clears highlights only; no static pen value changes here.
        linPenColorRed.setSelected(false);
        linPenColorYellow.setSelected(false);
        linPenColorBlack.setSelected(false);
        linPenColorGreen.setSelected(false);

    }

    // 选择状态Reset
    private void setStatus() {
        // 颜色
        resetPenColor();
        resetPensize();
        // Any size code outside 1 to 3 highlights the middle width without changing
        // CURRENT_PEN_SIZE.
        switch (HandWriteConstants.CURRENT_PEN_SIZE) {
            case 3:// 细
                linPenWidthSmall.setSelected(true);
                break;
            case 1:
                linPenWidthMiddle.setSelected(true);
                break;
            case 2:// 粗
                linPenWidthBig.setSelected(true);
                break;
            default:
                linPenWidthMiddle.setSelected(true);
                break;

        }

        // Any color without a case highlights red without changing CURRENT_COLOR.
        switch (HandWriteConstants.CURRENT_COLOR) {
            case -16777216:// 黑
                linPenColorBlack.setSelected(true);

                break;
            case -10696289: // 绿
                linPenColorGreen.setSelected(true);
                break;
            case -65536:// 红
                linPenColorRed.setSelected(true);
                break;
            case -151783: // 黄
                linPenColorYellow.setSelected(true);
                break;
            default:
                linPenColorRed.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        btnPaintClick(view);
    }
}
