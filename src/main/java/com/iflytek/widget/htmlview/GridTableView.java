/*
 * Lays out a table as a horizontal GridLayout of TableTdView cells built from TableInfo rows.
 * Before that, reviseIndex shifts each cell's tdIndex for colspans within its row and then for
 * rowspans reaching lower rows. A grey stroke paint is made only for a bordered table; it frames
 * the grid and is passed to each cell. getViewDrawable snapshots the grid into a BitmapDrawable
 * fitted to a width.
 */
package com.iflytek.widget.htmlview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格生成器
 * 
 */
public class GridTableView extends GridLayout {
	private TableInfo mTableInfo;
	private Paint mBorderPaint;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param tableInfo
	 *            表格信息
	 */
	public GridTableView(Context context, TableInfo tableInfo) {
		super(context);
		mBorderPaint = null;
		setBackgroundColor(0xffffffff);
		mTableInfo = tableInfo;
		initialize();
	}

	/**
	 * 初始化数据
	 */
	private void initialize() {
		// 0 is GridLayout.HORIZONTAL, so cells fill each row left to right.
		setOrientation(0);  
		if (mTableInfo != null) {
			if (mTableInfo.getBorder() > 0) {
				mBorderPaint = new Paint();
				mBorderPaint.setColor(Color.parseColor("#555555"));
				mBorderPaint.setStyle(Paint.Style.STROKE);
			}
			createTable();
		}
	}

	private void createTable() {
		reviseIndex();
		for (int i = 0; i < mTableInfo.getTrs().size(); i++) {
			ArrayList<TdInfo> tds = mTableInfo.getTrs().get(i).getTds();
			for (TdInfo tdInfo : tds) {
				TableTdView tdView = new TableTdView(getContext(), tdInfo, mTableInfo.getBorder());
				tdView.setBorderPaint(mBorderPaint);
				addView(tdView);
			}
		}
	}

	private void reviseIndex() {
		ArrayList<TrInfo> trs = mTableInfo.getTrs();
		int i = 0;
		for (i = 0; i < trs.size(); i++) {
			ArrayList<TdInfo> tds = trs.get(i).getTds();
			reviseTdIndexByColspan(tds, 0, tds.size(), 0);
		}

		// Rows run top to bottom, so a shift from an earlier row's rowspan is already in a lower
		// cell's tdIndex before that cell's own rowspan is applied.
		for (i = 0; i < trs.size(); i++) {
			ArrayList<TdInfo> tds = trs.get(i).getTds();
			for (int j = 0; j < tds.size(); j++) {
				TdInfo tdInfo = tds.get(j);
				int rowSpan = tdInfo.getRowspan();
				if (rowSpan > 1) {
					// 向下递进
					if (i + 1 < trs.size()) {
						// A colspan of 1 gives offset 1, colspan 2 gives 2, and colspan 3 gives 3.
						int colspanOffset = 1;
						if (tdInfo.getColspan() > 1) {
							colspanOffset = tdInfo.getColspan();
						}
						
						// Covers the rowSpan - 1 rows below this one: rowspan 3 at row 0 revises
						// rows 1 and 2.
						reviseTdIndexByRowspan(i + 1, i + rowSpan,
								tdInfo.getTdIndex(), colspanOffset);
					}
				}
			}
		}
	}

	/**
	 * Adds offset to each cell from start on. At the first cell spanning several columns it
	 * recurses on the remaining cells with offset plus colspan - 1, then breaks so no cell shifts
	 * twice. tdIndex 0,1,2 with colspans 2,1,1 become 0,2,3.
	 */
	private void reviseTdIndexByColspan(ArrayList<TdInfo> tds, int start,
			int end, int offset) {
		int i = start;
		for (i = start; i < end; i++) {
			TdInfo tdInfo = tds.get(i);
			tdInfo.setTdIndex(tdInfo.getTdIndex() + offset);
			int colspan = tdInfo.getColspan();
			// 往后递进
			if (colspan > 1) {
				if (i + 1 < end) {
					reviseTdIndexByColspan(tds, i + 1, end, offset + colspan - 1);
				}

				break;
			}
		}
	}

	private void reviseTdIndexByRowspan(int start, int end, int tdIndex,
			int offset) {
		if (end > mTableInfo.getTrs().size()) {
			end = mTableInfo.getTrs().size();
		}

		for (int i = start; i < end; i++) {
			ArrayList<TdInfo> tds = mTableInfo.getTrs().get(i).getTds();
			for (TdInfo tdInfo : tds) {
				// Only cells at or right of the spanning cell's position move, by its colspan:
				// with tdIndex 1 and colspan 2, a lower cell at 1 goes to 3 while one at 0 stays.
				if (tdInfo.getTdIndex() >= tdIndex) {
					tdInfo.setTdIndex(tdInfo.getTdIndex() + offset);
				}
			}
		}
	}

	@Override
	public void draw(Canvas paramCanvas) {
		super.draw(paramCanvas);
		if (mBorderPaint != null) {
			paramCanvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(),
					mBorderPaint);
		}
	}

	/**
	 * 获取Drawable
	 * 
	 * @param viewWidth
	 *            view的宽度
	 * @return Drawable
	 */
	public Drawable getViewDrawable(int viewWidth) {
		// Size 0 with mode 0 is UNSPECIFIED, so the grid measures to its content. The layout call
		// then gives it those bounds so it can be drawn off screen.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, 0);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, 0);
		measure(widthSpec, heightSpec);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
			return null;
		}
		buildDrawingCache();
		Bitmap bitmap = getDrawingCache();
		BitmapDrawable bd = null;
		
		if (bitmap == null) {
			bitmap = loadBitmapFromView(this);
		}
		bd = new BitmapDrawable(getResources(), bitmap);
		// Only shrinks. An 800x600 table with viewWidth 400 gets scale 0.5 and bounds 400x300,
		// while a narrower table, or viewWidth 0, keeps its natural size.
		if (bd.getIntrinsicWidth() > viewWidth && viewWidth != 0) {
			float scale = (float) viewWidth / (float) bd.getIntrinsicWidth(); // 按照固定宽度显示
			bd.setBounds(0, 0, (int) (scale * bd.getIntrinsicWidth()), (int) (scale * bd.getIntrinsicHeight()));
		} else {
			bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
		}
		return bd;
	}
	
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
	
	/**
	 * 判断是否可以绘制table
	 * 
	 * @return 满足返回true
	 */
	public static boolean canCanvasTable(TableInfo tableInfo) {
		// A table counts as drawable when it declares a positive width or at least one cell has
		// non-empty HTML; a null table gives false.
		if (tableInfo != null) {
			if (tableInfo.getWidth() > 0) {
				return true;
			} else {
				List<TrInfo> trList = tableInfo.getTrs();
				if (trList != null && !trList.isEmpty()) {
					for (TrInfo trInfo : trList) {
						List<TdInfo> tdList = trInfo.getTds();
						for (TdInfo tdInfo : tdList) {
							if (!TextUtils.isEmpty(tdInfo.getHtml())) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
}
