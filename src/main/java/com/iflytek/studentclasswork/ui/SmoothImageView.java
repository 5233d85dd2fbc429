package com.iflytek.studentclasswork.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片预览页: 打开时从来源控件的位置和大小放大到全屏, 关闭时缩回来源位置;
 * 点击时通知onDiscontinuousClick。
 */
public class SmoothImageView extends ImageView {

    /** 放大进入完成 */
    public static final int MODE_IN = 1;
    /** 缩小退出完成 */
    public static final int MODE_OUT = 2;

    private static final long DURATION = 300;

    /**
     * Zero until setOriginalInfo is called. While any of these is zero, both transforms animate to
     * identity and do nothing visible.
     */
    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mOriginalLocationX;
    private int mOriginalLocationY;

    /**
     * Defaults to true, so a single tap is reported only after the double-tap timeout passes.
     */
    private boolean mIsDiscontinuousClick = true;
    private onDiscontinuousClick mDiscontinuousClick;
    private TransformListener mTransformListener;
    private final GestureDetector mGestureDetector;

    public interface onDiscontinuousClick {
        void discontinuousClick();
    }

    public interface TransformListener {
        /**
         * @param mode MODE_IN 或 MODE_OUT
         */
        void onTransformComplete(int mode);
    }

    public SmoothImageView(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the rest of the gesture coming to this view, so
                // that taps can be detected at all.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Reported on release without waiting, so a double tap reports two clicks.
                if (!mIsDiscontinuousClick) {
                    notifyClick();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only when no second tap follows, so a double tap reports nothing in this
                // mode.
                if (mIsDiscontinuousClick) {
                    notifyClick();
                }
                return true;
            }
        });
    }

    private void notifyClick() {
        if (mDiscontinuousClick != null) {
            mDiscontinuousClick.discontinuousClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * 来源控件在屏幕上的大小和位置
     */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        mOriginalLocationX = locationX;
        mOriginalLocationY = locationY;
    }

    /**
     * true: 只报告确认不是双击的单击; false: 每次抬起都立即报告
     */
    public void setIsDiscontinuousClick(boolean isDiscontinuousClick) {
        mIsDiscontinuousClick = isDiscontinuousClick;
    }

    public void setOnDiscontinuousClick(onDiscontinuousClick l) {
        mDiscontinuousClick = l;
    }

    public void setOnTransformListener(TransformListener l) {
        mTransformListener = l;
    }

    /**
     * 布局完成后从来源位置放大到全屏
     */
    public void transformIn() {
        // Posted so that it runs after layout, when getWidth and getHeight are non-zero. Run
        // before layout, originalTransform would return identity and the image would not zoom.
        post(new Runnable() {
            @Override
            public void run() {
                // Jump to the source rectangle first, then animate back to identity.
                applyOriginal();
                animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                onTransformComplete(MODE_IN);
                            }
                        }).start();
            }
        });
    }

    /**
     * 从当前大小缩回来源位置
     */
    public void transformOut() {
        float[] target = originalTransform();
        animate().scaleX(target[0]).scaleY(target[1]).translationX(target[2]).translationY(target[3])
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onTransformComplete(MODE_OUT);
                    }
                }).start();
    }

    private void onTransformComplete(int mode) {
        if (mTransformListener != null) {
            mTransformListener.onTransformComplete(mode);
        }
    }

    private void applyOriginal() {
        float[] target = originalTransform();
        setScaleX(target[0]);
        setScaleY(target[1]);
        setTranslationX(target[2]);
        setTranslationY(target[3]);
    }

    /**
     * 使本控件与来源控件重合所需的缩放和平移: {scaleX, scaleY, translationX, translationY}
     */
    private float[] originalTransform() {
        // Pivot at the top-left, so scaling keeps the left and top edges fixed and translation
        // alone lines up the corners.
        setPivotX(0);
        setPivotY(0);
        if (getWidth() == 0 || getHeight() == 0 || mOriginalWidth == 0 || mOriginalHeight == 0) {
            return new float[]{1f, 1f, 0f, 0f};
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // getLocationOnScreen already includes the current translation, so adding it back gives
        // the offset from the untranslated position. Example: a 1000x800 view at (0,0) with a
        // 200x160 source at (100,300) gives {0.2, 0.2, 100, 300}.
        return new float[]{(float) mOriginalWidth / getWidth(), (float) mOriginalHeight / getHeight(),
                mOriginalLocationX - location[0] + getTranslationX(),
                mOriginalLocationY - location[1] + getTranslationY()};
    }
}
