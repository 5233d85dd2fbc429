/*
 * Carries what is needed to show one page: its type, path, bitmap, decode ratio and position, with
 * PDF_IMAGE as the default type.
 */
package com.iflytek.mcv.app.view.data;

import android.graphics.Bitmap;

public class PageShowData 
{
	public PageInfo.PAGE_TYPE mType;
	public String mPath;
	public Bitmap mBmp;
	public float mDecodeRatio;
	public int mPosition;
	
	public PageShowData() 
	{
		super();
		mPath = null;
		mBmp = null;
		mDecodeRatio = 0;
		mType = PageInfo.PAGE_TYPE.PDF_IMAGE;
	}
}
