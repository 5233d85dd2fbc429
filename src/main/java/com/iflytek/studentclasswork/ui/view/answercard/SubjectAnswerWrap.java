/*
 * Builds the answer view for a subjective question, where the student answers with photos taken by
 * camera or picked from the album. The root view holds a grid of thumbnails fed by the photos
 * list, an add button that opens a camera-or-album dialog, and a checkbox. Each launched
 * activity's result comes back through onActivityResult, because the wrapper installs itself as
 * the delegate's result listener just before each launch. Camera and album images are compressed
 * on the application executor, appended to photos, and the grid is refreshed on the UI thread.
 * getAnswerResult packs the list and the checkbox state into one reused AnswerResultInfo.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.elpmobile.cropimage.CropHelper;
import com.iflytek.elpmobile.utils.ImageCompressUtil;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.events.DeleteEvent;
import com.iflytek.studentclasswork.model.AnswerResultInfo;
import com.iflytek.studentclasswork.model.PhotoInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.QuestionViewInfo;
import com.iflytek.studentclasswork.phone.api.PhoneFactory;
import com.iflytek.studentclasswork.ui.PictureGalleryActivity;
import com.iflytek.studentclasswork.ui.base.CommBaseAdapter;
import com.iflytek.studentclasswork.ui.dialog.SimpleProgressDialog;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.DisplayImgUtils;
import com.iflytek.studentclasswork.utils.L;
import com.mobile.customcamera.CameraActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubjectAnswerWrap extends AbsAnswerViewWrap implements
		IContextDelegate.OnActivityResultListener {

	private static final String CAMERA_MENU_ITEM = "拍照";

	private static final String ALBUM_MENU_ITEM = "相册";

	private static final String CANCEL_MENU_ITEM = "取消";

	private static final CharSequence[] menuItemsMsg = new CharSequence[] {
			CAMERA_MENU_ITEM, ALBUM_MENU_ITEM, CANCEL_MENU_ITEM };

	private View mRootView;

	private PhotoAdatper mAdapter;

	/**
	 * Handed to the adapter as its data; appended from a worker thread in addPhotoView, shrunk by
	 * delete clicks and DeleteEvent, and read by getAnswerResult and getPhotoPath.
	 */
	private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	private ImageView mAddImage;

	private CheckBox mUnknow;

	protected CropHelper mCropHelper = null;

	private SimpleProgressDialog mWaitCompressDialog;

	// 弹出选择相册或拍照的dialog
	private AlertDialog mPopMenuDialog;

	private AnswerResultInfo resultInfo;

	/**
	 * The delegate's context is cast to Activity for the crop helper, so a non-Activity context
	 * fails here with ClassCastException.
	 */
	private SubjectAnswerWrap(IContextDelegate delegate, QuestionViewInfo qinfo) {
		super(delegate, qinfo);
		mCropHelper = new CropHelper((Activity) delegate.getContext());
		mCropHelper.setOutputSize(0, 0);
	}

	/**
	 * Inflates the view right after construction, so getAnswerView returns a non-null root once
	 * create returns.
	 */
	public static SubjectAnswerWrap create(int order,
			IContextDelegate delegate, QuestionViewInfo qinfo) {
		SubjectAnswerWrap wrap = new SubjectAnswerWrap(delegate, qinfo);
		wrap.createView(order);
		return wrap;
	}

	@SuppressWarnings("unchecked")
	private void createView(int order) {
		mRootView = inflate(R.layout.comm_subject_view, null);
		GridView gridview = (GridView) mRootView.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gotoPhotoPreview(position);
			}
		});
		mAdapter = new PhotoAdatper(photos, mContext,
				R.layout.comm_photo_answer_grid_item);
		gridview.setAdapter(mAdapter);

		mAddImage = (ImageView) mRootView.findViewById(R.id.add_img);
		mAddImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展示相机或者相册选项的菜单对话框
				showPopMeunDialog();
			}
		});
		mUnknow = (CheckBox) mRootView.findViewById(R.id.cbx_unknow);
		mUnknow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				mUnknow.setChecked(isChecked);
				if(isChecked){
					askQuestion();
				}
			}

		});
	}

	/**
	 * Request code for the gallery preview; onActivityResult matches it in the same switch as the
	 * camera and album codes.
	 */
	private static final int PHOTO_PREVIEW_RESULT_CODE = 0;

	@SuppressWarnings("unchecked")
	protected void gotoPhotoPreview(int currPos) {
		if (currPos >= 0 && currPos <= photos.size()) {
			Intent intent = new Intent(mContext, PictureGalleryActivity.class);
			ArrayList<String> data = new ArrayList<String>();
			data.addAll(0, getPhotoPath());
			intent.putStringArrayListExtra("img_path_list_key", data);
			intent.putExtra("isVisibleDeleteButton", false);
			intent.putExtra("current_postion_key", currPos);
			// The listener must be set before launching, or the preview result would not be routed
			// back to onActivityResult.
			mContextDelegate.setOnActivityResultListener(this);
			mContextDelegate.startActivityForResultDelegate(intent,
					PHOTO_PREVIEW_RESULT_CODE);
			// The guard keeps a second preview from registering the same subscriber twice, which
			// EventBus rejects with an exception.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} else {
			ToastUtil.showShort(mContext, "预览图片出错");
		}
	}

	// 弹出拍照或者相册选择框
	private void showPopMeunDialog() {
		mPopMenuDialog = showCamerOrGallerySelectDialog(mContext);
		mPopMenuDialog.show();
	}

	/**
	 * A fresh random file is passed as the output Uri; the camera's result returns under request
	 * 2001 with the image path in the "uri" extra.
	 */
	public void openCamera() {
		mContextDelegate.setOnActivityResultListener(this);
		File temp = Config.randomCreatePhotoFile();
		Intent intent = new Intent(mContext, CameraActivity.class);
		intent.putExtra("output", Uri.fromFile(temp));
		intent.putExtra("ispadding", false);
		// 2001: 自定义相机的请求码
		mContextDelegate.startActivityForResultDelegate(intent, 2001);
	}

	/**
	 * The picker opens only when CommUtils.existPhoto finds images; on a Lenovo phone with MDM the
	 * system picker is used and the application restart flag is cleared first.
	 */
	private void photoView() {
		if (!CommUtils.existPhoto(mContext)) {
			ToastUtil.showLong(mContext, "相册中没有图片,请点击拍照答题");
		} else {
			mContextDelegate.setOnActivityResultListener(this);
			File file = Config.randomCreatePhotoFile();
			if (PhoneFactory.isLenovoPhoneWithMDM()) {
				StudentClassworkApplication.shouldRestart = false;
				mCropHelper.startSystemPhotoView(file.getPath());
			} else {
				mCropHelper.startPhotoView(file.getPath());
			}
		}
	}

	private void checkSdState() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		} else {
			Toast.makeText(NetworkUtils.getApplicationContext(), "sd卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result returns before any handling, so the listener set before the launch
		// stays installed.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		// Results from the custom camera skip the crop helper; every other request code is passed
		// to mCropHelper.handleResult before the switch below runs.
		if (requestCode != 2001) {
			mCropHelper.handleResult(requestCode, resultCode, data, 0);
		}
		switch (requestCode) {

		case PHOTO_PREVIEW_RESULT_CODE:
			mContextDelegate.setOnActivityResultListener(null);
			ArrayList<String> imgPathList = data
					.getStringArrayListExtra("img_path_list_key");
			updatePhotoView(imgPathList);
			break;
		// 2001: 自定义相机, 2003: 相册
		case 2001:
		case 2003:
			mContextDelegate.setOnActivityResultListener(null);
			// Only a non-empty path is added as a photo, but refreshPhoto is called with the path
			// in both cases.
			String path = data.getStringExtra("uri");
			if (!TextUtils.isEmpty(path)) {
				addPhotoView(path);
			}
			CommUtils.refreshPhoto(mContext, path);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the wait dialog on the calling thread, then compresses and rotates the image on the
	 * executor, takes the upload id from the compressed path and appends a new PhotoInfo. Adapter
	 * notification is posted to mRootView so that it runs on the UI thread.
	 */
	private void addPhotoView(final String imgPath) {
		L.i("photo", "updatePhotoView : " + imgPath);
		if(imgPath !=null){
			showWaitCompressDialog(0);
			StudentClassworkApplication.getApp(mContext).getExecutor()
					.execute(new Runnable() {
						@Override
						public void run() {
							L.i("debug", "insert photo path run.......: ");
							String compressPath = ImageCompressUtil.compressSave(imgPath);
							CommUtils.rotateBitmap(compressPath);
							PhotoInfo info = new PhotoInfo();
							info.mId = Config.getUploadPhotoId(compressPath);
							info.mPath = compressPath;
							photos.add(info);
							dismissWaitCompressDialog();
							mRootView.post(new Runnable() {

								@Override
								public void run() {
									if(null!=mAdapter)
										mAdapter.notifyDataSetChanged();
								}
							});
						}
					});
			L.i("debug", "insert photo path : " + imgPath);
		}else {
			L.e("debug", "insert photo path is null ");
		}

	}

	/**
	 * 更换选中图片
	 */
	private void updatePhotoView(ArrayList<String> imgPathList) {
		mAdapter.notifyDataSetChanged();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Under the EventBus naming convention this runs on the main thread. It removes the photo at
	 * the event's index and ignores negative indexes.
	 */
	public void onEventMainThread(DeleteEvent e) {
		if (e != null && e.mDeleteIndex >= 0) {
			photos.remove(e.mDeleteIndex);
		}
	}

	@Override
	public AnswerResultInfo getAnswerResult() {
		if (resultInfo == null)
			resultInfo = new AnswerResultInfo();
		resultInfo.clear();
		resultInfo.questionId = mQinfo.qid;
		resultInfo.order = mQinfo.order;
		resultInfo.type = QuestionType.subject;
		int size = photos.size();
		resultInfo.answer = size == 0 ? null : "";
		resultInfo.photos = size == 0 ? null : photos.subList(0, size);
		resultInfo.unknow = mUnknow.isChecked() ? "yes" : "no";
		return resultInfo;
	}

	/**
	 * Returns null rather than an empty list when there are no photos, and skips entries whose
	 * path is null.
	 */
	private List<String> getPhotoPath() {
		if (photos == null || photos.size() == 0)
			return null;
		List<String> paths = new ArrayList<String>();
		for (int i = 0, count = photos.size(); i < count; i++) {
			String s = photos.get(i).mPath;
			if (s != null)
				paths.add(s);
		}
		return paths;
	}

	@Override
	public View getAnswerView() {
		return mRootView;
	}

	/**
	 * The message shows the index counted from one, so index 0 reads as the first item. A failure
	 * to show the dialog is only logged.
	 */
	private void showWaitCompressDialog(int index) {
		if (mWaitCompressDialog == null)
			mWaitCompressDialog = new SimpleProgressDialog(mContext);
		mWaitCompressDialog.setMessage(String.format("正在压缩第%d个", index + 1));
		try {
			mWaitCompressDialog.show();
		} catch (Exception e) {
			L.e("dialog", "show dialog exception");
		}
	}

	@Override
	public void showResult() {
		mAddImage.setVisibility(View.GONE);
		mUnknow.setVisibility(View.GONE);
		mAdapter.setShowDelBtn(false);
	}

	private void dismissWaitCompressDialog() {
		if (mWaitCompressDialog != null) {
			mWaitCompressDialog.dismiss();
		}
	}

	/**
	 * Grid adapter whose flag controls the per-item delete button. Changing the flag redraws every
	 * item.
	 */
	private class PhotoAdatper extends CommBaseAdapter<PhotoInfo> {
		private boolean isShowDelBtn = true;

		@SuppressWarnings("rawtypes")
		public PhotoAdatper(List data, Context context, int layout_id) {
			super(data, context, layout_id);
		}

		public void setShowDelBtn(boolean isShow) {
			isShowDelBtn = isShow;
			notifyDataSetChanged();
		}

		@Override
		protected void updateItemView(View convertView, final int position) {
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			ImageView imgDel = (ImageView) convertView
					.findViewById(R.id.del_img);
			imgDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photos.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			if (isShowDelBtn) {
				imgDel.setVisibility(View.VISIBLE);
			} else {
				imgDel.setVisibility(View.GONE);
			}
			String s = getItem(position) == null ? "" : getItem(position).mPath;
			DisplayImgUtils.getInstance()
					.displayImage("file://" + s, img);
		}
	}

	/**
	 * 显示摄像头选择框
	 */
	public AlertDialog showCamerOrGallerySelectDialog(final Context context) {
		if (context == null) {
			throw new NullPointerException("show dialog context is null");
		}
		AlertDialog alertDialog = null;
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			alertDialog = builder.create();// 创建对话框
			alertDialog.show();// 显示对话框
			final AlertDialog dialog = alertDialog;
			alertDialog.setContentView(R.layout.dialog_camera_or_gallery);
			Window dialogWindow = alertDialog.getWindow();
			WindowManager m = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
			p.width = (int) (d.getWidth() * 0.4); // 宽度设置为屏幕的0.4
			p.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(p);

			alertDialog.findViewById(R.id.camera).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openCamera();
							dialog.dismiss();
						}
					});

			alertDialog.findViewById(R.id.gallery).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							photoView();
							dialog.dismiss();
						}
					});
			alertDialog.findViewById(R.id.btn_canel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
			alertDialog = null;
		}
		return alertDialog;
	}

}
