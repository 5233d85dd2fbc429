/*
 * Hands out reusable drawing bitmaps from a single process-wide instance, and decodes image files
 * in the background. Each create call takes the bitmap cached in its slot: slot 0 for buffer
 * bitmaps, slot 1 for laser bitmaps. It reuses that bitmap, wiped to transparent, when its size is
 * within one pixel of the request; otherwise it recycles it and allocates a new one. Release calls
 * put a bitmap back, and each slot keeps at most one. BitmapLoaderTask decodes a file off the UI
 * thread and passes the bitmap, or null, to an IBitmapLoader callback.
 */
package com.iflytek.studentclasswork.ui.handwrite;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps reusable buffer and laser bitmaps and loads bitmaps from files.
 */
public class BitmapLoader {
	
	/**
	 * Created on the first instance() call and then kept for the life of the process.
	 */
	private static BitmapLoader sBitmapLoader = null;
	private BitmapCache[] mBitmaps = null;
	
	private BitmapLoader() {
		// Four slots are allocated, but the methods shown only use indexes 0 and 1.
		mBitmaps = new BitmapCache[4];
		for (int i = 0; i < mBitmaps.length; ++i) {
			mBitmaps[i] = new BitmapCache();
		}
	}
	
	public static BitmapLoader instance() {
		if (sBitmapLoader == null) {
			sBitmapLoader = new BitmapLoader();
		}
		return sBitmapLoader;
	}
	
	private Bitmap createBitmap(int index, int w, int h, Config config) {
		Bitmap bm = mBitmaps[index].pop();
		// Reuse tolerates a one-pixel difference: a cached 800x600 bitmap serves a request for
		// 801x600, but a request for 803x600 discards it and allocates a new one.
		if (bm == null || bm.isRecycled()
				|| Math.abs(bm.getWidth() - w) > 1
				|| Math.abs(bm.getHeight() - h) > 1) {
			
			// Recycling the rejected bitmap frees its pixel memory before the new allocation.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			
			bm = Bitmap.createBitmap(w, h, config);
		} else {
			Canvas canvas = new Canvas(bm);
			// SRC mode writes transparent over every pixel, so a reused bitmap starts as empty as
			// a freshly created one.
			canvas.drawColor(Color.TRANSPARENT, Mode.SRC);
		}
		return bm;
	}
	
	private void releaseBitmap(int index, Bitmap bm) {
		mBitmaps[index].push(bm);
	}
	
	/**
	 * Recycles every bitmap still held in the slots; bitmaps that callers currently hold are not
	 * touched.
	 */
	public void release() {
		for (int i = 0; i < mBitmaps.length; ++i) {
			mBitmaps[i].clear();
		}
	}
	
	// buffer bitmap
	public Bitmap createBufferBitmap(int w, int h, Config config) {
		return createBitmap(0, w, h, config);
	}
	public void releaseBufferBitmap(Bitmap bm) {
		if (bm != null) {
			releaseBitmap(0, bm);
		}
	}
	
	// laser bitmap
	public Bitmap createLaserBitmap(int w, int h, Config config) {
		return createBitmap(1, w, h, config);
	}
	public void releaseLaserBitmap(Bitmap bm) {
		if (bm != null) {
			releaseBitmap(1, bm);
		}
	}
	
	public class BitmapCache {
		private List<Bitmap> mList = new ArrayList<Bitmap>(4);
		
		public void push(Bitmap bm) {
			// Clearing first means a slot holds at most one bitmap, and the bitmap it held before
			// is recycled; an already recycled bitmap is not stored.
			clear();
			if (!bm.isRecycled()) {
				mList.add(bm);
			}
		}
		
		public Bitmap pop() {
			// Removing the bitmap hands ownership to the caller until it is released again;
			// returns null when the slot is empty.
			return mList.isEmpty() ? null : mList.remove(0);
		}
		
		private void clear() {
			for (Bitmap bm : mList) {
				bm.recycle();
			}
			mList.clear();
		}
	}
	
	public static interface IBitmapLoader {
		void onPostExecute(Bitmap image);
	}
	
	public static class BitmapLoaderTask extends AsyncTask<Void, Integer, Boolean> {
		
		private int mInSampleSize = 1;
		private Config mConfig = Config.ARGB_8888;
		
		private String mPath;
		private Bitmap mBitmap = null;
		private IBitmapLoader mLoader = null;

		public BitmapLoaderTask(String path, int inSampleSize) {
			mPath = path;
			mInSampleSize = inSampleSize;
		}

		public BitmapLoaderTask(String path, int inSampleSize, Config cfg) {
			mPath = path;
			mInSampleSize = inSampleSize;
			mConfig = cfg;
		}
		
		public void setLoader(IBitmapLoader l) {
			mLoader = l;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// A sample size of 2 decodes at half the width and half the height, which is a quarter
			// of the pixels.
			options.inSampleSize = mInSampleSize;
			options.inPreferredConfig = mConfig;
			
			mBitmap = BitmapFactory.decodeFile(mPath, options);
			
			// decodeFile yields null for a missing or undecodable file, so the task reports false
			// and the callback receives null.
			return mBitmap != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread once decoding finishes; without a loader set, the result is
			// dropped.
			if (mLoader != null) {
				mLoader.onPostExecute(mBitmap);
			}
		}
	}
}
