/*
 * Popup menu offering camera capture and picture selection on the whiteboard, plus a projector
 * entry that setPictureProject can hide. Camera and picture clicks go to the fragment's whiteboard
 * implementation, and every click dismisses the popup.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.view.View;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.real.view.MenuWindow;
import com.iflytek.studentclasswork.R;

public class PictureMenuWindow extends MenuWindow {
    public static final String VIDEO_CAST_ROLE = "wb";

    // 图片投影
    private boolean mPictureProjector = true;
    private WhiteBoardFragment mFragment = null;

    public PictureMenuWindow(WhiteBoardFragment fragment) {
        super(fragment.getActivity());
        mFragment = fragment;
    }

    public void setPictureProject(boolean value) {
        // The flag is set first because getPopupWidth reads it to choose between the two width
        // dimensions.
        this.mPictureProjector = value;
        if (!mPictureProjector) {
            // Hiding the projector item also narrows the popup. getPopupWidth has already switched
            // to the one-item dimension here, so it is used as is.
            mLayouts[2].setVisibility(View.GONE);
            this.setWidth(DensityUtil.dip2px(mActivity, getPopupWidth()));
        } else {
            // Both branches recompute the width the same way; only the projector item's visibility
            // differs.
            mLayouts[2].setVisibility(View.VISIBLE);
            this.setWidth(DensityUtil.dip2px(mActivity, getPopupWidth()));
        }
    }

    @Override
    protected void findViews() {
        mIds = new int[] { R.id.picture_photo, R.id.picture_picture, R.id.picture_projector };
        super.findViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.picture_menu_window;
    }

    @Override
    public int getPopupWidth() {
        return mPictureProjector ? (int) mActivity.getResources().getDimension(R.dimen.picture_menu_popwindow_width)
                : (int) mActivity.getResources().getDimension(R.dimen.picture_menu_popwindow_width_one);
    }

    @Override
    public int getPopupHeight() {
        return 80;
    }

    @Override
    public void onClick(View v) {
        // The projector entry has no action of its own here; clicking it only dismisses the popup.
        int id = v.getId();
        if (id == R.id.picture_photo) {
            mFragment.getWhiteBoardImpl().startCamera();
        } else if (id == R.id.picture_picture) {
            mFragment.getWhiteBoardImpl().showPicture();
        }

        dismiss();
    }

    /**
     * Left empty, so selectOperate has no effect for this menu.
     */
    @Override
    public void selectOperate() {

    }
}
