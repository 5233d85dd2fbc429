/*
 * Keeps an ordered list of BitmapData and frees bitmaps through the spy manager. release(false)
 * keeps the inclusive index window [top, bottom]: with top 2, bottom 4 and seven entries, it frees
 * entries 0, 1, 5 and 6. release(true) frees every entry.
 */
package com.jaldetec.bitmap;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class BitmapDataSet extends ArrayList<BitmapData>{
	private BitmapSpyManager mSpy;
	private int mTUI;
	private int mBUI;
	
	public BitmapDataSet(BitmapSpyManager spy){
		mSpy = spy;
		mTUI = 0;
		mBUI = 0;
	}
	
	public void setTopUsingIndex(int TUI){
		mTUI = TUI;
	}
	
	public void setBottomUsingIndex(int BUI){
		mBUI = BUI;
	}
	
	public void release(boolean pAll) {
		if(mSpy != null){
	    	int count = 0;
	    	for(BitmapData p : this){
	    		if((pAll || !((count >= mTUI) && (count <= mBUI)))){
		    		if(p.bmp != null && !p.bmp.isRecycled()){
			    		mSpy.recycle(p.bmp);
			    		p.bmp = null;
		    		}
		    	}
	    		++count;
	    	}
		}
	}
}
