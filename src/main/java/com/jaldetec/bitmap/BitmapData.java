/*
 * Pairs one bitmap with the bUpdate flag, which BitmapAsyncLoader sets while a load for it is in
 * flight.
 */
package com.jaldetec.bitmap;

import android.graphics.Bitmap;

public class BitmapData {
	public boolean bUpdate;
	public Bitmap bmp;
	public BitmapData(){
		bmp = null;
    	bUpdate = false;
	}
	
	/**
	 * Copies the pixels into a new mutable bitmap, so bd.bmp must be non-null.
	 */
	public BitmapData(BitmapData bd){
		bUpdate = new Boolean(bd.bUpdate);
		bmp = bd.bmp.copy(bd.bmp.getConfig(), true);
	}
	
	public BitmapData(Bitmap bitmap, boolean bUpdate){
		this.bUpdate = bUpdate;
		bmp = bitmap;
	}
}
