/*
 * A RelativeLayout that runs the IBaseViewGroup lifecycle of create, load, close and release.
 * Layout attaching and child lookup go to a BaseViewLayout, and every step is forwarded to an
 * optional IViewWrapper. Load and close notify the IMobileApkEvent from AppModule and set or clear
 * mIsLoadView, which BaseShell checks before loading or closing. Unlike the linear variant, the
 * constructors do not run onCreateView, so the owner calls it after setViewWrapper, as BaseShell's
 * createViewGroups does. The menu, back and activity-result methods are empty defaults that return
 * false where a value is needed.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.entity.BaseViewLayout;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;
import com.iflytek.elpmobile.framework.ui.interfaces.IViewWrapper;

public class BaseRelativeView extends RelativeLayout implements IBaseViewGroup
{
    private boolean mIsLoadView = false;
    private int mActorIndex = 0;

    private BaseViewLayout mViewLayout = null;

    private IViewWrapper mViewWrapper = null;

    protected BaseRelativeView(Context context)
    {
        super(context);
        mViewLayout = new BaseViewLayout(this);
    }

    public BaseRelativeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewLayout = new BaseViewLayout(this);
    }

    public void setViewWrapper(IViewWrapper w)
    {
        mViewWrapper = w;
    }

    public boolean isLoadView()
    {
        return mIsLoadView;
    }

    public Resources getResources()
    {
        return getContext().getResources();
    }

    /**
     * 赋值viewIndex属性，如果已经赋值就会跳过赋值的
     * 
     * @param index
     */
    public void setViewIndex(int index)
    {
        // Keeps the first non-zero index only: setViewIndex(4) then setViewIndex(7) leaves 4.
        if (this.mActorIndex == 0)
            this.mActorIndex = index;
    }

    public int getViewIndex()
    {
        return this.mActorIndex;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    public void onFinishInflate()
    {
        // Runs onLoadView again only for a view already marked loaded; a new view is loaded later
        // by BaseShell's loadViewGroups.
        if (isLoadView())
        {
            this.onLoadView();
        }
    }

    @Override
    public String getInstanceName()
    {
        // Builds the key BaseShell uses in its map and in GetViewGroup, e.g. pkg.MyView.1 for the
        // first registered view.
        return getClass().getName() + "." + this.getViewIndex();
    }

    public View getLastView()
    {
        return mViewLayout.getLastView();
    }

    /**
     * 关联childView
     * 
     * @param view
     */
    public void AddChildView(View view)
    {
        mViewLayout.AddChildView(view);
    }

    @Override
    public void AttachView(int ctrl_id)
    {
        mViewLayout.AttachView(ctrl_id);
    }

    @Override
    public String getViewName()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onCreateView()
    {
        if (mViewWrapper != null)
        {
            int id = mViewWrapper.getLayoutId();
            // The wrapper's layout id is attached before the wrapper's onCreateView runs; with no
            // wrapper nothing is attached.
            this.AttachView(id);
            mViewWrapper.onCreateView();
        }
    }

    @Override
    public void onLoadView()
    {
        IMobileApkEvent evt = AppModule.instace().getMobileApkEvent();
        // mIsLoadView turns true after the start event and before the wrapper's hook.
        evt.onActorStart(this); // 设置视图显示
        mIsLoadView = true;

        if (mViewWrapper != null)
            mViewWrapper.onLoadView();
    }

    @Override
    public void onCloseView()
    {
        IMobileApkEvent evt = AppModule.instace().getMobileApkEvent();
        evt.onActorEnd(this); // 设置视图隐藏
        if (mViewWrapper != null)
            mViewWrapper.onCloseView();
        // mIsLoadView turns false only after the end event and the wrapper's onCloseView.
        mIsLoadView = false;
    }

    @Override
    public void onReleaseView()
    {
        // Only the wrapper is released; the child views stay in this layout.
        if (mViewWrapper != null)
            mViewWrapper.onReleaseView();
    }

    /**
     * 根据视图中的ID-Key，隐藏子视图
     */
    public void hideChildView(int ctrl_id)
    {
        View view = mViewLayout.findViewById(ctrl_id);
        if (view != null)
            view.setVisibility(GONE);
    }

    /**
     * 根据视图中的ID-Key，显示子视图
     */
    public void showChildView(int ctrl_id)
    {
        View view = mViewLayout.findViewById(ctrl_id);
        if (view != null)
            view.setVisibility(VISIBLE);
    }

    @Override
    public Activity getActivity()
    {
        // Casts the construction Context, so a non-Activity Context throws ClassCastException.
        return (Activity) super.getContext();
    }

    @Override
    public View findView(int id)
    {
        return super.findViewById(id);
    }

    @Override
    public Resources getResourcesManager()
    {
        return super.getResources();
    }

    @Override
    public void setAnim(Animation animation)
    {
        super.setAnimation(animation);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e)
    {
        return super.dispatchTouchEvent(e);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	return false;
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
    
    public void onBackPressed(){
    }
    

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
