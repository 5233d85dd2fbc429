/*
 * Carries three strings and one icon bitmap under code -65524, the same code Data_SyncUserInfo
 * uses. They are read back by position: name, model, brand, then the icon.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.graphics.Bitmap;

import com.jaldetec.bitmap.BitmapSpyManager;
import com.jaldetec.net.NetDataStringsBitmaps;

public class Data_SyncDeviceInfo extends NetDataStringsBitmaps 
{
	public Data_SyncDeviceInfo(BitmapSpyManager spy)
	{
		super(-65524, spy);
	}
	
	public Data_SyncDeviceInfo(String name, String model, String brand, Bitmap icon, BitmapSpyManager spy) 
	{
		super(-65524, 
				toStringArray(name, model, brand), 
				toBitmapArray(icon), 
				spy);
	}
	
	private static String[] toStringArray(String... s) {return s;}
	private static Bitmap[] toBitmapArray(Bitmap... b) {return b;}

	public String getDeviceName()
	{
		return getString(0);
	}
	
	public String getDeviceModel()
	{
		String retVal = null;
		// If reading string 1 throws IndexOutOfBoundsException, the method returns null instead of
		// failing. getDeviceName has no such guard.
		try
		{
			retVal = getString(1);
		}
		catch (IndexOutOfBoundsException e) {}
		return retVal;
	}
	
	public String getDeviceBrand()
	{
		String retVal = null;
		// The same guard applies to string 2.
		try
		{
			retVal = getString(2);
		}
		catch (IndexOutOfBoundsException e) {}
		return retVal;
	}
	
	public Bitmap getDeviceIcon()
	{
		return getBitmap(0);
	}
}
