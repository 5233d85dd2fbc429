/*
 * A full-size overlay that centers a frame animation next to a text label, hidden until it is
 * started. Both constructors build the child tree through loadView, which leaves the overlay GONE.
 * startLoadingView and stopLoadingView switch the overlay's visibility and run or halt the
 * animation together, and getIsShowing reads that visibility back.
 */
package com.iflytek.mcv.widget;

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
 * 
 * 功能说明：加载界面，文件打开时的加载动画。 使用方法：加入到布局中，控制它的显示与隐藏
 */
public class LoadingView extends RelativeLayout
{

	private AnimationView mAnimationView = null;
	private String TEXTCONTENT = "加载中...";

	/**
	 * A view built in code gets a darker grey background than one inflated from XML.
	 */
	public LoadingView(Context context)
	{
		super(context);
		loadView();
		setBackgroundColor(Color.parseColor("#E0E0E0"));
	}

	public LoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadView();
		setBackgroundColor(Color.parseColor("#EFEFEF"));
	}

	/**
	 * The label reads this field only when loadView creates it, which happens in the constructors.
	 */
	public void setWaitingText(String text)
	{
		TEXTCONTENT = text;
	}

	public void loadView()
	{
		// The child-count guard keeps a second call from adding another copy of the animation and
		// label.
		if (getChildCount() <= 0)
		{
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER);

			mAnimationView = new AnimationView(getContext());
			ll.addView(mAnimationView);

			TextView txtview = new TextView(getContext());
			txtview.setText(TEXTCONTENT);
			txtview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			txtview.setTextColor(Color.parseColor("#cc000000"));
			ll.addView(txtview);

			// The inner layout fills the overlay so its centered content sits in the middle of the
			// covered area.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			addView(ll, lp);
			// Existing layout params, for example from XML, are kept; only a view without params
			// gets match-parent on both sides.
			if (getLayoutParams() == null)
			{
				setLayoutParams(lp);
			}
			else
			{
				setLayoutParams(getLayoutParams());
			}
			setVisibility(GONE);
		}
	}

	public void startLoadingView()
	{
		setVisibility(VISIBLE);

		// mAnimationView is non-null here because loadView has already run in the constructor.
		mAnimationView.startAnimation();
	}

	public void stopLoadingView()
	{
		setVisibility(GONE);
		mAnimationView.stopAnimation();
	}

	public boolean getIsShowing()
	{
		return this.getVisibility() == VISIBLE;
	}

	/**
	 * 
	 * 功能说明：加载动画
	 */
	class AnimationView extends ImageView
	{

		private FrameAnimation mAnimation = null;

		public AnimationView(Context context)
		{
			super(context);
			initAnimation();
		}

		public AnimationView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initAnimation();
		}

		private void initAnimation()
		{
			mAnimation = new FrameAnimation(getContext());
			mAnimation.readFrameFile("load/anim.txt");
			setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			mAnimation.setSize(40, 40);
		}

		public void startAnimation()
		{
			setVisibility(VISIBLE);
			// The animation is bound to this view again on every start, just before it runs.
			mAnimation.setAnimation(this);
			mAnimation.startAnimation(false);
		}

		public void stopAnimation()
		{
			setVisibility(GONE);
			mAnimation.stopAnimation();
		}
	}

}
