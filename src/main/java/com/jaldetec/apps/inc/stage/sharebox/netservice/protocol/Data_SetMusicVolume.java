/*
 * Single-int message under code -65519 whose one integer is read back by getVolume.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataInteger;

public class Data_SetMusicVolume extends NetDataInteger 
{
	public Data_SetMusicVolume() {super(-65519);}
	
	public Data_SetMusicVolume(int volume) 
	{
		super(-65519, volume);
	}
	
	public int getVolume() {return getInteger();}
}
