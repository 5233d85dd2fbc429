/*
 * Packs four strings and one cover bitmap under code -65522. Unlike Data_MusicPlayed, artist comes
 * before title here, and the getters follow that order.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import android.graphics.Bitmap;

import com.jaldetec.bitmap.BitmapSpyManager;
import com.jaldetec.net.NetDataStringsBitmaps;

public class Data_PlayMusic extends NetDataStringsBitmaps 
{
	public Data_PlayMusic(BitmapSpyManager spy)
	{
		// Passes only the code and spy, with no strings or bitmaps.
		super(-65522, spy);
	}
	
	public Data_PlayMusic(String path, String album, String artist, String title, Bitmap cover, BitmapSpyManager spy) 
	{
		// String order is path, album, artist, title, matching getter indexes 0 to 3.
		super(-65522, 
				toStringArray(path, album, artist, title), 
				toBitmapArray(cover), 
				spy);
	}
	
	private static String[] toStringArray(String... s) {return s;}
	private static Bitmap[] toBitmapArray(Bitmap... b) {return b;}
	
	public String getPath()
	{
		return getString(0);
	}
	
	public String getAlbum()
	{
		return getString(1);
	}
	
	public String getArtist()
	{
		return getString(2);
	}
	
	public String getTitle()
	{
		return getString(3);
	}
	
	public Bitmap getCover()
	{
		return getBitmap(0);
	}
}
