/*
 * Empty-payload message under code -65525, shared with Data_MusicVolumeReply.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

public class Data_MusicVolumeRequest extends NetDataEmpty 
{
	public Data_MusicVolumeRequest() {super(-65525);}
}
