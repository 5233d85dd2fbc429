/*
 * Popup panel for choosing the whiteboard pen's width, its color or a laser pointer, reporting
 * each choice through IPenClick.onChange. A width comes as SELECTED_SIZE with a value from widths,
 * a color as SELECTED_COLOR with a color int, and a laser as SELECTED_PEN with one of the LASTER_
 * constants. The three button groups share selection state: picking a laser clears the width and
 * color highlights. Picking a width or color while a laser is highlighted clears the laser and
 * highlights a default in the other group. Each time the panel is shown, restoreState rebuilds the
 * width and color highlights from the fragment's current RecorderView.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.studentclasswork.R;

public class PenMenuWindow extends PopupWindow implements OnClickListener {
    public static final int LASTER_RED = 0;
    public static final int LASTER_BLUE = 1;
    public static final int LASTER_YELLOW = 2;
    private View conentView;

    public static final int SELECTED_COLOR = 1;
    public static final int SELECTED_PEN = 2;
    public static final int SELECTED_SIZE = 3;

    /**
     * widths is both the source of the values sent on width clicks and the table restoreState
     * matches against, so editing it keeps the two consistent. colors is only used for matching,
     * because the color buttons send literal values; changing an entry here without the matching
     * onClick literal stops that button from being restored.
     */
    public static int[] widths = { 2, 6, 9 };
    public static int[] colors = { 0xffff0000, 0xff000000, 0xFF666666,
            0xff0033ff, 0xff00cc00, 0xffff6600, 0xffff00ff, 0xFF996633,
    0xFF33CCFF };

    private WhiteBoardFragment mContext;
    LinearLayout middlePen, largePen, smallPen;
    LinearLayout color_red, color_white, color_yellow, color_green, color_blue,
    color_black;
    private LinearLayout layoutLaserRed, layoutLaserBlue, layoutLaserYellow;

    public PenMenuWindow(final WhiteBoardFragment context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.penwindow, null);
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽

        this.setWidth((int) mContext.getResources().getDimension(R.dimen.wb_pen_width));
        // 设置弹出窗体的高
        this.setHeight((int) mContext.getResources().getDimension(R.dimen.wb_pen_height));

        // 设置点击空白区域消失
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new PaintDrawable());
        this.update();

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);

        smallPen = (LinearLayout) conentView.findViewById(R.id.smallpen);
        middlePen = (LinearLayout) conentView.findViewById(R.id.middlepen);
        largePen = (LinearLayout) conentView.findViewById(R.id.bigpen);
        color_red = (LinearLayout) conentView.findViewById(R.id.color_red);
        color_white = (LinearLayout) conentView.findViewById(R.id.color_white);
        color_yellow = (LinearLayout) conentView.findViewById(R.id.color_yellow);
        color_green = (LinearLayout) conentView.findViewById(R.id.color_green);
        color_blue = (LinearLayout) conentView.findViewById(R.id.color_blue);
        color_black = (LinearLayout) conentView.findViewById(R.id.color_black);
        layoutLaserRed = (LinearLayout) conentView.findViewById(R.id.laser_red);
        layoutLaserBlue = (LinearLayout) conentView.findViewById(R.id.laser_blue);
        layoutLaserYellow = (LinearLayout) conentView.findViewById(R.id.laser_yellow);
        smallPen.setOnClickListener(this);
        middlePen.setOnClickListener(this);
        largePen.setOnClickListener(this);
        color_red.setOnClickListener(this);
        color_white.setOnClickListener(this);
        color_yellow.setOnClickListener(this);
        color_green.setOnClickListener(this);
        color_blue.setOnClickListener(this);
        color_black.setOnClickListener(this);
        layoutLaserRed.setOnClickListener(this);
        layoutLaserBlue.setOnClickListener(this);
        layoutLaserYellow.setOnClickListener(this);
        // These initial highlights last only until the first show, because restoreState clears and
        // recomputes them.
        middlePen.setSelected(true);
        color_red.setSelected(true);
    }

    /**
     * what is SELECTED_SIZE, SELECTED_COLOR or SELECTED_PEN, and the second argument is then a
     * width, a color int or a LASTER_ index, whatever its name says.
     */
    public static interface IPenClick {
        public void onChange(int what, int color);
    }

    private IPenClick mPenClick = null;

    public void setPenClick(IPenClick l) {
        mPenClick = l;
    }

    @SuppressLint("NewApi")
    public void showAtLocation(View v) {
        // Works as a toggle: calling it while showing dismisses instead. The panel is placed to
        // the right of v, offset by v's width, at v's top.
        if (!this.isShowing()) {
            this.showAtLocation(v, Gravity.LEFT
                    | Gravity.TOP, v.getWidth(),
                    v.getTop());

            restoreState();
        } else {
            dismiss();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (!this.isShowing()) {
            super.showAsDropDown(anchor, xoff, yoff);
            // restoreState runs after showing, so the highlights match the pen in use even if it
            // was changed elsewhere since the last show.
            restoreState();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smallpen) {
            resetPen();
            smallPen.setSelected(true);
            // Coming out of laser mode no color is highlighted, so red is highlighted as a
            // default; only the width is reported to mPenClick, not this default color.
            if (isLaserBtnSelected()) {
                resetLaser();
                color_red.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_SIZE, widths[0]);
            }
        } else if (v.getId() == R.id.middlepen) {
            resetPen();
            middlePen.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                color_red.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_SIZE, widths[1]);
            }
        } else if (v.getId() == R.id.bigpen) {
            resetPen();
            largePen.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                color_red.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_SIZE, widths[2]);
            }
        }
        // color
        else if (v.getId() == R.id.color_red) {
            resetColor();
            color_red.setSelected(true);
            // Likewise, a color click out of laser mode highlights the small width as a default
            // without reporting it.
            if (isLaserBtnSelected()) {
                resetLaser();
                smallPen.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_COLOR, 0xffff0000);
            }
        } else if (v.getId() == R.id.color_black) {
            resetColor();
            color_black.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                smallPen.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_COLOR, 0xff000000);
            }
        } else if (v.getId() == R.id.color_blue) {
            resetColor();
            color_blue.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                smallPen.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_COLOR, 0xff0033ff);
            }
        } else if (v.getId() == R.id.color_green) {
            resetColor();
            color_green.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                smallPen.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_COLOR, 0xff00cc00);
            }
        } else if (v.getId() == R.id.color_yellow) {
            resetColor();
            color_yellow.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                smallPen.setSelected(true);
            }
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_COLOR, 0xffff6600);
            }
        } else if (v.getId() == R.id.color_white) {
            resetColor();
            color_white.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                smallPen.setSelected(true);
            }
            if (mPenClick != null) {
                // This value is not in colors, so restoreState cannot match it and relies on its
                // fallback branch to highlight this button again.
                mPenClick.onChange(SELECTED_COLOR, 0xffffffff);
            }
        } // laser
        else if (v.getId() == R.id.laser_red) {
            // A laser choice clears all three groups before highlighting only the chosen laser, so
            // no width or color stays highlighted while a laser is active.
            resetColor();
            resetLaser();
            layoutLaserRed.setSelected(true);
            resetPen();
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_PEN, LASTER_RED);
            }
        } else if (v.getId() == R.id.laser_blue) {
            resetColor();
            resetLaser();
            layoutLaserBlue.setSelected(true);
            resetPen();
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_PEN, LASTER_BLUE);
            }
        } else if (v.getId() == R.id.laser_yellow) {
            resetLaser();
            resetColor();
            layoutLaserYellow.setSelected(true);
            resetPen();
            if (mPenClick != null) {
                mPenClick.onChange(SELECTED_PEN, LASTER_YELLOW);
            }
        }
    }

    public void resetPen() {
        smallPen.setSelected(false);
        middlePen.setSelected(false);
        largePen.setSelected(false);
    }

    public void resetColor() {
        color_red.setSelected(false);
        color_white.setSelected(false);
        color_yellow.setSelected(false);
        color_green.setSelected(false);
        color_blue.setSelected(false);
        color_black.setSelected(false);
    }

    public void resetLaser() {
        layoutLaserRed.setSelected(false);
        layoutLaserBlue.setSelected(false);
        layoutLaserYellow.setSelected(false);
    }

    /**
     * Laser mode is detected from these highlights alone; there is no separate mode field.
     */
    public boolean isLaserBtnSelected() {
        return layoutLaserBlue.isSelected() || layoutLaserRed.isSelected() || layoutLaserYellow.isSelected();
    }

    /**
     * Laser highlights are not touched here, so a laser chosen before the panel was dismissed
     * stays highlighted beside the restored width and color. If there is no current RecorderView,
     * every width and color highlight stays cleared.
     */
    private void restoreState() {
        resetPen();
        resetColor();
        RecorderView rv = mContext.getCurrentRecorderView();

        // width
        if (rv != null) {
            // A width that matches none of the three entries leaves no width highlighted.
            if (rv.getPenWidth() == widths[0]) {
                smallPen.setSelected(true);
            } else if (rv.getPenWidth() == widths[1]) {
                middlePen.setSelected(true);
            } else if (rv.getPenWidth() == widths[2]) {
                largePen.setSelected(true);
            }

            // color
            if (rv.getPenColor() == colors[0]) {
                color_red.setSelected(true);
            } else if (rv.getPenColor() == colors[1]) {
                color_black.setSelected(true);
            } else if (rv.getPenColor() == colors[3]) {
                color_blue.setSelected(true);
            } else if (rv.getPenColor() == colors[4]) {
                color_green.setSelected(true);
            } else if (rv.getPenColor() == colors[5]) {
                color_yellow.setSelected(true);
            } else {
                color_white.setSelected(true);
            }
        }
    }

}
