package com.iflytek.studentclasswork.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.adapter.ViewHolder;

/**
 * GeneralAdapter的列表项缓存, 控件查找与设置同ViewHolder
 */
public class GeneralViewHolder extends ViewHolder {

    private GeneralViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    /**
     * convertView为空时加载布局, 否则复用其中的GeneralViewHolder
     */
    public static GeneralViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId,
                                                  int position) {
        if (convertView == null) {
            return new GeneralViewHolder(context, parent, layoutId);
        }
        // Assumes the recycled view's tag is a GeneralViewHolder. Any other tag throws
        // ClassCastException.
        return (GeneralViewHolder) convertView.getTag();
    }
}
