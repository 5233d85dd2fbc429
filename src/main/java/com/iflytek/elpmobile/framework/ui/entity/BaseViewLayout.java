/*
 * Wraps one parent ViewGroup: AttachView inflates a layout into it through ActivityCenter.addView
 * and remembers the newly added child as the last view, while the other methods delegate to the
 * parent.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.framework.ui.interfaces.IViewLayout;

public class BaseViewLayout implements IViewLayout {
    private ViewGroup mParantView = null;
    private View mLastView = null;

    public BaseViewLayout(ViewGroup v) {
        mParantView = v;
    }

    @Override
    public void AttachView(int ctrl_id) {
        // Null when inflation fails or adds no child.
        mLastView = ActivityCenter.addView(mParantView, ctrl_id);
    }

    @Override
    public View getLastView() {
        return mLastView;
    }

    @Override
    public void AddChildView(View view) {
        // Views added directly are not tracked, so the last view is cleared rather than left
        // pointing at an older inflated child.
        mLastView = null;
        getParantView().addView(view);
    }

    @Override
    public View setOnClickListener(int id, View.OnClickListener l) {
        return ActivityCenter.setOnClickListener(getParantView(), id, l);
    }

    @Override
    public ViewGroup getParantView() {
        return mParantView;
    }

    @Override
    public void removeAllViews() {
        getParantView().removeAllViews();
    }

    @Override
    public View findViewById(int id) {
        return getParantView().findViewById(id);
    }
}
