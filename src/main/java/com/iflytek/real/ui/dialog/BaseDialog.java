/*
 * Base for dialogs whose subclasses supply the content and its wiring. The final onCreate fixes
 * the order: build the root view, set it as content, size the window, look up child views, bind
 * listeners, then run setup. Subclasses can change initSize, but not this order.
 */
package com.iflytek.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Description:自定义DialogBase类
 * 
 */
public abstract class BaseDialog extends Dialog
{
	protected Context mContext;
	protected View mRootView;

	public BaseDialog(Context context, int themeResId)
	{
		super(context, themeResId);
		mContext = context;
	}

	/**
	 * First call
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mRootView = createRootView();
		setContentView(mRootView);
		initSize();
		// findViews has to run before bindViews and initControll, which both use the views it
		// looks up.
		findViews();
		bindViews();
		initControll();
	}

	/**
	 * Init ScreenSize
	 */
	protected void initSize()
	{
		// By default the window is stretched to the display's full width and height in pixels;
		// subclasses override this to set their own size.
		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);

		int width = metric.widthPixels;
		int height = metric.heightPixels;
		getWindow().setLayout(width, height);
	}

	/**
	 * BindViews
	 */
	protected abstract void bindViews();

	/**
	 * CreateRootView
	 * 
	 * @return
	 */
	protected abstract View createRootView();

	/**
	 * findControl
	 */
	protected abstract void findViews();

	/**
	 * Init Controll
	 */
	protected abstract void initControll();
}
