/*
 * Wraps duration, path, album, title and artist as strings, plus one cover bitmap, under code
 * -65532. The getters read them back by fixed position.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.graphics.Bitmap;

import com.jaldetec.bitmap.BitmapSpyManager;
import com.jaldetec.net.NetDataStringsBitmaps;

public class Data_MusicPlayed extends NetDataStringsBitmaps 
{
	public Data_MusicPlayed(BitmapSpyManager spy)
	{
		// Duration becomes the string "0" and every other item is null.
		this(0, null, null, null, null, null, spy);
	}
	
	public Data_MusicPlayed(int duration, String path, String album, String title, String artist, Bitmap cover, BitmapSpyManager spy) 
	{
		super(-65532, 
				toStringArray(String.valueOf(duration), path, album, title, artist), 
				toBitmapArray(cover), 
				spy);
	}
	
	private static String[] toStringArray(String... s) {return s;}
	private static Bitmap[] toBitmapArray(Bitmap... b) {return b;}

	public int getDuration() 
	{
		int retVal = 0;
		try
		{
			// Duration travels as decimal text in string 0. Null or non-numeric text throws
			// NumberFormatException, which leaves the result at 0.
			Integer i = Integer.valueOf(getString(0));
			retVal = i.intValue();
		}
		catch (NumberFormatException e) {}
		return retVal;
	}
	
	public String getPath()
	{
		return getString(1);
	}
	
	public String getAlbum()
	{
		return getString(2);
	}
	
	public String getTitle()
	{
		return getString(3);
	}
	
	public String getArtist()
	{
		return getString(4);
	}
	
	public Bitmap getCover()
	{
		return getBitmap(0);
	}
}
