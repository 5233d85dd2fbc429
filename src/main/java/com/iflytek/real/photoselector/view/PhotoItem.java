package com.iflytek.real.photoselector.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iflytek.real.photoselector.model.PhotoModel;
import com.iflytek.real.photoselector.utils.DimenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 照片网格中的一项：缩略图，右上角为选择框
 */
public class PhotoItem extends FrameLayout implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * 选择框状态变化回调，返回false时撤销本次勾选
	 */
	public interface onPhotoItemCheckedListener {
		public boolean onCheckedChanged(PhotoModel photoModel, boolean isChecked);
	}

	/**
	 * 点击照片回调
	 */
	public interface onItemClickListener {
		public void onItemClick(int position);
	}

	private ImageView ivPhoto;
	private CheckBox cbPhoto;
	private onPhotoItemCheckedListener listener;
	private onItemClickListener l;
	private PhotoModel photo;
	private int position;
	private boolean isCheckAll;

	public PhotoItem(Context context, onPhotoItemCheckedListener listener) {
		super(context);
		this.listener = listener;
		int size = DimenUtils.dip2px(context, 100);
		ivPhoto = new ImageView(context);
		ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(ivPhoto, new LayoutParams(size, size));
		cbPhoto = new CheckBox(context);
		addView(cbPhoto, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		cbPhoto.setOnCheckedChangeListener(this);
		ivPhoto.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 代码设置选中状态时不回调
		if (isCheckAll || photo == null) {
			return;
		}
		if (!listener.onCheckedChanged(photo, isChecked)) {
			isCheckAll = true;
			cbPhoto.setChecked(!isChecked);
			isCheckAll = false;
		}
	}

	/**
	 * 显示照片
	 */
	public void setImageDrawable(PhotoModel photo) {
		this.photo = photo;
		ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), ivPhoto);
	}

	public void setCheckBoxCheckedState(boolean checked) {
		isCheckAll = true;
		cbPhoto.setChecked(checked);
		isCheckAll = false;
	}

	public void setOnClickListener(onItemClickListener l, int position) {
		this.l = l;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (l != null) {
			l.onItemClick(position);
		}
	}
}
