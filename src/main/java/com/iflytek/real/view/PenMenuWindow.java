/*
 * Popup toolbar for choosing pen width, pen colour or a laser pointer on the whiteboard. Each tap
 * updates which buttons are highlighted and reports the choice through IPenClick.onChange as a
 * type constant with a value: SELECTED_SIZE with a width from widths, SELECTED_COLOR with an ARGB
 * int, or SELECTED_PEN with a LASTER_ constant. Every time the window is shown, restoreState
 * re-reads width and colour from the activity's current RecorderView so the highlights match it.
 * Showing while already visible dismisses the window instead.
 */
package com.iflytek.real.view;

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
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.realtimemirco.R;

public class PenMenuWindow extends PopupWindow implements OnClickListener {
    public static final int SELECTED_COLOR = 1;
    public static final int SELECTED_PEN = 2;
    public static final int SELECTED_SIZE = 3;

    /**
     * Pen widths sent by the small, middle and large buttons, in that order; restoreState matches
     * the current width against the same entries.
     */
    public static int[] widths = { 2, 6, 9 };
    /**
     * restoreState compares the current pen colour only with indexes 0, 1, 3, 4 and 5. Each of
     * those equals the value that one colour button sends.
     */
    public static int[] colors = { 0xffff0000,
            0xff000000,
            0xff666666,
            0xff0033ff,
            0xff00cc00,
            0xffff6600,
            0xffff00ff,
            0xff996633,
            0xff33ccff,
    };

    /**
     * Width buttons. onClick keeps at most one of them highlighted, and none while a laser is
     * active.
     */
    LinearLayout smallPen, middlePen, largePen;
    LinearLayout color_red, color_white, color_yellow, color_green, color_blue, color_black;
    private LinearLayout layoutLaserRed, layoutLaserBlue, layoutLaserYellow;

    /**
     * Values passed with SELECTED_PEN to tell which laser button was tapped.
     */
    public  static final int LASTER_RED = 0;
    public  static final int LASTER_BLUE = 1;
    public  static final int LASTER_YELLOW = 2;

    private IPenClick mPenClick = null;

    /**
     * type is one of the SELECTED_ constants, and id carries the matching width, colour or laser
     * value.
     */
    public static interface IPenClick {
        public void onChange(int type, int id);
    }

    /**
     * Only one listener is held: a later call replaces it, and null turns reporting off.
     */
    public void setPenClick(IPenClick listener) {
        mPenClick = listener;
    }

    /**
     * 菜单中的View
     */
    private View conentView;
    private WhiteBoardActivity mContext;

    /**
     * Size comes from dimension resources, which are already in pixels and are truncated to int.
     */
    @SuppressWarnings("deprecation")
    public PenMenuWindow(WhiteBoardActivity context) {
        mContext = context;
        //设置菜单参数
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.penwindow, null);
        //设置整个窗口
        this.setContentView(conentView);
        //设置各个元素的宽和高
        this.setWidth((int)mContext.getResources().getDimension(R.dimen.wb_pen_width));
        this.setHeight((int)mContext.getResources().getDimension(R.dimen.wb_pen_height));
        this.setOutsideTouchable(true);
        //设置背景
        this.setBackgroundDrawable(new PaintDrawable());
        this.update();
        this.setAnimationStyle(R.style.AnimationPreview);

        smallPen     = (LinearLayout) conentView.findViewById(R.id.smallpen);
        middlePen    = (LinearLayout) conentView.findViewById(R.id.middlepen);
        largePen     = (LinearLayout) conentView.findViewById(R.id.bigpen);

        color_red    = (LinearLayout) conentView.findViewById(R.id.color_red);
        color_white  = (LinearLayout) conentView.findViewById(R.id.color_white);
        color_yellow = (LinearLayout) conentView.findViewById(R.id.color_yellow);
        color_green  = (LinearLayout) conentView.findViewById(R.id.color_green);
        color_blue   = (LinearLayout) conentView.findViewById(R.id.color_blue);
        color_black  = (LinearLayout) conentView.findViewById(R.id.color_black);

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

