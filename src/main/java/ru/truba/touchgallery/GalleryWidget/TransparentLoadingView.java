/*
 * Builds a centered overlay on a transparent background that holds a frame animation and a
 * caption, and swallows touches while it is shown. Callers run loadView once to create the
 * children and hide the view. They then toggle it with startLoadingView and stopLoadingView, which
 * show or hide the overlay and start or stop the inner animation together.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.ui.anim.FrameAnimation;

/**
 * 带透明背景色的加载视图
 */

public class TransparentLoadingView extends RelativeLayout {

	private AnimationView mAnimationView = null;

	/**
	 * This is read only when loadView builds the caption, so setWaitingText must be called before
	 * that.
	 */
	private String TEXTCONTENT = "加载中...";

	public TransparentLoadingView(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#00000000"));
	}

	public TransparentLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.parseColor("#00000000"));
	}

	public void setWaitingText(String text) {
		TEXTCONTENT = text;
	}
	public void loadView() {
		
		// This guard makes repeat calls do nothing, so a second call keeps the first children and
		// the first caption.
		if (getChildCount() > 0)
			return ;
		
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setBackgroundResource(R.drawable.trans_bg);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		mAnimationView = new AnimationView(getContext());
		linearLayout.addView(mAnimationView);
		TextView textView = new TextView(getContext());
		textView.setText(TEXTCONTENT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setTextColor(Color.parseColor("#ffffff"));
		linearLayout.addView(textView);
		// The width of 250 and height of 230 are raw pixels, not scaled by screen density.
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(250, 230);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(lp);
		addView(linearLayout);
		// The overlay fills its parent only when no layout params were given, for instance when it
		// is built in code rather than from XML.
		if (getLayoutParams() == null)
			setLayoutParams(rp);
		else
			setLayoutParams(getLayoutParams());
		setGravity(Gravity.CENTER);
		// The overlay starts hidden, and startLoadingView reveals it.
		setVisibility(View.GONE);
	}

	/**
	 * mAnimationView is created only in loadView, so this method and stopLoadingView need loadView
	 * to run first.
	 */
	public void startLoadingView() {
		setVisibility(View.VISIBLE);
		mAnimationView.startAnimation();
	}

	public void stopLoadingView() {
		setVisibility(View.GONE);
		mAnimationView.stopAnimation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims every touch that reaches the overlay, so while it is visible, taps
		// inside it do not pass to views behind it.
		super.onTouchEvent(event);
		return true;
	}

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
			mAnimation = new FrameAnimation(getContext());
			mAnimation.readFrameFile("load/trans_anim.txt");
			setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mAnimation.setSize(40, 40);
		}

		public void startAnimation() {
			setVisibility(View.VISIBLE);
			// The animation is bound to this view again on every start, before it runs.
			mAnimation.setAnimation(this);
			mAnimation.startAnimation(false);
		}

		public void stopAnimation() {
			setVisibility(View.GONE);
			mAnimation.stopAnimation();
		}

	}
}
