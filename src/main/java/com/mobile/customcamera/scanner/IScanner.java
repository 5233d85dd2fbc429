/*
 * Callback contract for reporting a chosen or a finished scan image by its file path.
 */
package com.mobile.customcamera.scanner;

public interface IScanner {
	public void onBitmapSelect(String bitmapPath);
	
	public void onScanFinish(String bitmapPath);
}
