/*
 * Shows a list of local image paths or image URLs full screen in a swipeable pager, with
 * previous/next buttons, zoom, rotation and an optional delete button. The paths, the start index
 * and the display flags come from intent extras. mCurrIndex is shared by the activity and its
 * adapter: page changes, button clicks and deletion update it, and the adapter reads it to find
 * the visible PhotoView for rotation. Leaving by the back key or by a tap on an unzoomed image
 * sets a result that holds the possibly shortened path list and the URIs that finished loading.
 * The result is set before the activity finishes.
 */
package com.iflytek.studentclasswork.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.events.DeleteEvent;
import com.iflytek.studentclasswork.events.DestroyActivityEvent;
import com.iflytek.studentclasswork.ui.base.ClassworkActivity;
import com.iflytek.studentclasswork.ui.view.widget.NumberProgressBar;
import com.iflytek.studentclasswork.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器
 */
public class PictureGalleryActivity extends ClassworkActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Extra keys; IMAGE_PATH_LIST_KEY is read as input in onCreate and written back into the
	 * result in finishAndBack.
	 */
	public static final String IMAGE_PATH_LIST_KEY = "img_path_list_key";
	public static final String CURRENT_POSTION_KEY = "current_postion_key";

	/**
	 * Read in initUI, where the delete button defaults to visible and URL loading defaults to off.
	 */
	public static final String IS_VISIBLE_DELETE_BUTTON = "isVisibleDeleteButton";
	public static final String BY_URL_LOAD = "byUrlLoad";
	public static final String QUESTION_CMD_INFO = "question_cmd_info";
	/**
	 * Result-only key for mLoadCompleteImgList.
	 */
	public static final String IMAGE_LOAD_COMPLETE_LIST = "load_image_complete";

	/**
	 * Changed in place by deleteCurrentPhoto, and cast to ArrayList when it is put back into the
	 * result.
	 */
	private List<String> mImgPathList;
	private ArrayList<String> mLoadCompleteImgList;

	/**
	 * Index of the visible page. The adapter's finishUpdate looks up the page's PhotoView by an id
	 * equal to this value.
	 */
	private int mCurrIndex = 0;

	private Dialog mPopMenuDialog;
	private ViewPager mPager;
	private MyPageAdapter mAdapter;

	private ViewGroup mRootView;

	private Button mBtnNext;
	private Button mBtnPre;

	private View btnDelte;

	private boolean bByUrlShowImg = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the gallery is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mRootView = (ViewGroup) View.inflate(this,
				R.layout.activity_photo_gallery, null);
		this.setContentView(mRootView);
		// Needed for onEventMainThread(DestroyActivityEvent); onDestroy unregisters.
		EventBus.getDefault().register(this);

		// size() is called on this list right away, so the extra must be present.
		mImgPathList = getStringArrayListExtra(IMAGE_PATH_LIST_KEY);
		mCurrIndex = getIntExtra(CURRENT_POSTION_KEY, 0);
		mLoadCompleteImgList = new ArrayList<String>(mImgPathList.size());

		initUI();
	}

	/**
	 * 初始化 UI
	 */
	private void initUI() {
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnPre = (Button) findViewById(R.id.btn_pre);
		// With a single image both buttons are hidden and their listeners are never registered.
		if (mImgPathList.size() == 1) {
			mBtnNext.setVisibility(View.GONE);
			mBtnPre.setVisibility(View.GONE);
		} else {
			mBtnNext.setOnClickListener(this);
			mBtnPre.setOnClickListener(this);
			setTurnPageButtonState();
		}

		btnDelte = findViewById(R.id.btn_delete);
		btnDelte.setOnClickListener(this);
		findViewById(R.id.btn_rotate).setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current one attached.
		mPager.setOffscreenPageLimit(1);
		mAdapter = new MyPageAdapter();
		mPager.setAdapter(mAdapter);
		// Set after setAdapter so that the start index maps to an existing page.
		mPager.setCurrentItem(mCurrIndex);

		// Defaults apply first; the intent extras can then hide the delete button (INVISIBLE keeps
		// its layout space) and switch on URL loading.
		bByUrlShowImg = false;
		btnDelte.setVisibility(View.VISIBLE);
		if (getIntent() != null) {
			boolean bDeleteButtonnVisable = getBooleanExtra(
					IS_VISIBLE_DELETE_BUTTON, true);
			bByUrlShowImg = getBooleanExtra(BY_URL_LOAD, false);
			btnDelte.setVisibility(bDeleteButtonnVisable ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the index in step with swipes, so that delete, rotate and the button state act on
		// the visible page.
		mCurrIndex = position;
		setTurnPageButtonState();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_pre:
			prePage();
			break;
		case R.id.btn_next:
			nextPage();
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
		case R.id.btn_rotate:
			// Each click turns the current PhotoView a further 90 degrees counter-clockwise,
			// through the currView cached in finishUpdate.
			mAdapter.rotateView(-90);
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the current path list and the loaded-URI list into the result, clears the loader's
	 * memory cache, and calls finish 100 ms later through a main-thread Handler.
	 */
	public void finishAndBack() {
		Intent data = new Intent();
		data.putStringArrayListExtra(IMAGE_PATH_LIST_KEY,
				(ArrayList<String>) mImgPathList);
		data.putStringArrayListExtra(IMAGE_LOAD_COMPLETE_LIST,
				mLoadCompleteImgList);
		setResult(RESULT_OK, data);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.clearMemoryCache();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 100);

	}

	private void nextPage() {
		// Does nothing on the last page. setCurrentItem fires onPageSelected, which refreshes the
		// button state.
		if ((mCurrIndex + 1) < mImgPathList.size()) {
			mCurrIndex++;
			mPager.setCurrentItem(mCurrIndex);
		}
	}

	private void prePage() {
		if ((mCurrIndex - 1) >= 0) {
			mCurrIndex--;
			mPager.setCurrentItem(mCurrIndex);
		}
	}

	/**
	 * The confirm dialog is built on first use and reused after that.
	 */
	private void showDeleteDialog() {
		if (mPopMenuDialog == null) {
			createDeleteDialog();
		}
		mPopMenuDialog.show();
	}

	/**
	 * 创建图片删除选择框
	 */
	private void createDeleteDialog() {
		mPopMenuDialog = new AlertDialog.Builder(this)
				.setMessage("确认删除吗?")
				.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Any exception from deletion is only logged; the dialog closes
								// normally.
								try {
									deleteCurrentPhoto();
								} catch (Exception e) {
									L
											.e("debug",
													"PhotoGalleryActor 异常: "
															+ (e == null ? ""
																	: e.getMessage()));
								}
							}
						}).setNegativeButton("取消", null).create();
	}

	/**
	 * 删除当前图片
	 */
	private void deleteCurrentPhoto() {
		if (mCurrIndex >= 0 && mCurrIndex < mImgPathList.size()) {
			int deleteIndex = mCurrIndex;
			// Posted before removal so that subscribers get the index the image had in the list
			// they share.
			EventBus.getDefault().post(new DeleteEvent(deleteIndex));
			mImgPathList.remove(deleteIndex);
			// getItemPosition returns POSITION_NONE, so this rebuilds every page from the
			// shortened list.
			mAdapter.notifyDataSetChanged();

			if (mImgPathList.size() == 0) {
				ToastUtil.showLong(this, "相片为空");
				finishAndBack();
			} else {
				// The view moves to the previous image. Deleting index 3 of 5 leaves 4 and selects
				// index 2; deleting index 0 stays at 0, which now shows the former index 1.
				mCurrIndex = deleteIndex > 0 ? deleteIndex - 1 : 0;
				mPager.setCurrentItem(mCurrIndex);
				setTurnPageButtonState();
			}
			L.i("debug", "deldete -> currIndex : " + mCurrIndex + ", item size : "
					+ mImgPathList.size());
		} else {
			L.e("debug", "delete photo index out of range exception");
		}
	}

	/**
	 * 设置图片翻页按钮状态
	 */
	private void setTurnPageButtonState() {
		// A single image hides both buttons. A middle page shows both, the last page shows only
		// previous, and the first page shows only next.
		if (mImgPathList != null) {
			if (mImgPathList.size() == 1) {
				mBtnNext.setVisibility(View.GONE);
				mBtnPre.setVisibility(View.GONE);
			} else if (mCurrIndex > 0 && mCurrIndex < mImgPathList.size() - 1) {
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnPre.setVisibility(View.VISIBLE);
			} else if (mCurrIndex == mImgPathList.size() - 1) {
				mBtnNext.setVisibility(View.GONE);
				mBtnPre.setVisibility(View.VISIBLE);
			} else if (mCurrIndex == 0) {
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnPre.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back returns the result through finishAndBack instead of the default finish.
		case KeyEvent.KEYCODE_BACK:
			finishAndBack();
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent; the pager and buttons are not rebuilt from it.
		setIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches all views and the adapter's container, then drops the references.
		mRootView.removeAllViews();
		mPager.removeAllViews();
		mAdapter.destroy();
		mAdapter = null;

		mPager = null;
		mRootView = null;
		mBtnNext = null;
		mBtnPre = null;
		mImgPathList = null;
		btnDelte = null;

		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		L.i("debug", "key " + event.getKeyCode());
		// Home and Menu key events are consumed here; all other keys pass to the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME)
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return true;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Finishes only when the event matches this class and the activity is not already finishing.
	 */
	public void onEventMainThread(DestroyActivityEvent e) {
		if (!isFinishing()) {
			if (e.isSame(this.getClass())) {
				this.finish();
			}
		}
	}

	/**
	 * Pager 适配器
	 */
	public class MyPageAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		/**
		 * Holds only the layout inflated most recently.
		 */
		private View imageLayout;
		/**
		 * PhotoView of the current page, refreshed in finishUpdate; rotateView acts on it.
		 */
		private PhotoView currView;
		/**
		 * Container recorded in instantiateItem so that destroy can empty it.
		 */
		private ViewGroup mContainer;
		private DisplayImageOptions mOptions;

		MyPageAdapter() {
			inflater = LayoutInflater.from(PictureGalleryActivity.this);
			// A failed or empty URI shows the failure drawable. RGB_565 uses 2 bytes per pixel.
			// Files are cached on disk and fade in over 600 ms.
			mOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.loaded_failed)
					.showImageOnFail(R.drawable.loaded_failed)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(600))
					.build();
		}

		@Override
		public int getCount() {
			return mImgPathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the inflated layout itself.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			mContainer = view;
			imageLayout = inflater.inflate(
					R.layout.activity_photo_gallery_list_item, view, false);
			final PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final NumberProgressBar spinner = (NumberProgressBar) imageLayout
					.findViewById(R.id.loading);
			final View refresh = imageLayout.findViewById(R.id.btn_refresh);

			String uri;

			if (bByUrlShowImg) {
				uri = mImgPathList.get(position);
			} else {
				uri = "file://" + mImgPathList.get(position);
			}

			imageView.setTag("");
			ImageLoader.getInstance().displayImage(uri, imageView, mOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Every loader callback checks isFinishing before it touches the
							// page's views.
							if (isFinishing())
								Log.e("picture_gallery", "activity destroy");
							else {
								spinner.setProgress(0);
								spinner.setMax(100);
								spinner.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							if (isFinishing())
								Log.e("picture_gallery",
										"onLoadingComplete activity destroy");
							else {
								spinner.setVisibility(View.GONE);
								// The refresh button appears only in URL mode. Clicking it clears
								// the image and rebuilds all pages, which starts a new load.
								if (bByUrlShowImg) {
									refresh.setVisibility(View.VISIBLE);
									refresh.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											refresh.setOnClickListener(null);
											refresh.setVisibility(View.GONE);
											imageView.setImageResource(0);
											mAdapter.notifyDataSetChanged();
										}
									});
								}
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							boolean b;
							// Skips recording when the activity is finishing or the list is gone.
							if (isFinishing() || mLoadCompleteImgList == null) {
								b = true;
							} else {
								b = false;
							}

							if (b) {
								Log.e("picture_gallery",
										"onLoadingComplete activity destroy");
							} else {
								spinner.setMax(100);
								spinner.setVisibility(View.GONE);
								if (!mLoadCompleteImgList.contains(imageUri)) {
									mLoadCompleteImgList.add(imageUri);
								}
							}
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
							if (isFinishing()) {
								Log.e("picture_gallery",
										"onProgressUpdate activity destroy");
							} else {
								// Percent of bytes loaded, for example 512000 of 2048000 gives 25.
								spinner.setProgress(current * 100 / total);
							}
						}
					});
			// The view id is set to the position so that destroyItem and finishUpdate can find
			// this PhotoView with findViewById.
			imageView.setId(position);
			// Inserted at index 0 of the pager.
			view.addView(imageLayout, 0);

			// Zoom ranges from 1x to 10x.
			imageView.setMaximumScale(10.0f);
			imageView.setMinimumScale(1.0f);
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					// A tap while zoomed animates back to 1x; a tap at 1x leaves the gallery with
					// the result.
					if (imageView.getScale() > 1.0f) {
						imageView.setScale(1.0f, true);
					} else {
						finishAndBack();
					}
				}
			});
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// Finds the PhotoView by its position id and cancels its pending load before the page
			// is removed.
			ImageView img = (ImageView) view.findViewById(position);
			ImageLoader.getInstance().cancelDisplayTask(img);
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Runs after each pager update and caches the PhotoView whose id equals mCurrIndex, or
			// null if none is attached.
			currView = (PhotoView) container.findViewById(mCurrIndex);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed, so notifyDataSetChanged recreates every page.
			return POSITION_NONE;
		}

		public void rotateView(int rotate) {
			if (currView != null) {
				currView.setRotationBy(rotate);
			}
		}

		public View getCurrView() {
			return currView;
		}

		/**
		 * Empties the recorded container only if a current view was found.
		 */
		public void destroy() {
			if (currView != null && mContainer != null)
				mContainer.removeAllViews();
			currView = null;
			mContainer = null;
		}
	}
}
