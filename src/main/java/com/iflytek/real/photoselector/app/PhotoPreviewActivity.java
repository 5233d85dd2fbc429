package com.iflytek.real.photoselector.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.real.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 照片预览：左右滑动查看，可勾选或取消当前照片；确定返回RESULT_OK，返回键返回RESULT_CANCELED，
 * 二者都带回选中列表selected_photos
 */
public class PhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener,
		CompoundButton.OnCheckedChangeListener {

	private ArrayList<PhotoModel> photos;
	private ArrayList<PhotoModel> selected;
	private int current;
	private TextView tvPercent;
	private CheckBox cbSelect;
	private boolean isUpdating;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		selected = (ArrayList<PhotoModel>) intent.getSerializableExtra("selected_photos");
		photos = (ArrayList<PhotoModel>) intent.getSerializableExtra("photos");
		if (selected == null) {
			selected = new ArrayList<PhotoModel>();
		}
		if (photos == null) {
			photos = new ArrayList<PhotoModel>();
		}
		current = intent.getIntExtra("position", 0);

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);

		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PreviewAdapter());
		pager.setOnPageChangeListener(this);
		root.addView(pager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		LinearLayout top = new LinearLayout(this);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setBackgroundColor(0x99000000);
		TextView tvBack = new TextView(this);
		tvBack.setText("返回");
		tvBack.setTextColor(Color.WHITE);
		tvBack.setPadding(24, 24, 24, 24);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		top.addView(tvBack);
		tvPercent = new TextView(this);
		tvPercent.setTextColor(Color.WHITE);
		top.addView(tvPercent, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		cbSelect = new CheckBox(this);
		cbSelect.setText("选择");
		cbSelect.setTextColor(Color.WHITE);
		cbSelect.setOnCheckedChangeListener(this);
		top.addView(cbSelect);
		Button btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(RESULT_OK);
			}
		});
		top.addView(btnOk);
		root.addView(top, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		pager.setCurrentItem(current);
		updatePage();
	}

	private void updatePage() {
		tvPercent.setText((current + 1) + "/" + photos.size());
		isUpdating = true;
		cbSelect.setChecked(current < photos.size() && selected.contains(photos.get(current)));
		isUpdating = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isUpdating || current >= photos.size()) {
			return;
		}
		PhotoModel photo = photos.get(current);
		if (isChecked) {
			if (!selected.contains(photo)) {
				selected.add(photo);
			}
		} else {
			selected.remove(photo);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED);
	}

	private void finishWithResult(int resultCode) {
		Intent data = new Intent();
		data.putExtra("selected_photos", selected);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		updatePage();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView view = new PhotoView(PhotoPreviewActivity.this);
			String path = photos.get(position).getOriginalPath();
			if (path != null) {
				ImageLoader.getInstance().displayImage("file://" + path, view);
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
