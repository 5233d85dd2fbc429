/*
 * Popup menu for the whiteboard eraser with three entries. Small eraser switches the board to
 * erasing; big eraser clears the page and asks the listener to switch back to the pen; the cancel
 * entry calls the board's redo. After every click the highlight returns to the first entry.
 * mActivity must be a WhiteBoardActivity, since each action casts to it.
 */
package com.iflytek.real.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.realtimemirco.R;

public class EraserMenuWindow extends MenuWindow {
    private EraserMenuWindowListener mEraserMenuWindowListener = null;

    public EraserMenuWindow(Activity activity) {
        super(activity);
        selectPartWipe();
    }

    public void setEraserMenuWindowListener(EraserMenuWindowListener listener) {
        mEraserMenuWindowListener = listener;
    }

    @Override
    protected void findViews() {
        // mIds is filled before the super call, with smalleraser first, which matches the entry
        // that selectPartWipe highlights.
        mIds = new int[]{R.id.smalleraser,
                R.id.canceleraser,
                R.id.bigeraser};
        super.findViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.eraser_menu_window;
    }

    @Override
    public int getPopupWidth() {
        return (int) mActivity.getResources().getDimension(R.dimen.picture_menu_popwindow_width);
    }

    @Override
    public int getPopupHeight() {
        return 80;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.smalleraser) {
            selectEraser();
            dismiss();
        } else if (id == R.id.bigeraser) {
            ((WhiteBoardActivity) mActivity).getWhiteBoardImpl()
                    .clickClearPage();
            // A listener must be set before this entry is clicked, or this call throws.
            mEraserMenuWindowListener.switchPen();
            dismiss();
        } else if (id == R.id.canceleraser) {
            ((WhiteBoardActivity) mActivity).getWhiteBoardImpl().clickRedo();
        }
        // Runs for every id, including cancel, which leaves the window open.
        selectPartWipe();
    }

    public void selectEraser() {
        if (mActivity != null) {
            ((WhiteBoardActivity) mActivity).getWhiteBoardImpl().clickEraser();
        }
    }

    @Override
    public void selectOperate() {
        selectEraser();
    }

    private void selectPartWipe() {
        for (LinearLayout layout : mLayouts) {
            layout.setSelected(false);
        }
        mLayouts[0].setSelected(true);
    }

    public interface EraserMenuWindowListener {
        public void switchPen();
    }
}
