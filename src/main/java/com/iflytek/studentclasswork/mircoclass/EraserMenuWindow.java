/*
 * Popup menu for the whiteboard eraser with three entries. One switches the board to the eraser.
 * One calls the board's redo. One clears the page and asks the listener to switch back to the pen.
 * After every click the highlight is reset so the first layout shows as selected.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.real.view.MenuWindow;
import com.iflytek.studentclasswork.R;

public class EraserMenuWindow extends MenuWindow {
    private WhiteBoardFragment mFragment = null;

    private EraserMenuWindowListener mEraserMenuWindowListener = null;

    public interface EraserMenuWindowListener {
        public void switchPen();
    }

    public EraserMenuWindow(WhiteBoardFragment context) {
        super(context.getActivity());
        mFragment = context;
        // selectPartWipe reads mLayouts, so the super constructor must already have filled them
        // before this call.
        selectPartWipe();
    }

    public void setEraserMenuWindowListener(EraserMenuWindowListener l) {
        mEraserMenuWindowListener = l;
    }

    @Override
    protected void findViews() {
        mIds = new int[] { R.id.smalleraser, R.id.canceleraser, R.id.bigeraser };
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
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.smalleraser) {
            selectEraser();
            dismiss();
        } else if (id == R.id.bigeraser) {
            mFragment.getWhiteBoardImpl().clickClearPage();
            // The listener is not null-checked, so setEraserMenuWindowListener must be called
            // before this entry can be clicked.
            mEraserMenuWindowListener.switchPen();
            dismiss();
        } else if (id == R.id.canceleraser) {
            // Unlike the other two entries, this one leaves the popup open.
            mFragment.getWhiteBoardImpl().clickRedo();
        }
        selectPartWipe();
    }

    public void selectEraser() {
        if (mActivity != null) {
            mFragment.getWhiteBoardImpl().clickEraser();
        }
    }

    @Override
    public void selectOperate() {
        selectEraser();
    }

    private void selectPartWipe() {
        for (LinearLayout l : mLayouts) {
            l.setSelected(false);
        }

        mLayouts[0].setSelected(true);
    }
}
