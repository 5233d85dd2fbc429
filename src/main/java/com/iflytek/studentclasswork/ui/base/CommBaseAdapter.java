package com.iflytek.studentclasswork.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单布局列表适配器: 直接使用传入的数据列表, 子类在updateItemView中刷新列表项
 */
public abstract class CommBaseAdapter<T> extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so its changes show after notifyDataSetChanged. A
     * null list acts as an empty adapter.
     */
    protected List<T> mData;
    protected Context mContext;
    protected int mLayoutId;

    public CommBaseAdapter(List<T> data, Context context, int layoutId) {
        mData = data;
        mContext = context;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With attachToRoot false, parent only supplies layout params. The list adds the view
            // itself.
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        }
        // Called for both new and recycled views, so it must reset every field it sets.
        updateItemView(convertView, position);
        return convertView;
    }

    protected View findView(View convertView, int id) {
        return convertView.findViewById(id);
    }

    protected abstract void updateItemView(View convertView, int position);
}
