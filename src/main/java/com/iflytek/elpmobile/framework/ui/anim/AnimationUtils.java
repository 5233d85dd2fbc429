/*
 * Builds ready-configured view animations through a lazily created shared instance. Each animation
 * lasts mAnimationInterval, which is 300 ms. Rotation turns the view around its own centre and
 * keeps the end angle. Translation slides the view along one axis by absolute pixel offsets.
 */
package com.iflytek.elpmobile.framework.ui.anim;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    public static final int FROM_LEFT_TO_RIGHT = 0;
    public static final int FROM_RIGHT_TO_LEFT = 1;
    public static final int FROM_TOP_TO_BOTTOM = 2;
    public static final int FROM_BOTTOM_TO_TOP = 3;
    private static AnimationUtils mInstance = null;
    private long mAnimationInterval = 300;

    public static AnimationUtils getInstance() {
        if (mInstance == null)
            mInstance = new AnimationUtils();
        return mInstance;
    }

    /**
     * The pivot is half the view's own width and height, so the view spins in place. Fill-after
     * keeps the final angle: for example, 0 to 180 leaves the view upside down once the animation
     * ends.
     */
    public Animation showRotateAnimation(float fromDegree, float endDegree) {
        RotateAnimation rotateAnim = new RotateAnimation(fromDegree, endDegree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(mAnimationInterval);
        rotateAnim.setFillAfter(true);
        return rotateAnim;
    }

    /**
     * Each direction moves from -distance to +distance along one axis, so the view travels
     * 2*distance. For example, FROM_LEFT_TO_RIGHT with 50 runs x from 50 px left of the laid-out
     * position to 50 px right of it. No fill-after is set, so the view returns to its place when
     * done.
     */
    public Animation showTranslateAnimation(int toDir, float distance) {
        TranslateAnimation translateAnim = null;
        switch (toDir) {
            case FROM_LEFT_TO_RIGHT:
                translateAnim = new TranslateAnimation(Animation.ABSOLUTE, -distance, Animation.ABSOLUTE, distance, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                break;
            case FROM_RIGHT_TO_LEFT:
                translateAnim = new TranslateAnimation(Animation.ABSOLUTE, distance, Animation.ABSOLUTE, -distance, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                break;
            case FROM_TOP_TO_BOTTOM:
                translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -distance, Animation.ABSOLUTE, distance);
                break;
            case FROM_BOTTOM_TO_TOP:
                translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, distance, Animation.ABSOLUTE, -distance);
                break;
        }
        translateAnim.setDuration(mAnimationInterval);
        return translateAnim;
    }
}
