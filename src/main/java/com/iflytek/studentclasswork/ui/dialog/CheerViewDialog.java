/*
 * Transparent dialog that plays a frame animation and then fades itself out and dismisses. After
 * the content view is set, a posted runnable starts the frame animation and a view-property
 * animation that waits 2000 ms, fades alpha to 0 over 500 ms and calls dismiss when it ends.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.iflytek.studentclasswork.R;

public class CheerViewDialog extends AlertDialog{

    private View mRootView;
    private ImageView mImg;

    public CheerViewDialog(Context context) {
        super(context, R.style.TransparentDialogStyle);

        // Shows as a toast-type window rather than one tied to an activity's window token.
        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_cheerview);

        mRootView = findViewById(R.id.rootview);
        mImg = (ImageView) findViewById(R.id.img_cheerview);

        // Posting defers the work until the root view is attached and laid out, so the drawable
        // and the animator act on a live view.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the image's drawable in the layout to be an AnimationDrawable.
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImg.getDrawable();
                mAnimationDrawable.start();

                mRootView.animate()
                        .setStartDelay(2000)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(500)
                        .alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dismiss();
                            }
                        })
                        .start();
            }
        });
    }

    /**
     * No-op listener so callers override only the callbacks they need, as the fade-out does with
     * onAnimationEnd.
     */
    public static class AnimatorListenerAdapter implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
