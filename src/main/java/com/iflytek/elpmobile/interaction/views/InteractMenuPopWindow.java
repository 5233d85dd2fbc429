/*
 * Wraps an InteractPopView in a focusable popup sized to its content that closes on outside
 * touches. It forwards the click listener and the switch for the jiangping button straight to that
 * view.
 */
package com.iflytek.elpmobile.interaction.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.iflytek.elpmobile.framework.R;

public class InteractMenuPopWindow extends PopupWindow{

    private Context mContext;
    private InteractPopView mView;

    public InteractMenuPopWindow(Context context) {
        mContext = context;
        mView = new InteractPopView(mContext);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with setOutsideTouchable, lets touches outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.toolbar_menu_style);
    }

    public void setInteractClickListener(InteractPopView.InteractClickListener l) {
        mView.setInteractClickListener(l);
    }

    public void enableGotoJiangping(boolean b) {
        mView.enableGotoJiangping(b);
    }
}
