/*
 * The pipeline has three stages. First, a modal progress dialog is shown on the UI thread. Then,
 * on a worker thread, the image is loaded, the four corner points are scaled from the given
 * width-height space to the bitmap's pixel size, and ScanActivity.getScannedBitmap produces the
 * cropped result. Back on the UI thread, the result is saved to a fixed scantemp.jpg path and
 * onScanFinish receives that path, including when no bitmap was produced.
 */
package com.mobile.customcamera.scanner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.util.Map;

/**
 * Crops the image at mPath to a quadrilateral off the UI thread; mContext must be a
 * ScannerActivity, since the result callback is cast to it.
 */
public class ScanAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Corners are keyed 0 to 3. Their coordinates are in a space of mWidthHeight[0] by
	 * mWidthHeight[1].
	 */
	private Map<Integer, PointF> mPoints = null;
	private Context mContext = null;
	private String mPath = null;
	private int[] mWidthHeight = null;
	private ProgressDialog mDialog = null;
	
	public ScanAsyncTask(Context context,Map<Integer, PointF> points,
			String path, int[] widthheight) {
		this.mPoints = points;
		this.mContext = context;
		this.mPath = path;
		this.mWidthHeight = widthheight;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showDialog();
	}
	
	@Override
	protected Bitmap doInBackground(Void... arg0) {
		return getScannedBitmap(mPath,mPoints,mWidthHeight);
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		super.onPostExecute(bmp);
		dismissDialog();
		// The path is computed, and its directory created, whether or not cropping succeeded.
		String despath = getTempPath();
		if(bmp != null) {
			FileUtils.saveBitmap(bmp, despath);
			// Recycling straight after saving frees the bitmap's pixel memory now instead of
			// waiting for collection.
			bmp.recycle();
			System.gc();
		}
		((ScannerActivity)mContext).onScanFinish(despath);
	}

	private String getTempPath() {
		String packname = mContext.getPackageName();
		// The layout is SD card directory / HomeWork / package name / scantemp.jpg. Every run uses
		// the same file, so each save overwrites the previous one.
		File f = new File(OSUtils.getSdCardDirectory() + File.separator + "HomeWork" + File.separator + packname + File.separator);
		if (!f.exists()) {
			f.mkdirs();
		}
		String path = f.getAbsolutePath() + File.separator
				+ "scantemp.jpg";
		return path;
	}
	
	private Bitmap getScannedBitmap(String path,Map<Integer, PointF> points, int[] wh) {
		Bitmap bitmap = null;
		try {
			Bitmap original = BitmapUtils.getBitmap(path);
			// For example, a 2000-pixel-wide image with wh[0] = 500 gives xRatio 4, so a corner at
			// x = 100 maps to pixel 400. The y coordinates are scaled the same way with the
			// height.
			float xRatio = (float)original.getWidth()/wh[0];
			float yRatio = (float)original.getHeight()/wh[1];
			float padding = 0;
			float px0 = points.get(0).x * xRatio + padding;
			float px1 = points.get(1).x * xRatio + padding;
			float px2 = points.get(2).x * xRatio + padding;
			float px3 = points.get(3).x * xRatio + padding;
			float py0 = points.get(0).y * yRatio + padding;
			float py1 = points.get(1).y * yRatio + padding;
			float py2 = points.get(2).y * yRatio + padding;
			float py3 = points.get(3).y * yRatio + padding;
			bitmap = ScanActivity.getScannedBitmap(original,px0,py0,px1,py1,px2,py2,px3,py3);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	private void showDialog() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setIndeterminate(true);
		mDialog.setMessage("图像处理中。。。");
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		// Swallowing KEYCODE_BACK, together with setCancelable(false), keeps the dialog up until
		// dismissDialog runs in onPostExecute.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		mDialog.show();
	}
	
	private void dismissDialog() {
		// The check avoids dismissing a dialog that was never created or is no longer showing.
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
