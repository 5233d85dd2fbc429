package com.iflytek.elpmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的单布局适配器: 子类只需在convert中把数据绑定到ViewHolder上。
 * 通过ViewHolder.setItemOnClickListener传入本适配器的控件, 点击时回调IOnItemClickListener。
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements View.OnClickListener {

    protected Context mContext;
    protected int mLayoutId;
    /**
     * The adapter owns this list. setItems copies into it and never keeps the caller's list.
     */
    protected List<T> mDatas = new ArrayList<T>();
    private IOnItemClickListener mItemClickListener;

    public interface IOnItemClickListener {
        void onItemClick(View view, Object t);
    }

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public void setItemClickListener(IOnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 替换全部数据
     */
    public void setItems(List<T> items) {
        mDatas.clear();
        if (items != null) {
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 替换全部数据(与setItems相同)
     */
    public void addItems(List<T> items) {
        // Replaces rather than appends: existing items are dropped.
        setItems(items);
    }

    public void addItem(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // position must be in range, or the list throws IndexOutOfBoundsException.
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        // Returns the live list; changes made through it appear only after notifyDataSetChanged.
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
        // Ids are positions, so they shift after removeItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = ViewHolder.getViewHolder(mContext, convertView, parent, mLayoutId, position);
        convert(vh, getItem(position));
        return vh.getConvertView();
    }

    public abstract void convert(ViewHolder vh, T item);

    /**
     * 控件上的数据由ViewHolder.setItemOnClickListener以tag保存
     */
    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // Only views wired through ViewHolder.setItemOnClickListener carry the item as their
            // tag.
            mItemClickListener.onItemClick(v, v.getTag());
        }
    }
}
