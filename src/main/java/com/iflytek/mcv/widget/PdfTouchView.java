/*
 * A touch view that stacks an ImageView showing a page bitmap under a PdfPaintView for strokes,
 * with both filling the view. The setImageBitmap variants copy mBaseMatrix into mSuppMatrix, store
 * the bitmap and decode ratio, compute the bitmap rect, and then either create the paint layer or
 * clear its strokes. setImageBitmapWidthAndHeight does the same without a bitmap, so the sizes
 * come from the PageInfo board. onLayout redoes the rect and the UI model when the size changes.
 * The page number and command type come from the player or recorder view given to the constructor.
 */
package com.iflytek.mcv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.BaseImportedCourse;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.data.DataGuesser;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.player.loader.IPlayerActivity;

public class PdfTouchView extends TouchView
{

	private ImageView mImageView = null;
	private View mParent = null;
	private PageInfo.COMMAND_TYPE mToutchType = PageInfo.COMMAND_TYPE.pdf;

	public PdfTouchView(Context context, PageInfo.COMMAND_TYPE ct)
	{
		super(context);
		// mToutchType is set before initView because the paint layer built there copies this type
		// from its host.
		mToutchType = ct;
		initView(context);
	}

	public PdfTouchView(Context context, PdfPlayerView view)
	{
		super(context);
		mParent = view;
		if (view != null)
			mToutchType = view.getCommandType();
		else
			ManageLog.A("pdf", "PdfTouchView, PdfPlayerView is null");
		initView(context);
	}

	public PdfTouchView(Context context, PdfRecorderView view)
	{
		super(context);
		mParent = view;
		if (view != null)
			mToutchType = view.getCommandType();
		else
			ManageLog.A("pdf", "PdfTouchView, PdfRecorderView is null");

		initView(context);
	}

	/**
	 * The image view is added first so the paint layer added after it draws on top. The recorder
	 * and share manager are passed on only if they were set earlier.
	 */
	private void initView(Context context)
	{
		mGD = new GestureDetector(context, new MyGestureListener());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mImageView = new ImageView(context);
		addView(mImageView, rlp);

		if (mPaintView == null)
		{
			mPaintView = new PdfPaintView(mContext, this);
			addView(mPaintView, rlp);
			if (mRecorder != null)
				mPaintView.setRecorder(mRecorder);
			if (mShareManager != null)
				mPaintView.setShareManaget(mShareManager);

		}
	}

