/*
 * Holds four strings under code -65531: path, album, title and artist at positions 0 to 3, read
 * back by index.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataStrings;

public class Data_MusicStopped extends NetDataStrings 
{
	public Data_MusicStopped() 
	{
		// Every item starts null.
		this(null, null, null, null);
	}
	
	public Data_MusicStopped(String path, String album, String title, String artist) 
	{
		super(-65531, toStringArray(path, album, title, artist));
	}
	
	private static String[] toStringArray(String... s) {return s;}

	public String getPath()
	{
		return getString(0);
	}
	
	public String getAlbum()
	{
		return getString(1);
	}
	
	public String getTitle()
	{
		return getString(2);
	}
	
	public String getArtist()
	{
		return getString(3);
	}
}
