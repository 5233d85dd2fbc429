/*
 * Runs a full-screen camera screen whose behaviour after each shot depends on the "cameraMode"
 * extra: mode 0 stays on the camera and adds the photo to a thumbnail strip, and mode 1 closes the
 * camera and opens CropperActivity on the photo. A capture passes from takePictureAction through
 * mJpegCallback to savePicture, which writes the JPEG on a background thread and posts its path to
 * mImageHandler, where the main thread routes it by mode. In mode 0 thumbnailPathList is shared by
 * the adapter, the buttons and the cache. It is loaded from a JSON file at
 * GlobalVarible.CACHE_PATH in initView, written back in onStop, and returned as the "imageList"
 * extra when the contrast button is pressed. The camera is opened in onResume and closed in
 * onPause, while the guide is shown, and before cropping.
 */
package com.mobile.customcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.ListUtil;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.mobile.customcamera.view.CameraContainer;
import com.mobile.customcamera.view.CameraGuideView;
import com.mobile.customcamera.view.GlobalVarible;
import com.mobile.customcamera.view.HorizontalListView;
import com.mobile.customcamera.view.ThumbnailListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：多页拍照主界面
 */
public class MutilCameraActivity extends Activity implements View.OnClickListener,IMsgHandler{
	
	private Button mtoContrast;   //对比按钮
	private Button mtoCancleButton;//清空按钮
	
	/**
	 * Read from the launching intent with default 0; any value other than 0 or 1 hides the strip,
	 * and mImageHandler then neither crops nor stores the saved photo.
	 */
	private int cameraMode; //拍照模式 0多页 1 单页
	
	private CameraContainer mCamera = null;
	private CameraGuideView mGuider = null;

	private ImageView mLightView = null;
	
	/**
	 * Mirrors the torch state set by setFlashModeClick and the selected state of mLightView; reset
	 * to false whenever the guide closes and the camera reopens.
	 */
	private boolean isFlashMode = false;//是否开启闪光灯
	private boolean isBrightMode = false;
	
	/**
	 * Updated on every shutter press, including ignored ones, so presses count from the previous
	 * press and not from the previous photo.
	 */
	private long mTakePicLastTime = 0L;

	private RelativeLayout mRootRl = null;
	/**
	 * 缩略图列表
	 */
	private HorizontalListView mHorizontalListView;
	private ThumbnailListAdapter mThumbnailListAdapter; 
	/**
	 * 缩略图路径
	 */
	private ArrayList<String> thumbnailPathList = new ArrayList<String>();
	/**
	 * 保存图片完成
	 */
	public static final int SAVEIMAGE_FINISH = 1;
	/**
	 * 是否正在处理最近拍照的图片
	 */
	private boolean mpicIsGenerating = false;
	/** 最多可插入的图片数量**/
	private int mMaxImageNum = 100;
	/** 是否点击完成 **/
	private boolean mbComplitClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(NetworkUtils.getApplicationContext() == null){
			NetworkUtils.onInitContext(this);
		}
		// Registers this activity with AppModule so handleMessage receives message codes; undone
		// in onDestroy.
		IniUtils.createFile(getBaseContext().getPackageName());
		AppModule.instace().RegisterShell(this);
		// Title removal must be requested before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.mutil_camera_activity_customui);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes();
		// The window is sized to the display width and one pixel less than its height, fully
		// opaque.
		p.height = d.getHeight()-1;
		p.width = (int) (d.getWidth() * 1.0);
		p.alpha = 1.0f;
		getWindow().setAttributes(p);
		
		// Must be read before initView, which decides from it whether to load the cache and show
		// the strip.
		cameraMode = getIntent().getIntExtra("cameraMode", 0);