	public void setImageBitmap(Bitmap bmp, float decode_ratio, int width, int height)
	{
		mBitmapDecodeRatio = decode_ratio;

		mSuppMatrix.set(mBaseMatrix);
		mBitmap = bmp;

		// A zero width skips the ratio test to avoid dividing by zero. Example: a 1000x1414 bitmap
		// on a 1280x720 area gives 1.414 >= 0.5625.
		if (getBitmapWidth() != 0 && width != 0
				&& (getBitmapHeight() * 1.0 / getBitmapWidth()) >= (height * 1.0 / width))
		{
			mScaleType = ImageView.ScaleType.FIT_CENTER;
		}
		else
		{
			mScaleType = ImageView.ScaleType.FIT_CENTER;
		}
		mImageView.setScaleType(mScaleType);

		mImageView.setImageBitmap(bmp);

		getBitmapRect(mScaleType, getBitmapWidth(), getBitmapHeight());

		if (mPaintView == null)
		{
			mPaintView = new PdfPaintView(mContext, this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			addView(mPaintView, rlp);
			if (mRecorder != null)
				mPaintView.setRecorder(mRecorder);
			if (mShareManager != null)
				mPaintView.setShareManaget(mShareManager);
		}
		else
		{
			mPaintView.clearCanvas(false);
			mPaintView.setEdited(false);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bmp, float decode_ratio)
	{
		setImageBitmap(bmp, decode_ratio, true);
	}

	/**
	 * isClear decides whether the strokes on an existing paint layer are wiped when the bitmap is
	 * replaced.
	 */
	public void setImageBitmap(Bitmap bmp, float decode_ratio, boolean isClear)
	{
		mBitmapDecodeRatio = decode_ratio;
		mSuppMatrix.set(mBaseMatrix);
		mBitmap = bmp;

		// The target area is the screen minus the left strip, and minus the top bar once for
		// recorder or player hosts and twice for an imported course. Example: a 1920x1080 screen
		// with a top height of 60 gives 1020 for a recorder and 960 for an imported course.
		DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels - MyApplication.getLeftW();
		int height = mContext instanceof RecorderView.IRecorderActivity ? dm.heightPixels - MyApplication.getTopH()
				: mContext instanceof BaseImportedCourse ? dm.heightPixels - MyApplication.getTopH() * 2
						: mContext instanceof IPlayerActivity ? dm.heightPixels - MyApplication.getTopH()
								: dm.heightPixels;

		if (getBitmapWidth() != 0 && width != 0
				&& (getBitmapHeight() * 1.0 / getBitmapWidth()) >= (height * 1.0 / width))
		{
			mScaleType = ImageView.ScaleType.FIT_CENTER;
		}
		else
		{
			mScaleType = ImageView.ScaleType.FIT_CENTER;
		}
		mImageView.setScaleType(mScaleType);

		mImageView.setImageBitmap(bmp);

		getBitmapRect(mScaleType, getBitmapWidth(), getBitmapHeight());

		if (mPaintView == null)
		{
			mPaintView = new PdfPaintView(mContext, this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			addView(mPaintView, rlp);
			if (mRecorder != null)
				mPaintView.setRecorder(mRecorder);
			if (mShareManager != null)
				mPaintView.setShareManaget(mShareManager);
		}
		else
		{
			if (isClear)
			{
				mPaintView.clearCanvas(false);
				mPaintView.setEdited(false);
			}
		}
	}

	public void setImageBitmapWidthAndHeight(PageInfo pageInfo, int width, int height, boolean isClear)
	{
		mBitmapDecodeRatio = 1.0f;
		mPageInfo = pageInfo;
		mSuppMatrix.set(mBaseMatrix);
		// With no bitmap, getBitmapWidth and getBitmapHeight fall back to the board size of
		// pageInfo, then to the view size.
		mBitmap = null;

		mImageView.setImageBitmap(mBitmap);

		if (getBitmapWidth() != 0 && width != 0
				&& (getBitmapHeight() * 1.0 / getBitmapWidth()) >= (height * 1.0 / width))
		{
			mScaleType = ImageView.ScaleType.FIT_CENTER;
		}
		else
		{
			mScaleType = ImageView.ScaleType.FIT_CENTER;
		}

		// Before the first layout the view has no size, so the rect is left to onLayout, which
		// sets mFinishInflate at its end.
		if (mFinishInflate)
		{
			getBitmapRect(mScaleType, getBitmapWidth(), getBitmapHeight());
		}

		if (mPaintView == null)
		{
			mPaintView = new PdfPaintView(mContext, this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			addView(mPaintView, rlp);
			if (mRecorder != null)
				mPaintView.setRecorder(mRecorder);
			if (mShareManager != null)
				mPaintView.setShareManaget(mShareManager);
		}
		else
		{
			if (isClear)
			{
				mPaintView.clearCanvas(false);
				mPaintView.setEdited(false);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The UI model is recorded whenever the laid-out size no longer matches the page size, but
		// it is only applied outside preview mode.
		if ((getPageWidth() == 0) || (getPageWidth() != getWidth()) || (getPageHeight() != getHeight()))
		{
			mDataGuesser.put(new DataGuesser.UIModel(getWidth(), getHeight()));
			if (!mIsPreView)
				updateUIModel(mDataGuesser);
		}
		// Once a content size is known, the rect and model are refreshed and the strokes are
		// rescaled to the new layout.
		if (getBitmapWidth() > 0 && getBitmapHeight() > 0)
		{
			getBitmapRect(mScaleType, getBitmapWidth(), getBitmapHeight());
			mDataGuesser.put(new DataGuesser.UIModel(getWidth(), getHeight()));
			if (!mIsPreView)
				updateUIModel(mDataGuesser);
			mPaintView.updateStrokes();
		}
		else
		{
			// Without content size and while no video plays, the page size is used if known;
			// otherwise the rect is the view's own bounds.
			if (!mbVideoPlaying)
				if (getPageWidth() > 0 && getPageHeight() > 0)
				{
					getBitmapRect(mScaleType, getPageWidth(), getPageHeight());
				}
				else
				{
					mBitmapRect.set(l, t, r, b);
				}
		}
		mFinishInflate = true;
	}

	@Override
	public void resume()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void revertView(boolean isSent)
	{
		// Scale is reset to 1 around the view center before the bitmap is moved back into place.
		zoomTo(1, getWidth() / 2, getHeight() / 2);

		RectF rt = getCurrentBitmapRect();
		if (rt != null)
		{
			int bmp_width = getBitmapWidth();
			int bmp_height = getBitmapHeight();

			PointF offsetPos = getCenterOffset(bmp_width, bmp_height);
			if (null != offsetPos)
			{
				// Example: a bitmap rect at (30, -10) with center offset (0, 100) is translated by
				// (-30, 110).
				postTranslate(-rt.left + offsetPos.x, -rt.top + offsetPos.y);
			}
			sendZoom(isSent, true);
			mPaintView.resetConstantValue();
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The detector sees every event before normal dispatch, even ones a child then consumes.
		mGD.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only single tap up reports the event as handled; every other gesture returns false or does
	 * nothing.
	 */
	public class MyGestureListener implements GestureDetector.OnGestureListener
	{

		public boolean onSingleTapUp(MotionEvent e)
		{

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{

		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}
	}

	// Falls back to the page's board size, then to the view size, when no bitmap is set
	private int getBitmapWidth()
	{
		return (mBitmap != null ? mBitmap.getWidth() : (mPageInfo != null && mPageInfo.getBoardWidth() > 0) ? mPageInfo
				.getBoardWidth() : getWidth());
	}

	/**
	 * Uses the same fallback order as the width.
	 */
	private int getBitmapHeight()
	{
		return (mBitmap != null ? mBitmap.getHeight() : (mPageInfo != null && mPageInfo.getBoardHeight() > 0) ? mPageInfo
				.getBoardHeight() : getHeight());
	}

	public PageInfo.COMMAND_TYPE getCommandType()
	{
		return mToutchType;
	}

	/**
	 * A null or other parent gives page 0.
	 */
	@Override
	public int getCurrentPage()
	{
		return mParent instanceof PdfRecorderView ? ((PdfRecorderView) mParent).getCurrentPageId()
				: (mParent instanceof PdfPlayerView ? ((PdfPlayerView) mParent).getCurrentPageId() : 0);
	}
}
