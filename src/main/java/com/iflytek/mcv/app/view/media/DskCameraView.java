package com.iflytek.mcv.app.view.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.elpmobile.utils.ManageLog;
import com.calnolix.apps.iemaker.R;

/**
 * 桌面共享时的摄像头视图: 只全屏显示摄像头预览, 画面随桌面共享一起发出.
 */
public class DskCameraView extends BaseRelativeView implements SurfaceHolder.Callback {
	private SurfaceView mSurfaceView = null;
	private Camera mCamera = null;

	public DskCameraView(Context context) {
		super(context);
	}

	@Override
	public void onCreateView() {
		super.onCreateView();
		inflate(getContext(), R.layout.preview_frame, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onReleaseView() {
		releaseCamera();
		super.onReleaseView();
	}

	/**
	 * Safe to call twice: surfaceDestroyed and onReleaseView both call it, and the null check plus
	 * clearing the field make the second call do nothing.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null when there is no back-facing camera; the next call then
			// throws, which lands in the catch and leaves mCamera cleared.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			ManageLog.Exception(e);
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
