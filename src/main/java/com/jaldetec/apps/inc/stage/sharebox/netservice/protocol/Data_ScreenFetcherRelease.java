/*
 * Empty-payload message under code -61423, shared with Data_ScreenFetcherRelease_Reply.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_ScreenFetcherRelease extends NetDataEmpty
{
	public Data_ScreenFetcherRelease() {super(-61423);}
}
