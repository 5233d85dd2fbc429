/*
 * Wraps a RecorderView: it looks up the toolbar buttons in that view's layout, sends their clicks
 * to the view's actions, and shows recording state through which buttons are visible. It also
 * inserts images. A dialog offers camera or gallery. A gallery pick goes through a cropper, and
 * onActivityResult turns the returned uri into an image page. findViews must run before any method
 * that touches a button field or the press colour, because those hold null or zero until then.
 * Dialog calls from RecordProxy are posted to the UI thread.
 */
package com.iflytek.mcv.app.view.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.AlbumBitmapUtils;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.MemoryUtil;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mvc.umeng.Umeng;
import com.mobile.customcamera.CameraActivity;
import com.mobile.customcamera.CropperActivity;

import java.io.File;

public class RecorderViewWrap {
	protected RecorderView mView = null;

	protected View mBack_btn = null;
	protected View mPrevBtn = null;
	protected View mNextBtn = null;
	protected View mImageBtn = null;
	protected View mBoardBtn = null;
	protected View mLaserBtn = null;
	protected View mQueAnswerBtn = null;
	protected View mCurveBtn = null;
	protected View mRedoBtn = null;
	protected View mClearBtn = null;
	protected View mSeekBar = null;
	protected View mRecBtn = null;
	protected View mPauseBtn = null;
	protected View mStopBtn = null;
	protected View mPlayBtn = null;
	protected View mInteraction = null;
	protected View mEraserBtn = null;

	protected SlideSwitcher mSwitcher = null;
	protected ImageView mImportBtn = null;
	protected View mRevertBtn = null;
	protected TextView mDuration;

	protected View mPrevNextView = null;
	protected PrevToNextView mPrevToNextView = null;
	/**
	 * Together with mIsBtnAllShow, this flag decides in hideSome which buttons and which top
	 * layout are hidden.
	 */
	protected boolean mIsRecorderModel = false;
	protected boolean mIsBtnAllShow = false;

	public RecorderViewWrap(RecorderView view, boolean isRecordModel) {
		this.mIsRecorderModel = isRecordModel;
		this.mView = view;
	}

	public RecorderViewWrap(RecorderView view, boolean isRecordModel, boolean isBtnAllShow) {
		this.mIsBtnAllShow = isBtnAllShow;
		this.mIsRecorderModel = isRecordModel;
		this.mView = view;
	}

	public class PrevToNextView {
		protected View mPrevBtn = null;
		protected View mNextBtn = null;

		public PrevToNextView(View Prev, View Next) {
			mPrevBtn = Prev;
			mNextBtn = Next;
		}

		public View getmPrevBtn() {
			return mPrevBtn;
		}

		public View getmNextBtn() {
			return mNextBtn;
		}
	}

	public PrevToNextView getPrevToNextView() {
		return mPrevToNextView;
	}

	/**
	 * Resolves a resource by its name at runtime instead of through a generated R constant.
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists.
	 */
	protected int getResourceId(String defTYpe, String name) {
		return mView.getActivity().getResources()
				.getIdentifier(name, defTYpe, mView.getActivity().getPackageName());
	}

