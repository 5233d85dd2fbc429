/*
 * Feeds a photo-picker grid. Position 0 is always an add-item cell, and each later position shows
 * a PhotoModel image with its check state and click callback. Padding depends on the grid row: the
 * first row gets 17dp of top padding, the last row 17dp of bottom padding, and middle rows none.
 */
package com.iflytek.real.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.iflytek.real.photoselector.model.PhotoModel;
import com.iflytek.real.photoselector.utils.DimenUtils;
import com.iflytek.real.photoselector.view.PhotoItem;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;

public class PhotoSelectorAdapter extends MBaseAdapter<PhotoModel> {

	private Context mContext;
	private View.OnClickListener cameraListener;
	private PhotoItem.onPhotoItemCheckedListener listener = null;
	private PhotoItem.onItemClickListener mCallback = null;

	/**
	 * @Description: Constructor
	 * @param context
	 * @param lists
	 */
	private PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> lists) {
		super(context, lists);

		this.mContext = context;
	}

	/**
	 * @Description: Constructor
	 * @param context
	 * @param lists
	 * @param width
	 * @param photoCheckedListener
	 * @param callback
	 * @param cameraListener
	 */
	public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> lists,
			int width,
			PhotoItem.onPhotoItemCheckedListener photoCheckedListener,
			PhotoItem.onItemClickListener callback,
			View.OnClickListener cameraListener) {
		this(context, lists);
		this.mContext = context;
		this.listener = photoCheckedListener;
		this.mCallback = callback;
		this.cameraListener = cameraListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position-0 cell is inflated anew on every call and never recycled, and models.get(0)
		// is never displayed.
		if (position == 0) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.photolib_add_item, null, false);
		} else {
			PhotoItem item = null;
			// A recycled view is reused only if it is a PhotoItem, because a view from the
			// position-0 cell has a different layout.
			if (convertView != null && convertView instanceof PhotoItem) {
				item = (PhotoItem) convertView;
			} else {
				item = new PhotoItem(mContext, listener);
				convertView = item;
			}
			item.setImageDrawable(models.get(position));
			item.setCheckBoxCheckedState(models.get(position).isChecked());

			item.setOnClickListener(mCallback, position);
		}

		// Seven columns is the fallback when the parent is not a GridView.
		int numColumns = 7;
		if (parent != null && parent instanceof GridView) {
			numColumns = ((GridView) parent).getNumColumns();
		}

		// Example with 7 columns and 20 items: ceil(20/7)=3 rows, so the last row starts at
		// (3-1)*7=14. Positions 0-6 get top padding, 14-19 bottom padding, and 7-13 none. With a
		// single row, the top branch wins and no bottom padding is set.
		if (position / numColumns == 0) { // top
			convertView.setPadding(0, DimenUtils.dip2px(mContext, 17), 0, 0);
		} else if (position >= (Math.ceil(getCount() / (double) numColumns) - 1)
				* numColumns) { // BOTTOM
			convertView.setPadding(0, 0, 0, DimenUtils.dip2px(mContext, 17));

		} else { // MIDDLE
			convertView.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}
}
