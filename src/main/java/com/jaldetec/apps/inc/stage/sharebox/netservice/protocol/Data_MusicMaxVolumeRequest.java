package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

/**
 * @Description requests the maximum music volume.
 */
public class Data_MusicMaxVolumeRequest extends NetDataEmpty {

	public Data_MusicMaxVolumeRequest() {
		// Same tag as Data_MusicMaxVolumeReply, which answers this request.
		super(-65518);
	}
}
