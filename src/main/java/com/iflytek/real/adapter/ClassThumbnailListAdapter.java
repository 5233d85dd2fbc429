/*
 * Shows a list of page thumbnails, one row per image file path, numbered from 1, with the row at
 * the current position highlighted. The constructor configures the shared ImageLoader singleton,
 * which every getView call then uses to load images. Callers choose the highlighted row with
 * setCurrentPosition and then redraw the list. Each time that row is bound, the registered
 * listener's onCurrentSelectViewUpdate receives its image view.
 */
package com.iflytek.real.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.realtimemirco.R;
import com.mobile.customcamera.view.ImageLoadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

public class ClassThumbnailListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	private List<String> thumbnailList;
	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;
	
	//当前课件类型为研讨课或者课堂
	private int mCurrenDocType = 0;
	private Context mContext;
	//数据变化listener
	onDataChangeListener mdatachangedlistner = null;
	//当前显示的缩略图
	private int mCurrentPosition = -1;
	
	/**
	 * Of these callbacks, this adapter calls only onCurrentSelectViewUpdate, from getView,
	 * whenever the highlighted row is bound.
	 */
	public static interface onDataChangeListener {
		public void onDataChanged();
		public void onThumbnailImageClick(final View view);
		public void onCurrentSelectViewUpdate(final View view);
	}
	
	/**
	 * The initial value -1 matches no position, so no row is highlighted until this is set. The
	 * change is not drawn until the list redraws, for example after notifyDataSetChanged.
	 */
	public void setCurrentPosition(int pos){
		mCurrentPosition = pos;
	}
	
	public void setCurrentType(int type){
		mCurrenDocType = type;
	}
	
	public void setDataChangeListner(onDataChangeListener listner){
		mdatachangedlistner = listner;
	}
	
	public ClassThumbnailListAdapter(Context context, List<String> tbList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		// 配置imageloader
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false)
				.cacheOnDisk(true).showImageOnFail(R.drawable.white_blank_image).build();
		// Disk-cached images are capped at 100 by 60 pixels. Because init acts on the ImageLoader
		// singleton, these options apply to every later displayImage call in the process.
		config = new ImageLoaderConfiguration.Builder(context)
				.discCacheExtraOptions(100, 60, null)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);

		// The caller's list is held by reference, so entries the caller adds or removes show up on
		// the next getCount and getView.
		thumbnailList = tbList;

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only freshly inflated rows look up their child views; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.mirco_pic_list_item, parent,
					false);
			viewHolder.layout_thumnail_item = (RelativeLayout) convertView.findViewById(R.id.layout_thumnail_item);
			viewHolder.thumnail_page_num = (TextView) convertView.findViewById(R.id.thumnail_page_num);
			viewHolder.thumnail_item_img = (ImageView) convertView.findViewById(R.id.thumnail_item_img);
			
			convertView.setTag(viewHolder);
			
			Log.e("ClassThumbnailListAdapter", "pos:" + String.valueOf(position));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//设置边框
		if(mCurrentPosition != position){
			viewHolder.thumnail_item_img.setBackgroundColor(mContext.getResources().getColor(R.color.thumbnail_back_color));
			viewHolder.thumnail_page_num.setBackgroundColor(mContext.getResources().getColor(R.color.thumbnail_text_gray_col));	
		}else{
			// The highlighted row gets the board colour on both the image and the page label. The
			// listener is then told which image view is now selected, and this happens again on
			// every rebind of that row.
			viewHolder.thumnail_item_img.setBackgroundColor(mContext.getResources().getColor(R.color.thumbnail_board_color));
			viewHolder.thumnail_page_num.setBackgroundColor(mContext.getResources().getColor(R.color.thumbnail_board_color));
			
			if(mdatachangedlistner != null)
				mdatachangedlistner.onCurrentSelectViewUpdate(viewHolder.thumnail_item_img);
		}
		
		// 子页号默认从0开始，因此传到imageloader加载器之前+1
		int pageNum = position;
		
		// Each item is a local file path. If the file is missing, the blank drawable is shown, but
		// the page number is still set, so position 0 always reads as page 1.
		File file = new File(getItem(position));
		String strPageNum = String.valueOf(pageNum + 1);
		if (file.exists()) {
			viewHolder.thumnail_page_num.setText(strPageNum);
			// The image view carries its page-label view as its tag, so code that holds only the
			// image view can reach the label.
			viewHolder.thumnail_item_img.setTag(viewHolder.thumnail_page_num);
			
			String url1 = getItem(position);
			url1 = "file:///" + url1;
			ImageLoader.getInstance().displayImage(
					url1.toString(), viewHolder.thumnail_item_img,
					ImageLoadManager.getAlbumListOptions());
		} else {
			viewHolder.thumnail_page_num.setText(strPageNum);
			viewHolder.thumnail_item_img.setTag(viewHolder.thumnail_page_num);
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.blank_image, viewHolder.thumnail_item_img,
					ImageLoadManager.getAlbumListOptions());
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RelativeLayout layout_thumnail_item;
		ImageView thumnail_item_img; // 缩略图
		TextView thumnail_page_num; // 缩略图页号
	}
}
