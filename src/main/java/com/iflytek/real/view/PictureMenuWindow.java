/*
 * Picture menu built on MenuWindow with three entries: taking a photo, picking pictures and
 * opening video on the activity's whiteboard implementation. Each tap starts that action and
 * dismisses the popup without any selection highlight, because onClick replaces the base handler.
 * setPictureProject shows or hides the third entry and resizes the window to match.
 */
package com.iflytek.real.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.realtimemirco.R;

public class PictureMenuWindow extends MenuWindow{

    private boolean mPictureProjector = true;
    private Context mContext;

    public PictureMenuWindow(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * mLayouts[2] is the projector entry because mIds lists it third. The width is recomputed in
     * both branches, since getPopupWidth depends on the flag.
     */
    public void setPictureProject(boolean bpicture){
        mPictureProjector = bpicture;
        if(!mPictureProjector){
            mLayouts[2].setVisibility(View.GONE);
            this.setWidth(DensityUtil.dip2px(mActivity, getPopupWidth()));
        }else{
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

    /**
     * When this is called from the MenuWindow constructor, mPictureProjector still holds false
     * because its initializer has not run yet. The first width therefore uses the single-entry
     * dimension.
     */
    @Override
    public int getPopupWidth() {
        return mPictureProjector? (int)mActivity.getResources().getDimension(R.dimen.picture_menu_popwindow_width): (int)mActivity.getResources().getDimension(R.dimen.picture_menu_popwindow_width_one);
    }

    @Override
    public int getPopupHeight() {
        return 80;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_photo) {
            ((WhiteBoardActivity)mActivity).getWhiteBoardImpl().startCamera(mContext, 1, true);
        } else if (id == R.id.picture_picture) {
            ((WhiteBoardActivity)mActivity).getWhiteBoardImpl().showPicture(mContext, 9, 1);
        } else if (id == R.id.picture_projector) {
            ((WhiteBoardActivity)mActivity).getWhiteBoardImpl().openVideo(mContext);
        }
        dismiss();
    }

    @Override
    public void selectOperate() {

    }

    public static final String VIDEO_CAST_ROLE = "wb";


}
