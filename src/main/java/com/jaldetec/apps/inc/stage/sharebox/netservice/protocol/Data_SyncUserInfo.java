/*
 * Carries an account, a nickname and an icon bitmap under code -65524, which Data_SyncDeviceInfo
 * also uses. They are read back by position.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.graphics.Bitmap;

import com.jaldetec.bitmap.BitmapSpyManager;
import com.jaldetec.net.NetDataStringsBitmaps;

public class Data_SyncUserInfo extends NetDataStringsBitmaps 
{
	public Data_SyncUserInfo(BitmapSpyManager spy)
	{
		super(-65524, spy);
	}
	
	public Data_SyncUserInfo(String account, String nickname, Bitmap icon, BitmapSpyManager spy) 
	{
		super(-65524, 
				toStringArray(account, nickname), 
				toBitmapArray(icon), 
				spy);
	}
	
	private static String[] toStringArray(String... s) {return s;}
	private static Bitmap[] toBitmapArray(Bitmap... b) {return b;}

	public String getAccount()
	{
		return getString(0);
	}
	
	public String getNickname()
	{
		// Returns null instead of failing when reading string 1 throws IndexOutOfBoundsException.
		// getAccount has no such guard.
		String retVal = null;
		try
		{
			retVal = getString(1);
		}
		catch (IndexOutOfBoundsException e) {}
		return retVal;
	}
	
	public Bitmap getIcon()
	{
		return getBitmap(0);
	}
}
