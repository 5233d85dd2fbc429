package com.mobile.customcamera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.elpmobile.framework.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;

/**
 * 多页拍照的缩略图列表：每项一张图和一个删除按钮。删除会去掉列表中的路径和磁盘上的文件，
 * 再通知 onDataChangeListener。
 */
public class ThumbnailListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> thumbnailList;
	//数据变化listener
	private onDataChangeListener mdatachangedlistner = null;

	public static interface onDataChangeListener {
		public void onDataChanged();
	}

	public ThumbnailListAdapter(Context context, List<String> tbList) {
		mInflater = LayoutInflater.from(context);
		thumbnailList = tbList;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void setDataChangeListner(onDataChangeListener listner) {
		mdatachangedlistner = listner;
	}

	@Override
	public int getCount() {
		return thumbnailList.size();
	}

	@Override
	public String getItem(int position) {
		return thumbnailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shoot_pic_list_item, parent, false);
			viewHolder.img_thumnail = (ImageView) convertView.findViewById(R.id.tli_img_thumnail);
			viewHolder.img_delete = (ImageView) convertView.findViewById(R.id.tli_img_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final String path = getItem(position);
		ImageLoader.getInstance().displayImage("file://" + path, viewHolder.img_thumnail,
				ImageLoadManager.getAlbumListOptions());
		viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thumbnailList.remove(path);
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
				if (mdatachangedlistner != null) {
					mdatachangedlistner.onDataChanged();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView img_thumnail; // 缩略图
		ImageView img_delete; // 删除
	}
}