	/**
	 * Must be called once the RecorderView's layout is inflated. The press colour is read here
	 * first, because setButtonPressedState and setInterButtonPressState rely on it.
	 */
	public void findViews() {
		mPressStateColor = getResources().getColor( R.color.button_press_color);

		mSwitcher = (SlideSwitcher) findViewById(R.id.switcher);
		mBack_btn = findViewById(R.id.back_btn);
		mPrevBtn = findViewById(R.id.prev_btn);
		mNextBtn = findViewById(R.id.next_btn);
		mImageBtn = findViewById(R.id.image_btn);
		mBoardBtn = findViewById(R.id.board_btn);
		mRecBtn = findViewById(R.id.record_btn);
		mPauseBtn = findViewById(R.id.pause_btn);
		mStopBtn = findViewById(R.id.stop_btn);

		mSeekBar = findViewById(R.id.changepage_seekbar);

		mLaserBtn = findViewById(R.id.laser_btn);
		mQueAnswerBtn = findViewById(R.id.interaction_btn);
		mCurveBtn = findViewById(R.id.curve_btn);
		mRedoBtn = findViewById(R.id.undo_btn);
		mClearBtn = findViewById(R.id.clear_btn);
		// The cast to ImageView is needed because setImageResource is called on this button just
		// below.
		mImportBtn = (ImageView) findViewById(R.id.import_btn);
		mPrevNextView = findViewById(getResourceId("id", "prev_next_layout"));
		// This uses the same id as mQueAnswerBtn, so both fields refer to one view, and hideSome
		// hiding mQueAnswerBtn hides this one too.
		mInteraction = findViewById(R.id.interaction_btn);
		// Built only after mPrevBtn and mNextBtn are looked up; otherwise it would hold nulls.
		mPrevToNextView = new PrevToNextView(mPrevBtn, mNextBtn);
		mDuration = (TextView) findViewById(R.id.duration);
		mEraserBtn = findViewById(R.id.eraser_btn);

		mImportBtn.setImageResource(R.drawable.import_enable);
		mRevertBtn = findViewById(R.id.revert_btn);
		mImportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.showImportDialog();
			}
		});

		mBack_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.onBackPressed();
			}
		});

		mImageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ManageLog.D("SlideActivity", "mImageBtn click");
				// Recording is paused while the image source is chosen. If the dialog is
				// cancelled, its cancel listener resumes recording when the recorder is paused.
				openImageInsertDialog();
				mView.recorderPause();
			}
		});

		mBoardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.clickInsertWb();
			}
		});

		mRedoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.clickRedo();
			}
		});
		mClearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.clearPage();
			}
		});

		mPrevBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.clickPrev();
			}
		});

		mNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    mView.clickNext();
			}
		});

		mRecBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Recording starts only when tryWriteFile returns false. A true result leaves this
				// click with no further effect.
				boolean ret = ImportedFileManager.tryWriteFile(getContext(), 50);
				if (!ret) {
					mView.clickRecord(true, null); // 录制
				}
			}
		});

		mPauseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.recorderPause();
			}
		});

		mStopBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.recorderStop(true);
				Umeng.getInstance().mirco_save();
			}
		});

		if (mInteraction != null) {
			mInteraction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

		}
		// Runs last, so visibility is applied to views that have already been found.
		hideSome();

	}

	/**
	 * The laser and question buttons are hidden when either flag is set. The top menu layout is
	 * hidden only when both flags are false and the global hide-top-menu flag is on. For example,
	 * mIsBtnAllShow=false and mIsRecorderModel=true hides only the two buttons.
	 */
	private void hideSome() {
		if (mIsBtnAllShow || mIsRecorderModel) {
			mQueAnswerBtn.setVisibility(View.GONE);
			mLaserBtn.setVisibility(View.GONE);
		}

		if (!mIsBtnAllShow) {
			View v = findViewById(R.id.activity_slide_rl);
			if (!mIsRecorderModel && v != null && MircoGlobalVariables.isHideTopMenu()) {
				v.setVisibility(View.GONE);
			}
		}
	}

	public View getPrevNextLayout() {
		return mPrevNextView;
	}

	public View getSeekBar() {
		return mSeekBar;
	}

	/**
	 * Returns v's drawing cache with the current touch view's strokes drawn on top, scaled to the
	 * standard image width while keeping the aspect ratio. It returns null when there is no touch
	 * view, when a bitmap allocation runs out of memory, or when no drawing cache can be built.
	 */
	public Bitmap getViewCacheBitmap(View v) {
		Bitmap cache_bmp = null;
		TouchView tv = mView.getCurrentTouchView();
		if (tv != null) {

			Bitmap stokeBmp;
			try {
				stokeBmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError ex) {
				Utils.outLog("DecodeCache", "createStretchBitmap, OutOfMemoryError!");
				return cache_bmp;
			}
			Canvas stokeCanvas = new Canvas(stokeBmp);
			tv.getPaintView().drawToCanvas(stokeCanvas, true);

			// The caching flag and background colour are saved here so they can be restored after
			// the cache is destroyed. The view's own setup is left as it was.
			boolean willNotCache = v.willNotCacheDrawing();
			v.setWillNotCacheDrawing(false);

			// 设置背景颜色为透明
			int color = v.getDrawingCacheBackgroundColor();
			v.setDrawingCacheBackgroundColor(0);

			v.buildDrawingCache(); // 构建缓存

			Bitmap viewBitmap = v.getDrawingCache(); // 拿到缓存
			if (viewBitmap != null && !viewBitmap.isRecycled()) {

				Canvas canvas = new Canvas(viewBitmap);
				// Strokes are painted straight onto the cache bitmap, so the layering is view
				// content below and ink above.
				canvas.drawBitmap(stokeBmp, 0, 0, null);
                stokeBmp.recycle();
				int w = BitmapUtils.IMG_DEFAULT_STANDARD_W_SIZE;
				// The height follows the view's aspect ratio. For example, a 1600x900 cache gives
				// h = w * 900 / 1600, so with w = 800 the height is 450.
				int h = (int) (1.0 * w * viewBitmap.getHeight() / viewBitmap.getWidth());
				try {
					cache_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError ex) {
					Utils.outLog("DecodeCache", "createStretchBitmap, OutOfMemoryError!");
				}

				if (cache_bmp != null) {
					Canvas canvas1 = new Canvas(cache_bmp);
					RectF dst = new RectF(0, 0, w, h);
					canvas1.drawBitmap(viewBitmap, null, dst, null);
				}
			}
			// The cache is destroyed only after its pixels are copied into cache_bmp. Later
			// rebuilds of the cache therefore cannot change the result.
			v.destroyDrawingCache(); // 销毁缓存
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}

		return cache_bmp;
	}

	/**
	 * Stays zero until findViews reads it from resources.
	 */
	protected int mPressStateColor;

	/**
	 * First resets the laser, curve and eraser buttons to the normal shape, so at most one of them
	 * looks pressed. The interaction button is not part of this group and has its own pair of
	 * methods.
	 */
	public void setButtonPressedState(View view) {
		setButtonLoseFocusedState();
		view.setBackgroundColor(mPressStateColor);
	}


	public void setCurveButtonPressedState() {
		setButtonPressedState(mCurveBtn);
	}

	public void setButtonLoseFocusedState() {

		mLaserBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
		mCurveBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
		if(mEraserBtn != null)
			mEraserBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
	}

	public void setInterButtonLoseFocusedState() {
		if (mInteraction != null) {
			mInteraction.setBackgroundResource(R.drawable.shape_no_circle_normal);
		}
	}

	public void setInterButtonPressState() {
		if (mInteraction != null) {
			mInteraction.setBackgroundColor(mPressStateColor);
		}
	}

	public void setLaserButtonPressedState() {
		setButtonPressedState(mLaserBtn);
	}
	
	/**
	 * The eraser button may be absent from the layout, so it is checked for null like in
	 * setButtonLoseFocusedState.
	 */
	public void setEraserButtonPressedState() {
		if(mEraserBtn != null)
		setButtonPressedState(mEraserBtn);
	}

	private View findViewById(int id) {
		return mView.findViewById(id);
	}

	private Resources getResources() {
		return mView.getResources();
	}

	private Context getContext() {
		return mView.getContext();
	}

	/**
	 * Precondition: the RecorderView's context must be an Activity, otherwise this cast throws
	 * ClassCastException.
	 */
	private Activity getActivity() {
		return (Activity) mView.getContext();
	}

	/**
	 * The call is posted to the UI thread, so this can be called from a network or worker thread.
	 */
	public void showJudgeDialog(final String uuid, final String type) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mView.getRecordProxy().showJudgeDialog(uuid, type);
			}
		});
	}

	
	public void closeDlg()
	{
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mView.getRecordProxy().closeDlg();
			}
		});
	}
	
	private void showChoiceDialog(final String uuid, final String type) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mView.getRecordProxy().showChoiceDialog(uuid, type);
			}
		});

	}

	/**
	 * isOpenDocument ends up true only when the touch view has finished inflating and the view
	 * reports an open document. The buttons change only if the recorder actually reports paused
	 * after pause(). Then stop and record become visible and pause is hidden.
	 */
	public void recorderPause() {
		boolean isOpenDocument = false;
		TouchView tv = mView.getCurrentTouchView();
		if (tv != null) {
			isOpenDocument = tv.isFinishInflate();
		}

		if (isOpenDocument) {
			isOpenDocument = mView.isOpenDocument();
		}

		if (mView.isRecording()) {

			mView.getRecorder().pause();
			if (mView.isRecordPause()) {
				mStopBtn.setVisibility(View.VISIBLE);
				mPauseBtn.setVisibility(View.GONE);
				mRecBtn.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), R.string.toast_pause, Toast.LENGTH_SHORT).show();
				// The current slide index is saved in the static PageInfo.H5CurrentPage for later
				// use by other code.
				PageInfo.H5CurrentPage = mSwitcher.getCurrentIndex();

				mView.getRecordProxy().setPauseRecordUI(true, 0);
				// 如果没有打开文档，就不向浏览器传暂停信令
				if (isOpenDocument) {
					BaseMircoConnHandler.getInstance().sendPauseContent(mView.getCommandType().name(),
							0, "", "video");
				}
			}
		}
	}

	// 录制停止或结束
	public void recorderStop(boolean bFinish) {
		// Does nothing without a recorder or once it is already stopped. All three record controls
		// are hidden only after the stop is confirmed. Unlike recorderPause, the pause signal is
		// sent whether or not a document is open.
		if ((mView.getRecorder() != null) && (!mView.isRecordStop())) {

			mView.getRecorder().stop(bFinish);
			if (mView.isRecordStop()) {
				mStopBtn.setVisibility(View.GONE);
				mPauseBtn.setVisibility(View.GONE);
				mRecBtn.setVisibility(View.GONE);
				BaseMircoConnHandler.getInstance().sendPauseContent(mView.getCommandType().name(), 0,
						"", "video");
			}
		}
	}

	public void openVideo(boolean isCamera, String role, boolean bUseDstkTopShare) {
		mView.getRecordProxy().openVideo(isCamera, role, bUseDstkTopShare);
	}

	public void photoView() {
		long dateTaken = System.currentTimeMillis();
		String name = Long.toString(dateTaken) + ".jpg";
		String path = Utils.getPhotoFoler(getActivity()) + name;
		startPhotoView(path);
	}

	/**
	 * Opens the system picker for images, using ACTION_OPEN_DOCUMENT on API 19 and above and
	 * ACTION_GET_CONTENT below. The pick comes back to onActivityResult under request code 2002.
	 * The path argument is not put into the intent.
	 */
	public void startPhotoView(String path) {
		Intent i = new Intent();
		// 调用系统的媒体工具
		i.setType("image/*");
		if (Build.VERSION.SDK_INT >= 19) {
			i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			i.setAction(Intent.ACTION_GET_CONTENT);
		}
		getActivity().startActivityForResult(i, 2002);

	}

	/**
	 * The target file is named by the current time in milliseconds inside the photo folder. Free
	 * memory below 1024*1024*100 (104,857,600) is only logged, and the camera still starts. Its
	 * result arrives under request code 2001.
	 */
	public void startCamera() {
		long dateTaken = System.currentTimeMillis();
		String name = Long.toString(dateTaken) + ".jpg";
		String path = Utils.getPhotoFoler(getContext()) + name;
		File target = new File(path);
		long memEnable = MemoryUtil.getPhoneSurplusMe(getContext());
		ManageLog.A("RecorderViewWrap", "Memory enabled:" + String.valueOf(memEnable));
		if (memEnable < 1024 * 1024 * 100) {
			ManageLog.A("RecorderViewWrap", "Memory maybe not enough for camera!");
		}
		Intent intent = new Intent(getContext(), CameraActivity.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
		intent.putExtra(getContext().getString(R.string.ispadding), false);
		intent.putExtra("cameraMode", 1);
		getActivity().startActivityForResult(intent, 2001);
	}

	/**
	 * Stays non-null while the chooser dialog is open, which keeps a second dialog from opening.
	 * Each button and the cancel listener set it back to null.
	 */
	private AlertDialog.Builder mResDlg = null;

	private void openImageInsertDialog() {
		if (mResDlg == null) {
			mView.setRePlayFormResource();
			mResDlg = new AlertDialog.Builder(getActivity()).setMessage(R.string.select_file);
			mResDlg.setNegativeButton(R.string.fromcam,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mResDlg = null;
							startCamera();
						}
					}).setNeutralButton(R.string.photolib, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mResDlg = null;
					photoView();
				}
			}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mResDlg = null;

					if (mView.isRecordPause()) {
						mView.clickRecord(true, null);
					}
				}
			}).show();
		}
	}

	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2002) {
				if (resultData == null) {
					Toast.makeText(getActivity(), "获取图片错误", Toast.LENGTH_SHORT).show();
					return;
				}
				String path = AlbumBitmapUtils.getPath(getActivity(), resultData.getData());
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(getActivity(), "获取图片错误", Toast.LENGTH_SHORT).show();
				} else {
					startPhotoCrop(path, 2003);
				}

			}

			// For camera and crop results, resultData is assumed non-null; unlike 2002, it is not
			// checked here.
			if (isInsertImageResult(requestCode)) {
				String uri = resultData.getStringExtra("uri");
				if (!TextUtils.isEmpty(uri)) {
					// The view is paused and resumed before inserting the page, so the insert
					// happens on a freshly resumed view.
					mView.onPauseView();
					mView.onResumeView();
					mView.insertUploadMediaPageToCurrent(PageInfo.PAGE_TYPE.IMAGE, uri);
				}

				// Called whether or not the uri was empty.
				Utils.refreshPhoto(getActivity(), uri);
			}
		}
	}

	/**
	 * The cropper gets the image path under "path", with padding off and the first-activity flag
	 * on. It returns its result under the given request code.
	 */
	private void startPhotoCrop(String path, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CropperActivity.class);
		intent.putExtra(getActivity().getString(R.string.isfirstactivity), true);
		intent.putExtra(getActivity().getString(R.string.ispadding), false); // 此处为裁剪图片用，PadDing=false
		intent.putExtra("path", path); // 传递之前生成的图片路径
		getActivity().startActivityForResult(intent, requestCode);

	}

	/**
	 * 2001 is the camera request and 2003 the crop request; both deliver an image uri to insert.
	 */
	public boolean isInsertImageResult(int requestCode) {
		return (requestCode == 2003) || (requestCode == 2001);
	}

}
