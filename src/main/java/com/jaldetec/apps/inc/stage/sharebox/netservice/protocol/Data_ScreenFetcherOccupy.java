/*
 * Two-int message under code -61424, shared with Data_ScreenFetcherOccupy_Reply. Width is int 0
 * and height is int 1.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataIntegers;

public class Data_ScreenFetcherOccupy extends NetDataIntegers
{
	public Data_ScreenFetcherOccupy() {super(-61424);}
	
	public Data_ScreenFetcherOccupy(int width, int height) 
	{
		super(-61424, width, height);
	}
	
	public int getWidth()
	{
		return getInteger(0);
	}
	
	public int getHeight()
	{
		return getInteger(1);
	}
}
