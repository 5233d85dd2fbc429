package com.iflytek.real.photoselector.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.real.photoselector.model.PhotoModel;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;

/**
 * 选择本地照片导入为素材的界面，内容为PhotoSelectorView
 */
public class PhotoSelectorActivity extends Activity implements PhotoSelectorView.IPicLibViewListeners {

	private PhotoSelectorView mPhotoSelectorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotoSelectorView = new PhotoSelectorView(this);
		mPhotoSelectorView.setIPicLibViewListeners(this);
		setContentView(mPhotoSelectorView);
	}

	@Override
	public void setButtonNum(int selectNum) {
		TextView tvOk = (TextView) mPhotoSelectorView.findViewById(R.id.tv_right_lh);
		tvOk.setText(String.format(getString(R.string.formater_confirm_btn_text), selectNum));
	}

	@Override
	public void setResultImportedGrid(int result, Intent intent) {
		setResult(result, intent);
		finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoSelectorView.REQCODE_PREVIEW && data != null) {
			// 预览确定则导入选中的照片，返回则同步预览中修改的选择
			ArrayList<PhotoModel> selected = (ArrayList<PhotoModel>) data.getSerializableExtra("selected_photos");
			if (resultCode == RESULT_OK) {
				mPhotoSelectorView.okMultiImageAsPdf(selected);
			} else {
				mPhotoSelectorView.updateImageGridView(selected);
			}
		} else if (requestCode == 2005 && resultCode == RESULT_OK) {
			// 拍照完成后重新加载当前相册
			sendBroadcast(new Intent(PhotoSelectorView.ACTION_REFRESH_ALBUM));
		}
	}
}
