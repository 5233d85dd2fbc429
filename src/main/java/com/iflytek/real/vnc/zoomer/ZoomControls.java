/*
 * A bar of on-screen control buttons, inflated from a layout whose resource ids are looked up by
 * name through RFBScreenView.getResourceId. The constructor finds the help, lock-screen, autofit,
 * keyboard and hotkey regions, and the owner attaches click handlers to them through the setter
 * methods. The lock-screen icon and caption can be changed later. show and hide fade the whole bar
 * in or out over 500 ms and set its visibility. The bar takes every touch that reaches it.
 */
package com.iflytek.real.vnc.zoomer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.real.vnc.RFBScreenView;

public class ZoomControls extends LinearLayout {
    private final RelativeLayout mHelpLayout;
    private final RelativeLayout mLockScreenLayout;
    private final ImageView mLockscreenImage;
    private TextView mLockScreenInfo;
    private final RelativeLayout mAutofitScreenLayout;
    private final RelativeLayout mKeyboardLayout;
    private final RelativeLayout mHotKeyLayout;

    private Context mContext;

    /**
     * Delegates to the two-argument constructor, so inflation and the view lookups happen in one
     * place.
     */
    public ZoomControls(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public ZoomControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        setFocusable(false);

        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate layout
        inf.inflate(RFBScreenView.getResourceId("layout", "zoom_controls"), this, true);

        // Ids are resolved by resource name at runtime rather than through generated R constants,
        // so the layout must define views with exactly these names.
        int help_layout = RFBScreenView.getResourceId("id", "help_layout");
        mHelpLayout = (RelativeLayout) this.findViewById(help_layout);

        int lockscreen_layout = RFBScreenView.getResourceId("id", "lockscreen_layout");
        mLockScreenLayout = (RelativeLayout) findViewById(lockscreen_layout);

        int lockscreen_image = RFBScreenView.getResourceId("id", "lockscreen");
        mLockscreenImage = (ImageView) findViewById(lockscreen_image);

        int lockscreen_info = RFBScreenView.getResourceId("id", "lockscreeninfo");
        mLockScreenInfo = (TextView) findViewById(lockscreen_info);

        int autofitscreen_layout = RFBScreenView.getResourceId("id", "autofitscreen_layout");
        mAutofitScreenLayout = (RelativeLayout) this.findViewById(autofitscreen_layout);

        int keyboard_layout = RFBScreenView.getResourceId("id", "keyboard_layout");
        mKeyboardLayout = (RelativeLayout) this.findViewById(keyboard_layout);

        int lockscreeninfo = RFBScreenView.getResourceId("id", "lockscreeninfo");
        mLockScreenInfo = (TextView) this.findViewById(lockscreeninfo);

        int layout_hotkey = RFBScreenView.getResourceId("id", "layout_hotkey");
        mHotKeyLayout = (RelativeLayout) this.findViewById(layout_hotkey);
    }

    public void setLockScreenInfoText(String str) {
        mLockScreenInfo.setText(str);
    }

    public void setLockScreenImage(int resId) {
        mLockscreenImage.setImageResource(resId);
    }

    public void setOnHelpClickListener(OnClickListener listener) {
        mHelpLayout.setOnClickListener(listener);
    }

    public void setOnLockScreenClickListener(OnClickListener listener) {
        mLockScreenLayout.setOnClickListener(listener);
    }

    public void setOnAutofitScreenClickListener(OnClickListener listener) {
        mAutofitScreenLayout.setOnClickListener(listener);
    }

    public void setOnKeyboardClickListener(OnClickListener listener) {
        mKeyboardLayout.setOnClickListener(listener);
    }

    public void setOnHotkeyClickListener(OnClickListener listener) {
        mHotKeyLayout.setOnClickListener(listener);
    }

    public void setZoomSpeed(long speed) {
    }


    /**
     * Returning true consumes every touch on the bar, including its empty areas, so those touches
     * do not fall through to the view behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    public void show() {
        fade(View.VISIBLE, 0.0f, 1.0f);
    }

    public void hide() {
        fade(View.GONE, 1.0f, 0.0f);
    }

    /**
     * The alpha animation only changes how the bar is drawn. setVisibility is what decides whether
     * the bar stays in the layout, and here it is set at once, without waiting for the animation
     * to end. show goes from 0 to 1 with VISIBLE, and hide goes from 1 to 0 with GONE.
     */
    private void fade(int visibility, float startAlpha, float endAlpha) {

        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(500);
        startAnimation(anim);
        setVisibility(visibility);
    }

    /** NOT IMPLEMENTED */
    public void setIsZoomInEnabled(boolean isEnabled) {
    }

    /** NOT IMPLEMENTED */
    public void setIsZoomOutEnabled(boolean isEnabled) {
    }


}
