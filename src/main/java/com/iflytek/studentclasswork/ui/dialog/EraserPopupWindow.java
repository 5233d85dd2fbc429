/*
 * Popup beside an eraser button offering a stroke eraser and a clear-all action. Picking the
 * stroke eraser switches the shared HandWriteConstants state to clean mode, while clear-all posts
 * a CleanStrokeEvent on the default EventBus and closes the popup. showPopupWindow toggles it open
 * and closed and uses the last dismiss time to ignore taps that arrive right after a dismissal.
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
import com.iflytek.studentclasswork.events.CleanStrokeEvent;
import com.iflytek.studentclasswork.ui.handwrite.HandWriteConstants;
import com.iflytek.studentclasswork.ui.handwrite.Paintable;

import de.greenrobot.event.EventBus;

/**
 * 橡皮擦选择弹出框
 */
public class EraserPopupWindow extends PopupWindow implements View.OnClickListener {

    private View eraserView;
    /**
     * 0 means never dismissed, so the first showPopupWindow call always passes the time check.
     */
    private long eraserTime = 0;//关闭时间

    private LinearLayout linCleanBtn = null;//小橡皮擦
    private LinearLayout linCleanAll = null;//清空笔迹

    public EraserPopupWindow(Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        eraserView = inflater.inflate(R.layout.eraser_popup, null);
        setContentView(eraserView);
        setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, 50);

        linCleanAll = (LinearLayout) eraserView.findViewById(R.id.btn_eraser_type_qbcc);
        linCleanBtn = (LinearLayout) eraserView.findViewById(R.id.btn_eraser_type_noraml);

        linCleanAll.setOnClickListener(this);
        linCleanBtn.setOnClickListener(this);

        // A non-null background is what lets outside touches close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setAnimationStyle(R.style.AnimationPreview);
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // Records when the popup closed so showPopupWindow can ignore the anchor tap that
                // caused an outside-touch dismissal.
                eraserTime = System.currentTimeMillis();
            }
        });
        update();
    }

    public void showPopupWindow(View parent) {
        // Taps within 300 ms of the last dismissal are ignored: dismissed at t, a tap at t+200
        // does nothing, one at t+300 opens it again.
        if (eraserTime == 0 || System.currentTimeMillis() - eraserTime >= 300) {
            setHeight(parent.getHeight());
            if (!this.isShowing()) {
                // An x offset of width-1 and a y offset of -height put the popup just right of the
                // anchor with its top aligned to the anchor's top.
                showAsDropDown(parent, parent.getWidth() - 1,
                        -parent.getHeight());
            } else {
                dismiss();
            }
        }
    }

    public void btnPaintClick(View view) {
        switch (view.getId()) {
            case R.id.btn_eraser_type_noraml:
                resetEarser();
                linCleanBtn.setSelected(true);
                HandWriteConstants.CURRENT_MODE = Paintable.Mode.CLEAN;
                // Clean mode and eraser type stay in effect after the popup closes because they
                // live in static fields.
                HandWriteConstants.CURRENT_ERASER_TYPE = 0;
                break;
            case R.id.btn_eraser_type_qbcc:
                // Clear-all leaves the mode and the row highlights unchanged.
                EventBus.getDefault().post(new CleanStrokeEvent());
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 选择状态Reset
     */
    public void resetEarser() {
        linCleanAll.setSelected(false);
        linCleanBtn.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        btnPaintClick(view);
    }
}
