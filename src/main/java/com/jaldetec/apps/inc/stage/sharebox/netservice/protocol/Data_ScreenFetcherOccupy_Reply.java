/*
 * Single-int reply under code -61424 that stores the flag as 1 or 0. isOK treats any positive
 * value as success.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataInteger;

public class Data_ScreenFetcherOccupy_Reply extends NetDataInteger
{
	public Data_ScreenFetcherOccupy_Reply() {super(-61424);}
	
	public Data_ScreenFetcherOccupy_Reply(boolean isOK) 
	{
		super(-61424, isOK ? 1 : 0);
	}
	
	public boolean isOK()
	{
		return getInteger() > 0;
	}
}
