/*
 * Shows one photo in a styled dialog, loading it from a local file path or a URL through the
 * shared Universal Image Loader and then making it pinch-zoomable with PhotoView. showProgress
 * opens the dialog with the image hidden and a spinner showing, and a tap on the root view closes
 * it. When a load succeeds, updateImage hides the spinner, wraps the image in a PhotoViewAttacher
 * and removes the root click handler, so taps go to the attacher's tap listener instead. The
 * favorite button forwards clicks to an optional FavoriteListener, and setFavorite switches its
 * label. The view fields exist only after super.show() has run onCreate.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewDialog extends Dialog {

	private static final String TAG = "PhotoViewDialog";
	
	private ProgressBar loading;
	private PhotoViewAttacher mAttacher;
	private Button mBtnFavorite;
	
	private ImageView mImageView;
	private FavoriteListener mListener;
	
	private View mainView;
	private DisplayImageOptions mOptions;
	private ImageLoader mImgLoader;

	public PhotoViewDialog(Context _activity) {
		super(_activity, R.style.PhotoViewDialogStyle);
		// An empty URI or a failed load shows the loaded_failed drawable, and RGB_565 stores two
		// bytes per pixel instead of ARGB_8888's four, halving the memory a large photo takes.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.loaded_failed)
		.showImageOnFail(R.drawable.loaded_failed)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		mImgLoader = ImageLoader.getInstance();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photoview);
		
		mImageView = (ImageView)findViewById(R.id.image);
		loading = (ProgressBar)findViewById(R.id.loading);
		mBtnFavorite = (Button)findViewById(R.id.btn_favorite);
		mBtnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onFavorite();
			}
		});
		
		mainView =  findViewById(R.id.dialog_photoview);
	}
	
	/**
	 * super.show() runs onCreate the first time, so the view fields are set before the null checks
	 * here.
	 */
	public void showProgress() {
		super.show();
		if(mImageView != null && loading != null) {
			mImageView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
		// While the image is loading, any tap on the root view closes the dialog; a successful
		// load removes this handler again.
		if(mainView != null)
			mainView.setOnClickListener(loadBeforClickBackHandle);
	}
	
	public void dismissProgress() {
		if(mImageView != null && loading != null) {
			mImageView.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	}
	
	public void show(String path) {
		super.show();
		updateImage(path, false);
	}
	
	public void showByUrl(String url) {
		super.show();
		updateImage(url, true);
	}
	
	
	/**
	 * Resets the zoom and clears the drawable, but only after a successful load has created an
	 * attacher.
	 */
	@Override
	public void dismiss() {
		if(mAttacher != null) {
			mAttacher.setScale(1.0f);
			mImageView.setImageResource(0);
		}
		super.dismiss();
	}
	
	// Tap on a loaded image: zoom back out first, close only when not zoomed
	private PhotoViewAttacher.OnViewTapListener loadAfterClickBackHandle = new PhotoViewAttacher.OnViewTapListener() {
		@Override
		public void onViewTap(View view, float x, float y) {
			if(mAttacher.getScale() > 1.0f)
				mAttacher.setScale(1.0f, true);
			else
				dismiss();
		}
	};
	
	private View.OnClickListener loadBeforClickBackHandle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private void updateImage(String imgUri, boolean isUrl) {
		String uri;
		// On a null or empty URI the spinner is left showing and nothing is loaded.
		if(imgUri == null || imgUri.isEmpty()) {
			mImageView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			L.e(TAG, "下载原图,下载失败, uri 为空");
			return;
		}
		
		if(isUrl) {
			uri = imgUri;
		} else {
			uri = "file://" + imgUri;
		}

		// Cancels any earlier load bound to the same ImageView so it cannot overwrite this image
		// when it finishes.
		mImgLoader.cancelDisplayTask(mImageView);
		mImgLoader.displayImage(uri, mImageView, mOptions, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				dismissProgress();
				wrapZoomImage(mImageView);
				// Without this, a tap on the root view would close the dialog and skip the
				// zoom-out step of the attacher's tap listener.
				mainView.setOnClickListener(null);
				L.i(TAG, "加载原图成功, uri:" + imageUri);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				dismissProgress();
			}
		});
	}

	/**
	 * cleanup detaches the previous attacher before a new one wraps the same ImageView; the zoom
	 * range is 1x to 10x.
	 */
	private void wrapZoomImage(ImageView img) {
		if(mAttacher != null){
			mAttacher.cleanup();
			mAttacher.setOnViewTapListener(null);
			mAttacher = null;
		}
		mAttacher = new PhotoViewAttacher(img);
		mAttacher.setMaximumScale(10.0f);
		mAttacher.setMinimumScale(1.0f);
		mAttacher.setOnViewTapListener(loadAfterClickBackHandle);
	}
	
	public void setFavoriteListener(FavoriteListener listener) {
		mListener = listener;
	}
	
	public void setFavorite(boolean b) {
		if(mBtnFavorite != null)
			mBtnFavorite.setText(b ? "取消收藏" : "收  藏");
	}

	public interface FavoriteListener{
		void onFavorite();
	}

}
