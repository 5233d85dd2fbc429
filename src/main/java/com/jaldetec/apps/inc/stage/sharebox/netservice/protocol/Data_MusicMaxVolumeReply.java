/*
 * Integer reply carrying the maximum volume, under the max-volume request's type constant;
 * getVolume returns the stored integer.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataInteger;

public class Data_MusicMaxVolumeReply extends NetDataInteger {

	public Data_MusicMaxVolumeReply() {
		super(-65518);
	}
	public Data_MusicMaxVolumeReply(int maxVolume) {
		super(-65518, maxVolume);
	}
	
	public int getVolume() {
		return getInteger();
	}
}
