package com.iflytek.mcv.app.view.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.calnolix.apps.iemaker.R;

import java.io.InputStream;

/**
 * 摄像头或图片视图: 摄像头模式把预览帧编码后发给教师端, 图片模式把选中的图片按固定间隔编码发出.
 */
public class VideoEncView extends BaseRelativeView implements SurfaceHolder.Callback, MediaProvider.IMediaService_Client {
	private static final String TAG = "VideoEncView";
	private static final String ACTION_CAMERA = "camera";
	private static final String ACTION_PICTURE = "picture";
	private static final int REQUEST_PICK_PICTURE = 0x301;
	private static final int PICTURE_INTERVAL = 500; // 图片重发间隔(毫秒)
	private static final int PICTURE_MAX_SIZE = 1280;

	private boolean mIsCamera = true;
	private String mRole = "all";
	private boolean mUseDeskTopShare = false;

	private SurfaceView mSurfaceView = null;
	private Camera mCamera = null;
	private CameraVideoHelper mHelper = null;
	private VideoEncodeFactory.IVideoEncoder mEncoder = null;
	private MediaProvider.MideaEncoderService mService = null;
	private Bitmap mPicture = null;
	private Handler mHandler = new Handler();
	private boolean mIsPause = false;

	private Runnable mPictureRunnable = new Runnable() {
		@Override
		public void run() {
			pushPicture();
			mHandler.postDelayed(this, PICTURE_INTERVAL);
		}
	};

	public VideoEncView(Context context, boolean isCamera, String role, boolean bUseDeskTopShare) {
		super(context);
		mIsCamera = isCamera;
		if (role != null)
			mRole = role;
		mUseDeskTopShare = bUseDeskTopShare;
	}

	@Override
	public void onCreateView() {
		super.onCreateView();
		inflate(getContext(), R.layout.surface_camera_view, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		mSurfaceView.getHolder().addCallback(this);
		findViewById(R.id.tv_surface_top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mService = MircoDirector.getDirector().getMediaProvider().createMideaEncoderService();
		if (!mIsCamera) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			getActivity().startActivityForResult(intent, REQUEST_PICK_PICTURE);
		}
	}

	@Override
	public void onLoadView() {
		super.onLoadView();
		mIsPause = false;
		if (mHelper != null)
			mHelper.setAlive(true);
	}

	@Override
	public void onCloseView() {
		super.onCloseView();
		mIsPause = true;
		if (mHelper != null)
			mHelper.setAlive(false);
	}

	@Override
	public void onReleaseView() {
		mHandler.removeCallbacks(mPictureRunnable);
		releaseCamera();
		closeHelper();
		if (mPicture != null) {
			mPicture.recycle();
			mPicture = null;
		}
		super.onReleaseView();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_PICTURE)
			return;
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			getActivity().finish();
			return;
		}
		Bitmap bm = loadPicture(data);
		if (bm == null) {
			getActivity().finish();
			return;
		}
		if (mPicture != null)
			mPicture.recycle();
		mPicture = bm;
		drawPicture();
		// 图片以 ARGB 像素交给编码器
		closeHelper();
		openHelper(ACTION_PICTURE, mPicture.getWidth(), mPicture.getHeight(), 1111970369);
		MircoDirector.getDirector().getMediaProvider().sendOpenVideoStream(mPicture.getWidth(), mPicture.getHeight(),
				ACTION_PICTURE, "picture", mEncoder.getName(), mRole, mEncoder.getVFlip(), false);
		mHandler.removeCallbacks(mPictureRunnable);
		mHandler.post(mPictureRunnable);
	}

	private Bitmap loadPicture(Intent data) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(data.getData());
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / sample > PICTURE_MAX_SIZE || options.outHeight / sample > PICTURE_MAX_SIZE)
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			in = getContext().getContentResolver().openInputStream(data.getData());
			Bitmap bm = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bm == null)
				return null;
			// 编码器要求偶数宽高
			int w = bm.getWidth() & ~1, h = bm.getHeight() & ~1;
			if (w != bm.getWidth() || h != bm.getHeight()) {
				Bitmap even = Bitmap.createBitmap(bm, 0, 0, w, h);
				bm.recycle();
				bm = even;
			}
			return bm;
		} catch (Exception e) {
			ManageLog.Exception(e);
			return null;
		}
	}

	private void drawPicture() {
		if (mPicture == null || mSurfaceView == null)
			return;
		SurfaceHolder holder = mSurfaceView.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		canvas.drawColor(Color.BLACK);
		float scale = Math.min((float) canvas.getWidth() / mPicture.getWidth(), (float) canvas.getHeight() / mPicture.getHeight());
		int w = (int) (mPicture.getWidth() * scale), h = (int) (mPicture.getHeight() * scale);
		int l = (canvas.getWidth() - w) / 2, t = (canvas.getHeight() - h) / 2;
		canvas.drawBitmap(mPicture, null, new Rect(l, t, l + w, t + h), null);
		holder.unlockCanvasAndPost(canvas);
	}

	private void pushPicture() {
		if (mIsPause || mPicture == null || mEncoder == null)
			return;
		if (!MircoDirector.getDirector().getMediaProvider().aliveMirco())
			return;
		if (!mEncoder.isOpen())
			mHelper.Open(this);
		mService.pushData(this, mPicture, mEncoder, null, 0);
	}

	private void openHelper(String action, int width, int height, int format) {
		mEncoder = VideoEncodeFactory.CreateVideoEncoder("h264");
		mHelper = new CameraVideoHelper(width, height, action, mRole, format);
		mHelper.setEncoder(mEncoder);
		mHelper.setServiceSink(mService);
		mHelper.Open(this);
	}

	private void closeHelper() {
		if (mHelper != null) {
			mHelper.Close();
			mHelper = null;
			mEncoder = null;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mIsCamera) {
			drawPicture();
			return;
		}
		try {
			mCamera = Camera.open();
			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(params);
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewDisplay(holder);
			openHelper(ACTION_CAMERA, size.width, size.height, ImageFormat.NV21);
			mCamera.setPreviewCallback(mHelper);
			mCamera.startPreview();
		} catch (Exception e) {
			ManageLog.Exception(e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (!mIsCamera)
			drawPicture();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
		if (mIsCamera)
			closeHelper();
	}

	@Override
	public MediaProvider.IVideoService_Sink getVideoService() {
		return mService;
	}

	@Override
	public void Close() {
		closeHelper();
	}
}
