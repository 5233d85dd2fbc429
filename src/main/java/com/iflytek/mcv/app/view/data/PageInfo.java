/*
 * Holds one courseware page: its kind, source path, page number, size, crop offset and scale, and
 * board size. The constructor chooses the page number from the kind. Inserted images, and
 * whiteboards whose path is not SRC_WB, are moved into the range that starts at IMAGE_START_INDEX,
 * while other pages keep the number they were given. The static helpers convert between 1-based
 * page numbers and 0-based indexes and leave inserted ids unchanged. Two pages count as equal when
 * their page numbers match.
 */
package com.iflytek.mcv.app.view.data;

import com.iflytek.mcv.data.CoursewareIni;

public class PageInfo 
{
	public enum PAGE_TYPE
	{
		PDF_IMAGE,
		IMAGE,
		WHITEBOARD,
		VIDEO,
		H5
	}
	
	public enum COMMAND_TYPE
	{
		pdf,	//Pdf
		h5,		//H5
		cls,	//本地课件
		rfb, 	//远程屏幕控制
		wb,		//空白板
		pdf_play, //文档播放
		h5_play
	}
	//文档当前页
	public static int PdfCurrentPage = 0;
	//H5当前页
	public static int H5CurrentPage = 0;
	
	//插入页的页号从10000开始
	public final static int IMAGE_START_INDEX = 10000;
	//画线
	public final static int MODE_DRAW_LINE = 1;
	//画曲线
	public final static int MODE_DRAW_CURVE = 2;
	//橡皮擦线
	public final static int MODE_ERASER_LINE = 3;
	//橡皮
	public final static int MODE_ERASER_NORMAL = 4;
	//激光笔
	public final static int MODE_LASER = 5;
	//截屏
	public final static int MODE_CROP = 6;
	//翻页
	public final static int MODE_SLIDE = 7;
	//橡皮擦-清空
	public final static int MODE_ERASER_ALL = 8;
	//远程屏幕控制
	public final static int MODE_RFB = 9;
	//none
	public final static int MODE_NONE = 0;
	
	public final static String SRC_GOTO = "cmd:goto";
	public final static String SRC_WB = "cmd:wb";
	
	public int mH5Index = 0;
	public PAGE_TYPE mPageType;
	public String mPath;
	public long mPageNo; 
	public float mPageWidth = 0;    //W/H
	public float mPageHeight = 0;
	
	public float mX = 0;  //Crop begin point
	public float mY = 0;
	public float mScale = 1f;
	
	public int mBoardWidth = 0;
	public int mBoardHeight = 0;
	
	public PageInfo (int pageNo, PAGE_TYPE type, String path, int w, int h) 
	{
		mPageType = type;
		mPath = path;
		switch (mPageType) 
		{
			case WHITEBOARD:
				// A whiteboard whose path is SRC_WB keeps the given number; any other whiteboard
				// is treated as an inserted page.
				if (SRC_WB.equals(path))
					mPageNo = pageNo;
				else 
					mPageNo = getInsertPageId(pageNo);
				break;
			case IMAGE:
				mPageNo = getInsertPageId(pageNo);
				break;
			case H5:
			case PDF_IMAGE:
			case VIDEO:
			default:
				mPageNo = pageNo;
				break;
		}

		mPageWidth = w;
		mPageHeight = h;
	}
	
	/**
	 * Example: 5 becomes 10005, and 10005 stays 10005, so applying this twice gives the same id.
	 */
	public static long getInsertPageId(long pageId)
	{
		if (pageId < IMAGE_START_INDEX)
			pageId += IMAGE_START_INDEX;
		
		return pageId;
	}
	
	/**
	 * Turns a 1-based page number into a 0-based index, so 3 gives 2; 0, negatives and inserted
	 * ids of 10000 or more pass through unchanged.
	 */
	public static int getPageIndex(int pageNo)
	{
		if (pageNo > 0 && pageNo < IMAGE_START_INDEX)
			pageNo --;
		
		return pageNo;
	}
	
	/**
	 * Inverse of getPageIndex: index 2 gives 3, while negatives and inserted ids pass through
	 * unchanged.
	 */
	public static int getPageNo(int pageIndex)
	{
		if (pageIndex >= 0 && pageIndex < IMAGE_START_INDEX)
			pageIndex ++;
		
		return pageIndex;
	}
	
	public PAGE_TYPE getPageType() 
	{
		return mPageType;
	}
	
	public String getPath()
	{
		return mPath;
	}
	
	public long getPageNo() 
	{	
		return mPageNo;
	}
	
	public float getPageWidth()
	{
		return mPageWidth;
	}
	
	public float getPageHeight()
	{
		return mPageHeight;
	}
	
	public float getScale()
	{
		return mScale;
	}
	
	public float getX() 
	{
		return mX;
	}
	
	public float getY() 
	{
		return mY;
	}
	
	public int getH5Index()
	{
		return mH5Index;
	}
	
	public void setH5Index(int index)
	{
		mH5Index = index;
	}
	
	public void setScale(float x, float y, float scale)
	{
		mScale = scale;
		mX = x;
		mY = y;
	}
	
	/**
	 * Also writes the size into CoursewareIni, so code that reads it sees this page's size.
	 */
	public void setSize(float width, float height)
	{
		mPageWidth = width;
		mPageHeight = height;
		CoursewareIni.setVWidth(mPageWidth);
		CoursewareIni.setVHeight(mPageHeight);
	}
	
	public void setBoardSize(int boardWidth, int boardHeight)
	{
		mBoardWidth = boardWidth;
		mBoardHeight = boardHeight;
	}
	
	public int getBoardWidth()
	{
		return mBoardWidth;
	}
	
	public int getBoardHeight()
	{
		return mBoardHeight;
	}

	public void setPath(String path) {
		mPath = path;	
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o instanceof PageInfo) {
			PageInfo pi = (PageInfo) o;
			if (pi.mPageNo == mPageNo)
				return true;
		}
		return false;
	}
}
