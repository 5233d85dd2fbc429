/*
 * Shows a full-size grey overlay with a frame animation beside a text label. loadView builds the
 * centred row once and leaves the overlay hidden. startLoadingView and stopLoadingView toggle the
 * visibility and the animation, and they need loadView first, because the animation view is
 * created there. setWaitingText affects the label only when it is called before loadView.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.ui.anim.FrameAnimation;

/**
 * LoadingView
 *
 */
public class LoadingView extends RelativeLayout {

    /** Анимационный кадр */
    private AnimationView mAnimationView = null;
    /**
     * Read once, when loadView creates the label.
     */
    private String TEXTCONTENT = "加载中...";

    private boolean mRemoveLeftMargin = false;

    /**
     * LoadingView Constructor
     *
     * @param context
     *            Application Context
     */
    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#E0E0E0"));
    }

    /**
     * LoadingView Constructor
     *
     * @param context
     *            Application Context
     * @param attr
     *            Attribute Set
     */
    public LoadingView(Context context, AttributeSet attr) {
        super(context, attr);
        setBackgroundColor(Color.parseColor("#EFEFEF"));
    }

    public void setWaitingText(String str) {
        TEXTCONTENT = str;
    }

    /**
     * Create Custom Subview
     */
    public void loadView() {
        // Any existing child means the row was already built, so repeated calls add nothing.
        if (this.getChildCount() > 0) {
            return;
        }
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        mAnimationView = new AnimationView(getContext());
        linearLayout.addView(mAnimationView);

        TextView textView = new TextView(getContext());
        textView.setText(TEXTCONTENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(Color.parseColor("#cc000000"));
        linearLayout.addView(textView);

        // The row fills the overlay so gravity centres the animation and label.
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(linearLayout, lp);
        // Without params of its own, the overlay takes the match-parent params. Otherwise it
        // reapplies its existing ones, which requests a new layout.
        if (this.getLayoutParams() == null) {
            this.setLayoutParams(lp);
        } else {
            this.setLayoutParams(this.getLayoutParams());
        }
        // Hidden until startLoadingView makes it visible.
        this.setVisibility(GONE);
    }

    /**
     * Start LoadingView Animation
     */
    public void startLoadingView() {
       this.setVisibility(VISIBLE);
       mAnimationView.startAnimation();
    }

    /**
     * Cancel LoadingView Animation
     */
    public void stopLoadingView() {
       this.setVisibility(GONE);
       mAnimationView.stopAnimation();
    }

    /**
     * Cancel To Leave Space
     */
    public void removeLeftMargin() {
        mRemoveLeftMargin = true;
    }

    /**
     * ImageView that plays the FrameAnimation frames listed in the file read at construction.
     */
    class AnimationView extends ImageView {
        private FrameAnimation mAnimation = null;

        public AnimationView(Context context) {
            super(context);
            initAnimation();
        }

        public AnimationView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initAnimation();
        }

        private void initAnimation() {
            // Each instance loads its own frame list and sets the frame size to 40,40.
            mAnimation = new FrameAnimation(getContext());
            mAnimation.readFrameFile("load/anim.txt");
            this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mAnimation.setSize(40, 40);
        }

        public void startAnimation() {
            this.setVisibility(VISIBLE);
            // The animation is bound to this view on every start, before playback begins.
            mAnimation.setAnimation(this);
            mAnimation.startAnimation(false);
        }

        public void stopAnimation() {
            this.setVisibility(GONE);
            mAnimation.stopAnimation();
        }
    }
}
