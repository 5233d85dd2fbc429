package com.iflytek.real.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.real.photoselector.model.AlbumModel;
import com.iflytek.real.photoselector.utils.DimenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册列表：封面、名称(照片数)，选中的相册高亮
 */
public class AlbumAdapter extends MBaseAdapter<AlbumModel> {

	public AlbumAdapter(Context context, ArrayList<AlbumModel> models) {
		super(context, models);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			int pad = DimenUtils.dip2px(context, 8);
			int size = DimenUtils.dip2px(context, 60);
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.HORIZONTAL);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(pad, pad, pad, pad);
			ImageView cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(cover, new LinearLayout.LayoutParams(size, size));
			TextView name = new TextView(context);
			name.setPadding(pad, 0, 0, 0);
			name.setTextSize(16);
			item.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		AlbumModel album = models.get(position);
		ImageLoader.getInstance().displayImage("file://" + album.getRecent(), (ImageView) item.getChildAt(0));
		TextView name = (TextView) item.getChildAt(1);
		name.setText(album.getName() + "(" + album.getCount() + ")");
		name.setTextColor(album.isCheck() ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x33, 0x33, 0x33));
		return item;
	}
}
