/*
 * Single-int message under code -65525, the code Data_MusicVolumeRequest also uses. getVolume
 * returns that int.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataInteger;

public class Data_MusicVolumeReply extends NetDataInteger 
{
	public Data_MusicVolumeReply() {super(-65525);}
	
	public Data_MusicVolumeReply(int volume) 
	{
		super(-65525, volume);
	}
	
	public int getVolume() {return getInteger();}
}
