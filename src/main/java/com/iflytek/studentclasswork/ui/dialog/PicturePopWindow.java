/*
 * Small popup offering three ways to pick a picture: camera, album and exhibition stand. Each
 * option click dismisses the popup first and then calls a CameraManager helper with the stored
 * context. showPopupWindow toggles: it shows the popup beside the anchor view or dismisses it if
 * it is already showing. A dismissal timestamp makes calls within 300 ms after any dismissal do
 * nothing.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.utils.CameraManager;

/**
 * 
 * 选择照片(拍照，图库，展台)
 * 
 */
public class PicturePopWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	/**
	 * Time of the last dismissal in milliseconds; 0 means it has never been dismissed.
	 */
	private long picTime = 0;
	private View conentView;
	private LinearLayout image_camera;
	private LinearLayout image_album;
	private LinearLayout image_exhibition;

	public PicturePopWindow(Activity context) {
		mContext = context;

		// 设置布局文件
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.picturewindow, null);
		setContentView(conentView);
		// 设置宽度
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, 50);
		// 设置外部可点击
		this.setOutsideTouchable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new PaintDrawable());
		this.update();
		// 设置弹出窗体显示时的动画
		setAnimationStyle(R.style.AnimationPreview);

		image_camera = (LinearLayout) conentView
				.findViewById(R.id.image_camera);
		image_album = (LinearLayout) conentView.findViewById(R.id.image_album);
		image_exhibition = (LinearLayout) conentView
				.findViewById(R.id.image_exhibition);

		image_camera.setOnClickListener(this);
		image_album.setOnClickListener(this);
		image_exhibition.setOnClickListener(this);

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Set for every dismissal, including one caused by an outside touch, so a tap on
				// the anchor that closed the popup does not reopen it at once.
				picTime = System.currentTimeMillis();
			}
		});
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent 弹出位置所依附的视图
	 */
	public void showPopupWindow(View parent) {
		// 刚关闭后300毫秒内不再响应
		if (picTime == 0 || (System.currentTimeMillis() - picTime) >= 300) {
			// Example: an anchor 100 px wide and 60 px high gives offsets (99, -60), placing the
			// popup just right of the anchor, top-aligned with it and as tall as it.
			setHeight(parent.getHeight());
			if (!this.isShowing()) {
				// 以下拉方式显示popupwindow
				this.showAsDropDown(parent, parent.getWidth() - 1,
						-parent.getHeight());
			} else {
				// Closing through here also stamps picTime, so a third call within 300 ms is
				// ignored.
				this.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_camera) {
			dismiss();
			launchCamera();
		} else if (v.getId() == R.id.image_album) {
			dismiss();
			launchPhotoSelector();
		} else if (v.getId() == R.id.image_exhibition) {
			dismiss();
			launchExhibition();
		}
	}

	private void launchPhotoSelector() {
		CameraManager.goAlbumForComment(mContext, 9, 1);
	}

	private void launchCamera() {
		CameraManager.goCameraForComment(mContext, 1, true);
	}

	private void launchExhibition() {
		CameraManager.goCameraForExhibition(mContext);
	}
}
