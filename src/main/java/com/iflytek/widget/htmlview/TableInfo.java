/*
 * Mutable holder for one table's rows, border, width and current row and cell indexes.
 */
package com.iflytek.widget.htmlview;

import java.util.ArrayList;

public class TableInfo {
	/**
	 * Cursors start at 0; this class only stores them and never advances them.
	 */
	private int trIndex = 0;
	private int tdIndex = 0;

	private int border = 0;
	private float width = 0;

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	private ArrayList<TrInfo> trs = new ArrayList<TrInfo>();


	/**
	 * Returns the live list, so rows added by callers change this table.
	 */
	public ArrayList<TrInfo> getTrs() {
		return trs;
	}

	public void setTrs(ArrayList<TrInfo> trs) {
		this.trs = trs;
	}

	public int getTrIndex() {
		return trIndex;
	}

	public void setTrIndex(int trIndex) {
		this.trIndex = trIndex;
	}

	public int getTdIndex() {
		return tdIndex;
	}


	public void setTdIndex(int tdIndex) {
		this.tdIndex = tdIndex;
	}


	public int getBorder() {
		return border;
	}

	public void setBorder(int border) {
		this.border = border;
	}
}
