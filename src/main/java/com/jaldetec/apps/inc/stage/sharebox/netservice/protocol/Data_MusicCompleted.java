/*
 * Packs a has-next flag and the track path, album, title and artist as five ordered strings. The
 * flag is stored as text and read back with Boolean.valueOf, so anything other than "true"
 * (ignoring case) reads as false.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataStrings;

public class Data_MusicCompleted extends NetDataStrings {

	public Data_MusicCompleted() {
		this(true, null, null, null, null);
	}
	public Data_MusicCompleted(boolean isNextExists,
			String path, String album, String title,
			String artist) {
		super(-65520, 
				new String[] {String.valueOf(isNextExists), 
				path, album, title, artist});
	}
	public boolean isNext() {
		return Boolean.valueOf(getString(0));
	}
	public String getPath() {
		return getString(1);
	}
	public String getAlbum() {
		return getString(2);
	}
	public String getTitle() {
		return getString(3);
	}
	public String getArtist() {
		return getString(4);
	}
}
