package com.mobile.customcamera.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件：居中显示图片，上面一个可拖动的裁剪框（拖四角改大小，拖框内移动）。
 * The crop box is kept in bitmap pixels, so it survives layout changes and bitmap swaps of the
 * same size (setChangeBitmap, e.g. a brightness variant).
 */
public class CropImageView extends View {

	/**
	 * In view pixels; resizeCropRect turns it into bitmap pixels with mScale.
	 */
	private static final float MIN_CROP_SIZE = 40f;

	private Bitmap mBitmap = null;
	/** 裁剪框, in bitmap pixels */
	private final RectF mCropRect = new RectF();
	/** 图片在控件中的显示区域 */
	private final RectF mImageRect = new RectF();
	/**
	 * View pixels per bitmap pixel, set again on each draw.
	 */
	private float mScale = 1f;

	/** Whether a new image starts with a crop box inset from its edges (else the whole image). */
	private boolean mInitAspectPadding = true;
	/** Inset of the initial box on each side, as a part of the image width and height. */
	private float[] mPaddingValues = { 0.1f, 0.1f };

	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadowPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_CORNER = 2;
	private int mTouchMode = TOUCH_NONE;
	/** Dragged corner: bit 0 set = right edge, bit 1 set = bottom edge */
	private int mCorner = 0;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mShadowPaint.setColor(Color.argb(160, 0, 0, 0));
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3f);
		mCornerPaint.setColor(Color.WHITE);
	}

	public void setInitAspectPadding(boolean ispadding) {
		mInitAspectPadding = ispadding;
	}

	/**
	 * values[0] is the width padding, values[1] the height padding.
	 */
	public void setPaddingValues(float[] values) {
		// Needs at least two entries; the array itself is kept and read only at the next reset.
		mPaddingValues = values;
	}

	/**
	 * Shows a new image with a fresh crop box; null clears the view.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		resetCropRect();
		invalidate();
	}

	/**
	 * Swaps the shown bitmap and keeps the crop box when the new one has the same size.
	 */
	public void setChangeBitmap(Bitmap bitmap) {
		if (mBitmap == null || bitmap == null || mBitmap.getWidth() != bitmap.getWidth()
				|| mBitmap.getHeight() != bitmap.getHeight()) {
			// The old box could lie outside an image of another size, so a fresh one is made.
			setImageBitmap(bitmap);
		} else {
			mBitmap = bitmap;
			invalidate();
		}
	}

	/**
	 * Turns the image by degrees (clockwise) and starts a fresh crop box.
	 */
	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Width and height swap for 90 and 270 degrees, so the box is made afresh.
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
	}

	/**
	 * The part of the shown bitmap inside the crop box, or null without an image.
	 */
	public Bitmap getCroppedImage() {
		if (mBitmap == null) {
			return null;
		}
		int left = Math.max(0, Math.round(mCropRect.left));
		int top = Math.max(0, Math.round(mCropRect.top));
		// Rounding may reach past the bitmap; the minimum keeps the area inside it.
		int width = Math.min(mBitmap.getWidth() - left, Math.round(mCropRect.width()));
		int height = Math.min(mBitmap.getHeight() - top, Math.round(mCropRect.height()));
		// createBitmap throws on a zero width or height, so at least 1 pixel is taken.
		return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, width), Math.max(1, height));
	}

	public void releaseBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		invalidate();
	}

	private void resetCropRect() {
		if (mBitmap == null) {
			mCropRect.setEmpty();
			return;
		}
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		if (mInitAspectPadding) {
			float pw = w * mPaddingValues[0];
			float ph = h * mPaddingValues[1];
			// e.g. 1000x800 with 0.1: the box runs from (100, 80) to (900, 720).
			mCropRect.set(pw, ph, w - pw, h - ph);
		} else {
			mCropRect.set(0, 0, w, h);
		}
	}

	/** Fits the bitmap into the view, centred, and computes mImageRect and mScale. */
	private void computeImageRect() {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// Fit without cutting: e.g. 1000x500 in a 500x500 view gives 0.5, a 500x250 image at top
		// 125.
		mScale = Math.min(getWidth() / w, getHeight() / h);
		float left = (getWidth() - w * mScale) / 2;
		float top = (getHeight() - h * mScale) / 2;
		mImageRect.set(left, top, left + w * mScale, top + h * mScale);
	}

	private RectF getViewCropRect() {
		return new RectF(mImageRect.left + mCropRect.left * mScale, mImageRect.top + mCropRect.top * mScale,
				mImageRect.left + mCropRect.right * mScale, mImageRect.top + mCropRect.bottom * mScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		computeImageRect();
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
		RectF crop = getViewCropRect();
		// 框外变暗
		canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, crop.top, mShadowPaint);
		canvas.drawRect(mImageRect.left, crop.bottom, mImageRect.right, mImageRect.bottom, mShadowPaint);
		canvas.drawRect(mImageRect.left, crop.top, crop.left, crop.bottom, mShadowPaint);
		canvas.drawRect(crop.right, crop.top, mImageRect.right, crop.bottom, mShadowPaint);
		canvas.drawRect(crop, mBorderPaint);
		// Drawn at half the radius, while touches hit within the full radius.
		float r = getCornerRadius() / 2;
		canvas.drawCircle(crop.left, crop.top, r, mCornerPaint);
		canvas.drawCircle(crop.right, crop.top, r, mCornerPaint);
		canvas.drawCircle(crop.left, crop.bottom, r, mCornerPaint);
		canvas.drawCircle(crop.right, crop.bottom, r, mCornerPaint);
	}

	private float getCornerRadius() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// mImageRect is empty until the first draw, so no touch is taken before then.
		if (mBitmap == null || mImageRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RectF crop = getViewCropRect();
			float radius = getCornerRadius();
			mTouchMode = TOUCH_NONE;
			// Corners are tested before the inside, so a touch near a corner resizes even within
			// the box.
			for (int corner = 0; corner < 4; corner++) {
				float cx = (corner & 1) == 0 ? crop.left : crop.right;
				float cy = (corner & 2) == 0 ? crop.top : crop.bottom;
				if (Math.abs(x - cx) <= radius && Math.abs(y - cy) <= radius) {
					mTouchMode = TOUCH_CORNER;
					mCorner = corner;
					break;
				}
			}
			if (mTouchMode == TOUCH_NONE && crop.contains(x, y)) {
				mTouchMode = TOUCH_MOVE;
			}
			mLastX = x;
			mLastY = y;
			// false passes the gesture on; no MOVE or UP of it arrives here.
			return mTouchMode != TOUCH_NONE;
		case MotionEvent.ACTION_MOVE:
			// View delta to bitmap pixels.
			float dx = (x - mLastX) / mScale;
			float dy = (y - mLastY) / mScale;
			mLastX = x;
			mLastY = y;
			if (mTouchMode == TOUCH_MOVE) {
				moveCropRect(dx, dy);
			} else if (mTouchMode == TOUCH_CORNER) {
				resizeCropRect(dx, dy);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchMode = TOUCH_NONE;
			return true;
		}
		return true;
	}

	private void moveCropRect(float dx, float dy) {
		float w = mBitmap.getWidth();
		float h = mBitmap.getHeight();
		// Clamped so the whole box stays inside the bitmap; its size never changes.
		dx = Math.max(-mCropRect.left, Math.min(w - mCropRect.right, dx));
		dy = Math.max(-mCropRect.top, Math.min(h - mCropRect.bottom, dy));
		mCropRect.offset(dx, dy);
	}

	private void resizeCropRect(float dx, float dy) {
		// Keeps the box at least MIN_CROP_SIZE view pixels wide and high.
		float min = MIN_CROP_SIZE / mScale;
		if ((mCorner & 1) == 0) {
			// An edge stops min short of the opposite one and at the bitmap border.
			mCropRect.left = Math.max(0, Math.min(mCropRect.right - min, mCropRect.left + dx));
		} else {
			mCropRect.right = Math.min(mBitmap.getWidth(), Math.max(mCropRect.left + min, mCropRect.right + dx));
		}
		if ((mCorner & 2) == 0) {
			mCropRect.top = Math.max(0, Math.min(mCropRect.bottom - min, mCropRect.top + dy));
		} else {
			mCropRect.bottom = Math.min(mBitmap.getHeight(), Math.max(mCropRect.top + min, mCropRect.bottom + dy));
		}
	}
}
