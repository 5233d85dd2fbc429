package com.mobile.customcamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.iflytek.elpmobile.framework.R;

/**
 * 对焦框：startFocus shows the focusing image centred on the touch point, onFocusSuccess /
 * onFocusFailed swap in the result image and hide it a moment later. A focus that gets no answer
 * within 3 s is ended as failed.
 */
public class FocusImageView extends ImageView {

    private static final long HIDE_DELAY = 1000;
    private static final long FOCUS_TIMEOUT = 3000;

    private int mFocusImg = R.drawable.focus_focusing;
    private int mFocusSucceedImg = R.drawable.focus_focused;
    private int mFocusFailedImg = R.drawable.focus_focus_failed;
    private boolean mIsFocusing = false;
    private Animation mAnimation;
    /**
     * Runnables run on the main thread, where views may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onFocusFailed();
        }
    };

    public FocusImageView(Context context) {
        super(context);
        init(context);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        mFocusImg = a.getResourceId(R.styleable.FocusImageView_focus_focusing_id, mFocusImg);
        mFocusSucceedImg = a.getResourceId(R.styleable.FocusImageView_focus_success_id, mFocusSucceedImg);
        mFocusFailedImg = a.getResourceId(R.styleable.FocusImageView_focus_fail_id, mFocusFailedImg);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.focusview_show);
        setVisibility(View.GONE);
    }

    /**
     * Moves the frame so that its centre is at point (in the parent's coordinates) and shows it.
     */
    public void startFocus(Point point) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only a parent with margin layout params can place the frame; otherwise it stays where it
        // is.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            params.leftMargin = point.x - getMeasuredWidth() / 2;
            params.topMargin = point.y - getMeasuredHeight() / 2;
            setLayoutParams(params);
        }
        mIsFocusing = true;
        // Pending hide and timeout of an earlier focus are dropped, so they cannot hide or fail
        // this one.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mTimeoutRunnable);
        setImageResource(mFocusImg);
        setVisibility(View.VISIBLE);
        startAnimation(mAnimation);
        // Ends as failed if neither result comes within FOCUS_TIMEOUT.
        mHandler.postDelayed(mTimeoutRunnable, FOCUS_TIMEOUT);
    }

    public void onFocusSuccess() {
        endFocus(mFocusSucceedImg);
    }

    public void onFocusFailed() {
        endFocus(mFocusFailedImg);
    }

    private void endFocus(int imageRes) {
        mIsFocusing = false;
        // Cancelled so a late timeout cannot replace a success image.
        mHandler.removeCallbacks(mTimeoutRunnable);
        setImageResource(imageRes);
        // Restarts the hide delay when results come more than once.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    public boolean getIsFocusing() {
        return mIsFocusing;
    }
}
