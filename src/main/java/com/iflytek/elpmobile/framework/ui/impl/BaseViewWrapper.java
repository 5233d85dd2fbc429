/*
 * An abstract IViewWrapper that either binds to an IBaseViewGroup, found by id or passed in
 * directly, and forwards view calls to it, or keeps only a Context when no group is found. With no
 * group, the forwarding methods return null, an empty string or false, or do nothing. getContext
 * returns the group's Activity when bound and the stored Context otherwise, and getIntent and
 * startActivity go through it. As a click listener, the wrapper can be installed on child views by
 * id, which routes clicks to onClick for subclasses to override.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.framework.ui.interfaces.IViewWrapper;

/**
 * @ClassName: BaseViewWrapper
 * @Description: UI视图实现者
 */
public abstract class BaseViewWrapper implements IViewWrapper, View.OnClickListener {
    private Context mContext = null;
    private IBaseViewGroup mViewGroup = null;

    /**
     * 根据wrapper的ID，在上下文Context中查找IBaseViewGroup对象
     *
     * @param context	指定上下文Context
     * @param id		wrapper的ID
     */
    public BaseViewWrapper(Context context, int id){
        // A non-Activity Context cannot be searched, so it is simply kept. For an Activity, a
        // missing id gives null, which fails instanceof and also falls back to keeping the
        // Context.
        if (!(context instanceof Activity)) {
            this.mContext = context;
        } else {
            View v = ((Activity) context).findViewById(id);
            if (v instanceof IBaseViewGroup) {
                mViewGroup = (IBaseViewGroup) v;
            } else {
                this.mContext = context;
            }
        }
    }

    /**
     * 根据wrapper的ID，在上下文Context中查找IBaseViewGroup对象
     *
     * @param context 指定上下文IBaseViewGroup
     * @param id     wrapper的ID
     */
    public BaseViewWrapper(ViewGroup context, int id) {
        // The id is looked up first. The container itself is bound only when that lookup misses
        // and id is 0, so passing 0 with an IBaseViewGroup container binds to the container.
        View v = context.findViewById(id);
        if (v instanceof IBaseViewGroup) {
            mViewGroup = (IBaseViewGroup) v;
        } else {
            // 如果id=0,并且context是IBaseViewGroup
            if (id == 0 && context instanceof IBaseViewGroup) {
                mViewGroup = (IBaseViewGroup) context;
            } else {
                mContext = context.getContext();
            }
        }
    }

    /**
     * 通过上下文构造对象
     *
     * @param bv {@link IBaseViewGroup}
     */
    public BaseViewWrapper(IBaseViewGroup bv) {
        mViewGroup = bv;
    }

    /**
     * 返回wrapper关联的IBaseViewGroup对象
     *
     * @return
     */
    public IBaseViewGroup getViewGroup() {
        return mViewGroup;
    }

    public Intent getIntent() {
        Context context = getContext();
        // Only an Activity context carries an Intent; any other context gives null.
        if (context instanceof Activity)
            return ((Activity) context).getIntent();
        else
            return null;
    }

    /**
     * Inflates the layout into the group; an inflation result of null is not added. Create and
     * load hooks run only on success.
     */
    public View getView(ViewGroup.LayoutParams params) {
        View v = null;
        // Nothing is inflated unless the bound group is also an Android ViewGroup that the view
        // can be added to.
        if (mViewGroup != null && (mViewGroup instanceof ViewGroup)) {
            v = ActivityCenter.getView(mViewGroup.getActivity(), this.getLayoutId());

            if (v != null) {
                ((ViewGroup) mViewGroup).addView(v, params);
                // These are the wrapper's own hooks, called only after the view is in the group,
                // not the group's onCreateView or onLoadView.
                this.onCreateView();
                this.onLoadView();
            }
        }

        return v;
    }



    @Override
    public void onCreateView() {
    }

    public boolean isLoadView() {
        // Reports the bound group's loaded flag; an unbound wrapper always reads as not loaded.
        return (mViewGroup == null) ? false : mViewGroup.isLoadView();
    }

    public String getViewName() {
        return (mViewGroup == null) ? "" : mViewGroup.getViewName();
    }

    public String getInstanceName() {
        return (mViewGroup == null) ? "" : mViewGroup.getInstanceName();
    }

    public void AddChildView(View view) {
        if (mViewGroup != null) {
            mViewGroup.AddChildView(view);
        }
    }

    public void AttachView(int ctrl_id) {
        if (mViewGroup != null) {
            mViewGroup.AttachView(ctrl_id);
        }
    }

    public View getLastView() {
        return (mViewGroup == null) ? null : mViewGroup.getLastView();
    }

    /**
     * 获取上下文
     *
     * @return 如果该Wrapper是作为一个Sub-View的时候返回IBaseViewGroup所在的Activity
     */
    public Context getContext() {
        // When bound, mContext stays null, so the Activity comes from the group instead.
        return (mViewGroup != null) ? mViewGroup.getActivity() : mContext;
    }

    /**
     * 根据Id查找子View（必须是Sub-View时候才执行，否则返回null）
     *
     * @param id 与IBaseViewGroup.findView方法相同
     */
    public View findViewById(int id) {
        return (mViewGroup == null) ? null : mViewGroup.findView(id);
    }

    /**
     * 获取Resources 与IBaseViewGroup.getResourcesManager方法相同
     *
     * @return
     */
    public Resources getResources() {
        return (mViewGroup == null) ? null : mViewGroup.getResourcesManager();
    }


    public void setAnimation(Animation animation) {
        if (mViewGroup != null) {
            mViewGroup.setAnim(animation);
        }
    }

    /**
     * 显示Wrapper指定的Activity
     *
     * @param intent 要启动Activity的Intent
     */
    public void startActivity(Intent intent) {
        Context context = this.getContext();
        // Uses the group's Activity when bound, else the Context kept at construction.
        context.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * @param id View的ID
     * @Title: setOnClickListener
     * @Description: 设置View的ClickListener接口
     */
    public void setOnClickListener(int id) {
        if (mViewGroup != null) {
            View v = mViewGroup.findView(id);
            // Registers this wrapper as the listener, so clicks arrive at onClick; an unbound
            // wrapper or a missing id sets nothing.
            if (v != null)
                v.setOnClickListener(this);
        }
    }

    public void removeAllViews() {
        if (mViewGroup != null)
            mViewGroup.removeAllViews();
    }

    /**
     * Activity返回结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


}
