package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataEmpty;

/**
 * @Description requests the playback status & playback position of the current Music player.
 */
public class Data_MusicInfoRequest extends NetDataEmpty {

	/**
	 * Shares tag -65527 with Data_MusicInfo, the reply that answers it.
	 */
	public Data_MusicInfoRequest() {
		super(-65527);
	}
}
