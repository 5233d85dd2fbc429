package com.iflytek.studentclasswork.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器: 子类在convert中绑定数据, 通过GeneralViewHolder.setItemOnClickListener传入本适配器的控件,
 * 点击时以控件tag上的数据回调IOnItemClickListener
 */
public abstract class GeneralAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context mContext;
    protected int mLayoutId;
    /**
     * setItems copies into this list, so later changes to the caller's list don't show. getDatas
     * returns this live list, and edits to it need notifyDataSetChanged.
     */
    private List<T> mDatas = new ArrayList<T>();
    private IOnItemClickListener<T> mItemClickListener;

    public interface IOnItemClickListener<T> {
        void onItemClick(View view, T t);
    }

    public GeneralAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setItemClickListener(IOnItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void setItems(List<T> items) {
        mDatas.clear();
        if (items != null) {
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they are not stable across setItems or addItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralViewHolder vh = GeneralViewHolder.getViewHolder(mContext, convertView, parent, mLayoutId, position);
        convert(vh, getItem(position));
        return vh.getConvertView();
    }

    public abstract void convert(GeneralViewHolder vh, T item);

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Unchecked cast: a tag of another type throws ClassCastException only when the
            // listener uses it, and a missing tag is passed as null.
            mItemClickListener.onItemClick(v, (T) v.getTag());
        }
    }
}
