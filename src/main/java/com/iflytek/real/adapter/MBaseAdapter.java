package com.iflytek.real.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有数据列表的基础适配器
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> models;

	public MBaseAdapter(Context context, ArrayList<T> models) {
		this.context = context;
		this.models = models == null ? new ArrayList<T>() : models;
	}

	/**
	 * 替换数据并刷新
	 */
	public void update(List<T> models) {
		if (models == null) {
			return;
		}
		this.models.clear();
		this.models.addAll(models);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
