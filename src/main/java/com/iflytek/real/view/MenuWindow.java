/*
 * Base for popup menus whose layout, size and tap handling come from subclass hooks, with their
 * items treated as a single-choice group. The constructor inflates getLayoutId, sizes the window
 * from getPopupWidth and getPopupHeight converted from dp, and then calls findViews, which wires
 * every id in mIds to onClick. Subclasses must set mIds in their findViews override before calling
 * super. Both show methods toggle: a call while the popup is showing dismisses it instead.
 */
package com.iflytek.real.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.realtimemirco.R;

public abstract class MenuWindow extends PopupWindow implements OnClickListener{
    /**
     * 菜单中的View
     */
    protected View conentView;
    protected Activity mActivity = null;
    protected int[] mIds = null;
    protected LinearLayout[] mLayouts = null;


    /**
     * Calls the abstract hooks and findViews while the subclass is still being constructed. Their
     * overrides therefore run before subclass field initializers and see default values.
     */
    public MenuWindow(Activity context) {
        mActivity = context;
      //设置菜单参数
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(getLayoutId(), null);
        //设置整个窗口
        this.setContentView(conentView);
        //设置各个元素的宽和高
        this.setWidth(DensityUtil.dip2px(mActivity, getPopupWidth()));
        this.setHeight(DensityUtil.dip2px(mActivity, getPopupHeight()));
        this.setOutsideTouchable(true);
        //设置背景
        this.setBackgroundDrawable(new PaintDrawable());
        this.update();
        this.setAnimationStyle(R.style.AnimationPreview);

        findViews();
    }

    protected void findViews() {
        if (mIds != null) {
            mLayouts = new LinearLayout[mIds.length];
            for (int i = 0; i < mIds.length; ++i) {
                mLayouts[i] = (LinearLayout) conentView.findViewById(mIds[i]);
                mLayouts[i].setOnClickListener(this);
            }
        }
    }


    public void showAtLocation(View parent) {
        if (!super.isShowing()) {
            super.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, parent.getWidth(), parent.getTop());
        } else {
            super.dismiss();
        }
    }

    public void showAsDropDown(View parent, int x, int y) {
        if (!super.isShowing()) {
            super.showAsDropDown(parent, x, y);

            // The subclass's selectOperate runs after showing only for the erase button's menu,
            // and only when its first item is selected.
            if (parent.getId() == R.id.layout_erase && mLayouts[0].isSelected()) {
                selectOperate();
            }
        } else {
            super.dismiss();
        }
    }

    public void onClick(View v) {
        resetViews();
        if (v instanceof LinearLayout) {
            ((LinearLayout) v).setSelected(true);
        }
    }

    /**
     * Assumes findViews ran with a non-null mIds; otherwise this throws.
     */
    public void resetViews() {
        for (int i = 0; i < mIds.length; ++i) {
            mLayouts[i].setSelected(false);
        }
    }

    public abstract int getLayoutId();

    public abstract int getPopupWidth();

    public abstract int getPopupHeight();

    public abstract void selectOperate();
}
