/*
 * A paint layer for PDF pages that takes its command type and page number from the PdfTouchView
 * hosting it. While this view has no size yet (right or bottom still 0), the getView methods
 * report the host's bounds instead. getCurrentRect maps either mParentRect or those bounds through
 * the image matrix to give the on-screen area.
 */
package com.iflytek.mcv.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.iflytek.mcv.app.view.data.PageInfo;

public class PdfPaintView extends PaintView
{

	private PdfTouchView mParent = null;
	private PageInfo.COMMAND_TYPE mToutchType = PageInfo.COMMAND_TYPE.pdf;

	public PdfPaintView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public PdfPaintView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PdfPaintView(Context context, PageInfo.COMMAND_TYPE ct)
	{
		super(context);
		mToutchType = ct;
	}

	/**
	 * The command type is copied once from the host at construction time.
	 */
	public PdfPaintView(Context context, PdfTouchView view)
	{
		super(context);
		mParent = view;
		mToutchType = mParent.getCommandType();
	}

	public PdfPaintView(Context context, boolean bShareView)
	{
		super(context);
	}

	@Override
	public PageInfo.COMMAND_TYPE getCommandType()
	{
		return mToutchType;
	}

	@Override
	protected int getPenInfoWitch(WBPathInfo pathinfo)
	{
		// The byte cast keeps only the low eight bits, so for example a width of 300 becomes 44.
		return (byte) pathinfo.width;
	}

	public int getViewLeft()
	{
		// Example: before layout, getRight() is 0, so a host at left 120 gives 120; after layout,
		// this view's own left is used.
		return (super.getRight() == 0 && mParent != null) ? mParent.getLeft() : super.getLeft();
	}

	public int getViewTop()
	{
		return (super.getBottom() == 0 && mParent != null) ? mParent.getTop() : super.getTop();
	}

	public int getViewWidth()
	{
		return (super.getRight() == 0 && mParent != null) ? mParent.getWidth() : super.getWidth();
	}

	public int getViewHeight()
	{
		return (super.getBottom() == 0 && mParent != null) ? mParent.getHeight() : super.getHeight();
	}

	@Override
	public RectF getCurrentRect()
	{
		// mapRect overwrites rect in place with the matrix-transformed bounds, so a fresh copy is
		// made first.
		Matrix m = getImageViewMatrix();
		RectF rect = null;
		if (mParentRect != null)
		{
			rect = new RectF(mParentRect);
		}
		else
		{
			rect = new RectF(getViewLeft(), getViewTop(), getViewLeft() + getViewWidth(), getViewTop() + getViewHeight());
		}
		m.mapRect(rect);
		return rect;
	}

	@Override
	public int getCurrentPage()
	{
		// Without a host view the page is always 0.
		return mParent != null ? mParent.getCurrentPage() : 0;
	}

}
