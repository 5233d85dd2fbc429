/*
 * Single-int reply under code -61423 that encodes the flag as 1 or 0. isOK accepts any positive
 * value.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataInteger;

public class Data_ScreenFetcherRelease_Reply extends NetDataInteger
{
	public Data_ScreenFetcherRelease_Reply() {super(-61423);}
	
	public Data_ScreenFetcherRelease_Reply(boolean isOK) 
	{
		super(-61423, isOK ? 1 : 0);
	}
	
	public boolean isOK()
	{
		return getInteger() > 0;
	}
}