		initView(); //初始化view
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从CropperActivity返回
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				int position = data.getIntExtra("imagePosition", -1);
				String path = data.getStringExtra("croppath");
				if (path != null) {
					// The cropped file is appended as a new entry; the thumbnail that was opened
					// for cropping stays in the list.
					addImageToThumbList(path);
					if (mThumbnailListAdapter !=null) {
							//刷新缩略图列表
							refreshThumbnails(false);
							mThumbnailListAdapter.notifyDataSetChanged();		
					}
				} 
			}
		}
	}
	
	/**
	 * 初始化界面与监听
	 */
	private void initView() {

		mRootRl = (RelativeLayout) findViewById(R.id.camera_rl);
		mCamera = (CameraContainer) findViewById(R.id.camera_container);

		mLightView = (ImageView) findViewById(R.id.camera_light);

		findViewById(R.id.camera_guidance).setOnClickListener(this);
		findViewById(R.id.camera_cancel).setOnClickListener(this);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		mLightView.setOnClickListener(this);
		mLightView.setSelected(isFlashMode);
		
		// 缩略图列表
		mHorizontalListView = (HorizontalListView) findViewById(R.id.thumbnail_listview);
		mThumbnailListAdapter = new ThumbnailListAdapter(this, thumbnailPathList);
		mThumbnailListAdapter.setDataChangeListner(mdatachangedlistner);
		mHorizontalListView.setAdapter(mThumbnailListAdapter);
		mHorizontalListView.setOnItemClickListener(mItemClickListener);
		
		mtoContrast = (Button) findViewById(R.id.to_contrast);
		mtoCancleButton = (Button) findViewById(R.id.to_clean);
		
		findViewById(R.id.llayout_thumbnail_listview).setVisibility(View.GONE);
		// In mode 0 the strip ends up visible even for an empty cache, because this runs after
		// refreshThumbnails may have hidden it.
		if (cameraMode == 0) {
			initThumbList(); //初始化缓存缩略图
			findViewById(R.id.llayout_thumbnail_listview).setVisibility(View.VISIBLE);
		}
		
		// Deletes every listed file from disk, then empties the list; refreshThumbnails then sees
		// an empty list, disables the contrast button and hides the strip.
		mtoCancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//删除所有缩略图对应的文件
			    for (int j = 0; j < thumbnailPathList.size(); j++) {
			    	String path = thumbnailPathList.get(j);
					File f = new File(path);
					if (f != null && f.exists()) {
						f.delete();
					}
				}
				thumbnailPathList.clear();
				refreshThumbnails(true);
			}
		});

		// Returns the paths on the launching intent and marks completion so onStop stores an empty
		// cache.
		mtoContrast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getIntent().putExtra("imageList", thumbnailPathList);
				setResult(RESULT_OK, getIntent());
				mbComplitClicked = true;
				finish();
			}
		});
		
		// Creates the folder savePicture writes into.
		FileUtils.createLocalDiskPath(GlobalVarible.IMAGE_SAVE_PATH);
	}

	/**
	 * Opening closes the camera and blocks the shutter, cancel and flash buttons under the guide
	 * view; closing removes the view and sets mGuider to null, which onKeyDown uses to tell
	 * whether the guide is showing.
	 */
	private void openCameraGuide(boolean isopen) {
		if (isopen) {
			if (mCamera != null) {
				mCamera.closeCamera();
			}
			if (mGuider == null) {
				mGuider = new CameraGuideView(getApplicationContext());
			}
			mRootRl.addView(mGuider);
			mGuider.loadView(getBaseContext());

			mGuider.setVisibility(View.VISIBLE);
			findViewById(R.id.close).setOnClickListener(this);
			findViewById(R.id.camera_cancel).setEnabled(false);
			findViewById(R.id.camera_btn).setEnabled(false);
			mLightView.setEnabled(false);

		} else {
			if (mGuider != null) {
				mRootRl.removeView(mGuider);
				mGuider.clearView();
				mGuider.setVisibility(View.GONE);
				mGuider = null;
			}
			if (mCamera != null) {
				mCamera.openCamera();
				// Reapplies the current zoom to the freshly opened camera.
				mCamera.setZoom(mCamera.getZoom());
				isFlashMode = false;
				mLightView.setSelected(isFlashMode);
			}
			findViewById(R.id.camera_cancel).setEnabled(true);
			findViewById(R.id.camera_btn).setEnabled(true);
			mLightView.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close) {
			openCameraGuide(false);
		} else if (v.getId() == R.id.camera_guidance) {
			openCameraGuide(true);
		} else if (v.getId() == R.id.camera_light) {
			setFlashModeClick();
		} else if (v.getId() == R.id.bright_tv) {
			setBrightClick();
		} else if (v.getId() == R.id.camera_cancel) {
			finishActor();//“取消”按钮
		} else if (v.getId() == R.id.camera_btn) {
			//超过最大可插入数量
			if(thumbnailPathList.size() == mMaxImageNum){//再拍一张时第一张会被移除
				Toast.makeText(this, "第一张被移除，最多一次插入" + String.valueOf(mMaxImageNum) +"张！", Toast.LENGTH_LONG).show();
			}
			if(!mpicIsGenerating){//图片不在保存中时才可以执行拍照操作
				takePictureAction();
			}	
		}
	}

	private void setBrightClick() {
		if (isBrightMode) {
			findViewById(R.id.bright_rl).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bright_rl).setVisibility(View.VISIBLE);
		}
		isBrightMode = !isBrightMode;
		
	}

	/**
	 * Switches between torch and off, so the light stays on continuously rather than firing only
	 * at capture.
	 */
	private void setFlashModeClick() {
		if (isFlashMode) {
			mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else {
			mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		isFlashMode = !isFlashMode;
		mLightView.setSelected(isFlashMode);
	}


	private void takePictureAction() {
		long time = System.currentTimeMillis();
		// Example: last press at 4500 ms and this one at 5000 ms gives 500, not above 1000, so no
		// photo is taken, yet the stored time becomes 5000 and the next press must come after
		// 6000.
		if (time - mTakePicLastTime > 1000) {// 防止连续拍摄 张图之间间隔控制为1秒
			try{
			// If takePicture throws, no file is written and no message is posted.
			mCamera.takePicture(shutter, null, mJpegCallback);
			}
			catch(Exception e){
				
			}
		}
		mTakePicLastTime = time;
	}

	/**
	 * 拍摄瞬间调用
	 */
	private Camera.ShutterCallback shutter = new Camera.ShutterCallback() {
		public void onShutter() {

		}
	};

	/**
	 * 拍照成功时的回调
	 */
	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (cameraMode == 0) {
				// The camera stops its preview after a capture, so mode 0 restarts it to keep
				// shooting; mode 1 does not, because the camera is closed before cropping.
				camera.startPreview();
				savePicture(data, cameraMode);
			} else {
				savePicture(data, cameraMode);
			}
		}
	};
	@SuppressWarnings("deprecation")
	
	
	/**
	 * 异步线程保存图片
	 * @param data
	 * @param type
	 */
	private void savePicture(final byte[] data, final int type) {
		if (data != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mpicIsGenerating = true;
					// The name is the current time in milliseconds; a file already at that path is
					// deleted and recreated.
					String path =  GlobalVarible.IMAGE_SAVE_PATH + System.currentTimeMillis()+ ".jpeg";
					File f = new File(path);
			        try {
						if (f.exists()) {
							f.delete();
						}
						f.createNewFile();
					} catch (IOException e) {
						mpicIsGenerating = false;
						e.printStackTrace();
					}

			        try {
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(data);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						mpicIsGenerating = false;
						e.printStackTrace();
					}
			        // The message is posted even when a write step failed, with arg1 carrying the
			        // mode and obj the path.
			        Message msgMessage = new Message();
					msgMessage.what = SAVEIMAGE_FINISH;
					msgMessage.arg1 = type;
					msgMessage.obj = path;
					mImageHandler.sendMessage(msgMessage);
					mpicIsGenerating = false;
				}
			}).start();
		}
	}

	/**
	 * 进入图片裁剪页面
	 * @param path
	 */
	private void startCutPicActivity(String path) {
		Intent intent = new Intent();
		intent.setClass(MutilCameraActivity.this, CropperActivity.class);
		intent.putExtra("path", path);
		if (getIntent() != null) {
			intent.putExtra(getString(R.string.ispadding), getIntent().getBooleanExtra(getString(R.string.ispadding), true));
			intent.putExtra(getString(R.string.widthpadding), getIntent().getFloatExtra(getString(R.string.widthpadding), 0));
			intent.putExtra(getString(R.string.heightpadding), getIntent().getFloatExtra(getString(R.string.heightpadding), 0));
		}
		MutilCameraActivity.this.startActivity(intent);
	}

	private void finishActor() {
		if (mCamera != null) {
			mCamera.closeCamera();
		}
		// Cancelling returns no paths; the cached list is still written by onStop in mode 0.
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mCamera != null) {
			mCamera.openCamera();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.closeCamera();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppModule.instace().UnRegisterShell(this);
		// After unregistering, the whole process is ended, so nothing runs after this method.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for Back so the default handling does not also run.
		boolean handle = true;
		// The Back key closes the guide if shown, otherwise cancels like the cancel
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGuider != null) {
				openCameraGuide(false);
			} else {
				finishActor();
			}
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	public boolean handleMessage(Context currentContext, int msgCode, Object param) {
		// On code 200 the text of param becomes the "uri" result; the activity finishes even when
		// that text is empty, and every code is reported as handled.
		if (msgCode == 200) {
			Bundle bundle = new Bundle();
			if (!TextUtils.isEmpty(param.toString())) {
				bundle.putString("uri", param.toString());
				setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
			}
			finish();
		}
		return true;
	}
	
	
	
	//将绝对地址添加到缩略图队列中
	private void addImageToThumbList(String path)
	{
		if (thumbnailPathList != null ) {
			thumbnailPathList.add(path);
			if (thumbnailPathList.size() > mMaxImageNum ) {
				thumbnailPathList.remove(0);//如果超过最大张数，那么把第一张移除
			}
		}
	}
	
	// 从本地读取列表缓存
	private List<String> readThumbListFromCache() throws Exception {
		List<String> pathList = new ArrayList<String>();
		
		if (!FileUtils.isFileExist(GlobalVarible.CACHE_PATH)) {
			File file = new File(GlobalVarible.CACHE_PATH);
			file.createNewFile();
		}
		
		String json = FileUtils.readText(GlobalVarible.CACHE_PATH, "utf-8").toString();
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<String>>() {}.getType();
			pathList = gson.fromJson(json, type);
		} 
		return pathList;
	}
	
	// 初始化缩略图缓存
	private void initThumbList() {	
		thumbnailPathList.clear();
		if (cameraMode == 0) {
			try {			
				// A read or parse error is printed and leaves the list empty.
				List<String> pathList = readThumbListFromCache();
				thumbnailPathList.addAll(pathList);
				refreshThumbnails(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 刷新缩略图列表 checkFile:是否移除磁盘上已不存在的文件
	private void refreshThumbnails(boolean checkFile) {		
		View layout = findViewById(R.id.llayout_thumbnail_listview);
	    if (ListUtil.isEmptyList(thumbnailPathList)) {
			mtoContrast.setEnabled(false);
			layout.setVisibility(View.GONE);
		} else {
			if (checkFile) {
				int rm = 0;
				int size = thumbnailPathList.size();
				do {
					String thumb = thumbnailPathList.get(rm);
					if (!FileUtils.isFileExist(thumb)) {
						thumbnailPathList.remove(thumb);
						size = thumbnailPathList.size();
						// continue jumps to the loop test without advancing: for [a, b, c] with b
						// missing, b is removed, size becomes 2, and index 1 now holds c, which is
						// checked next.
						continue;
					}
					
					++rm;
				} while (rm < size);
			}
			if (mThumbnailListAdapter != null) {
				mThumbnailListAdapter.notifyDataSetChanged();
			}
			mtoContrast.setEnabled(true);
			layout.setVisibility(View.VISIBLE);
		}
	}
		
	// 缩略图数据变化时刷新列表
	ThumbnailListAdapter.onDataChangeListener mdatachangedlistner = new ThumbnailListAdapter.onDataChangeListener() {
		@Override
		public void onDataChanged() {
			if(mThumbnailListAdapter != null){
				mThumbnailListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	//handle保存完图片后的处理
	private Handler mImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			String value = msg.obj.toString();
			//保存完成
			if (msg.what == SAVEIMAGE_FINISH) {
				//跳转到裁剪页面
				if(msg.arg1 ==1){
					// Closed before cropping; onResume reopens it when the user returns.
					if(mCamera!=null){
						mCamera.closeCamera();
					}
					startCutPicActivity(value);
				}
				//留下拍照页面，更新缩略条
				else if(msg.arg1 ==0){
					addImageToThumbList(value);
					if (mThumbnailListAdapter !=null) {
						refreshThumbnails(false);
						mThumbnailListAdapter.notifyDataSetChanged();
					}		
				}
			}
		};
	};
	
	//点击缩略图列表，进入单页裁剪页面
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		// Opens the tapped photo for cropping only if its file still exists, with result code 1 so
		// onActivityResult adds the cropped copy.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String path = thumbnailPathList.get(position);
			File file = new File(path);
			if (file != null && file.exists()) {
				Intent cutpicintent = new Intent();
				cutpicintent.setClass(MutilCameraActivity.this, CropperActivity.class);
				cutpicintent.putExtra("path", path);
				cutpicintent.putExtra("mbBrodcast", false);
				cutpicintent.putExtra("imagePosition", position);
				startActivityForResult(cutpicintent, 1);
			}
		}
	};
	
	// 把将图片列表转换为json串 写入本地缓存
	private void writeThumbListToCache(List<String> pathList) {
		if (pathList != null) {
			Gson gson = new Gson();
			String json = gson.toJson(pathList).toString();
			FileUtils.createLocalDiskPath(GlobalVarible.INDEPENDENT_GALLERY_PATH);
			FileUtils.saveToSDCard(GlobalVarible.CACHE_PATH, json);
		}
	}
	
	@Override
	protected void onStop() {
		// Only mode 0 keeps a cache; after completion an empty list is written, so the next start
		// shows no thumbnails.
		if (cameraMode == 0) {
			if (mbComplitClicked) {//如果点击完成才清空
				thumbnailPathList.clear();
			}
			writeThumbListToCache(thumbnailPathList);
		}
		super.onStop();
	}
	
}
