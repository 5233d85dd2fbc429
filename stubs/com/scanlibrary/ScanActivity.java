// Stand-in for ScanActivity of the document scanner library "scanlibrary", whose image work runs in
// its native (OpenCV) part. Only the members this program calls are here, done in plain Java with
// android.graphics: perspective crop of a quadrilateral, "magic colour" contrast/brightness, and
// black-and-white by adaptive mean threshold.
package com.scanlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ScanActivity extends Activity {

	/**
	 * Crops the quadrilateral (x1,y1) top-left, (x2,y2) top-right, (x3,y3) bottom-left,
	 * (x4,y4) bottom-right out of bitmap and straightens it into a rectangle as wide as its
	 * longer horizontal edge and as high as its longer vertical edge.
	 */
	public static Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2,
			float x3, float y3, float x4, float y4) {
		int w = (int) Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3));
		int h = (int) Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2));
		if (w <= 0 || h <= 0) {
			return null;
		}
		float[] src = { x1, y1, x2, y2, x4, y4, x3, y3 };
		float[] dst = { 0, 0, w, 0, w, h, 0, h };
		Matrix matrix = new Matrix();
		if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * Every colour channel becomes alpha * value + beta (clamped to 0..255), e.g. alpha 1.9 and
	 * beta -90 lift the paper to white and darken the writing.
	 */
	public static Bitmap getMagicColorBitmap(Bitmap bitmap, float alpha, float beta) {
		ColorMatrix cm = new ColorMatrix(new float[] {
				alpha, 0, 0, 0, beta,
				0, alpha, 0, 0, beta,
				0, 0, alpha, 0, beta,
				0, 0, 0, 1, 0 });
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	/**
	 * A pixel turns white when its grey value is above the mean of the blockSize x blockSize
	 * square around it less c, else black.
	 */
	public static Bitmap getBWBitmap(Bitmap bitmap, int blockSize, int c) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// integral[(y + 1) * (w + 1) + (x + 1)] is the sum of the grey values above and left of (x, y)
		int[] integral = new int[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			int row = 0;
			for (int x = 0; x < w; x++) {
				int p = pixels[y * w + x];
				int grey = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
				pixels[y * w + x] = grey;
				row += grey;
				integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
			}
		}
		int r = blockSize / 2;
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - r);
			int y1 = Math.min(h, y + r + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - r);
				int x1 = Math.min(w, x + r + 1);
				int sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1]
						- integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
				int mean = sum / ((x1 - x0) * (y1 - y0));
				pixels[y * w + x] = pixels[y * w + x] > mean - c ? 0xffffffff : 0xff000000;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
