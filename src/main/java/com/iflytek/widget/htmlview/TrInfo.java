/*
 * Holds one table row: its index, width and the list of its cells.
 */
package com.iflytek.widget.htmlview;

import java.util.ArrayList;

public class TrInfo {
	private int trIndex = 0;
	private float width = 0;

	public float getWidth() {
		return width;
	}


	public void setWidth(float width) {
		this.width = width;
	}

	private ArrayList<TdInfo> tds = new ArrayList<TdInfo>();

	/**
	 * Returns the live list, so cells added by callers become part of this row.
	 */
	public ArrayList<TdInfo> getTds() {
		return tds;
	}

	public void setTds(ArrayList<TdInfo> tds) {
		this.tds = tds;
	}

	public int getTrIndex() {
		return trIndex;
	}

	public void setTrIndex(int trIndex) {
		this.trIndex = trIndex;
	}
	
}