        // Initial highlights before any restoreState: the middle width and the red colour button.
        middlePen.setSelected(true);
        color_red.setSelected(true);
    }

    @SuppressLint("NewApi")
    public void showAtLocation(View parent) {
        // Highlights are restored after showing, so they reflect the recorder view at this moment
        // rather than the last taps.
        if (!isShowing()) {
            showAtLocation(parent, Gravity.TOP | Gravity.LEFT, parent.getWidth(), parent.getTop());
            restoreState();
        } else {
            super.dismiss();
        }
    }

    @SuppressLint("NewApi")
    public void showAsDropDown(View parent, int x, int y) {
        if (!isShowing()) {
            // The offsets are relative to the anchor's bottom-left corner, as
            // PopupWindow.showAsDropDown defines them.
            super.showAsDropDown(parent, x, y);
            restoreState();
        } else {
            super.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Size and colour groups are each single-choice, and the laser buttons exclude both.
        // Picking a size while a laser is active clears the laser and highlights red; picking a
        // colour instead clears it and highlights the small pen. Only the tapped value is
        // reported. Example: with laser_blue selected, tapping middlepen leaves middlePen and
        // color_red highlighted and calls onChange(SELECTED_SIZE, 6).
        if (v.getId() == R.id.smallpen) {
            resetPen();
            smallPen.setSelected(true);
            if (isLaserBtnSelected()) {
                resetLaser();
                color_red.setSelected(true);
            }
            if (mPenClick != null) {
                // widths[0] is 2, so the small button reports onChange(SELECTED_SIZE, 2).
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
        } else if (v.getId() == R.id.color_red) {
            // A colour tap clears only the colour group; the highlighted size stays unless a laser
            // was active.
            resetColor();
            color_red.setSelected(true);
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
                // White sends 0xffffffff, a value not in colors; restoreState still highlights
                // white for it through its fallback branch.
                mPenClick.onChange(SELECTED_COLOR, 0xffffffff);
            }
        } else if (v.getId() == R.id.laser_red) {
            // A laser tap clears all three groups and highlights only itself, then reports its
            // LASTER_ value; for example, laser_red gives onChange(SELECTED_PEN, 0).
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

    /**
     * resetPen, resetColor and resetLaser only clear highlights; none of them calls the listener.
     */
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
     * True when any laser button is highlighted; size and colour taps use it to leave laser mode.
     */
    public boolean isLaserBtnSelected() {
        return layoutLaserBlue.isSelected() ||
                layoutLaserRed.isSelected() ||
                layoutLaserYellow.isSelected();
    }

    /**
     * Clears the size and colour highlights, then selects from the recorder view. A width of 2, 6
     * or 9 picks small, middle or large, and any other width leaves none selected. Laser
     * highlights are not touched, and with no current recorder view both groups stay cleared.
     */
    private void restoreState() {
        RecorderView view;
        resetPen();
        resetColor();
        view = mContext.getCurrentRecorderView();
        if (view != null) {
            if (view.getPenWidth()==widths[0]) {
                smallPen.setSelected(true);
            } else if (view.getPenWidth()==widths[1]) {
                middlePen.setSelected(true);
            } else if (view.getPenWidth()==widths[2]) {
                largePen.setSelected(true);
            }

            if ( view.getPenColor() == colors[0]) {
                color_red.setSelected(true);
            } else if (view.getPenColor() == colors[1]) {
                color_black.setSelected(true);
            } else if (view.getPenColor() == colors[3]) {
                color_blue.setSelected(true);
            } else if (view.getPenColor() == colors[4]) {
                color_green.setSelected(true);
            }else if (view.getPenColor() == colors[5]) {
                color_yellow.setSelected(true);
            } else {
                color_white.setSelected(true);
            }
        }
    }
}
