/*
 * Packs a playback position and the track path, album, title and artist as five ordered strings.
 * The position is stored as decimal text at index 0. getPosition parses it and returns 0 when it
 * is missing or not a number.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataStrings;

public class Data_MusicContinued extends NetDataStrings {

	public Data_MusicContinued() {
		this(0, null, null, null, null);
	}
	public Data_MusicContinued(int position, 
			String path, String album, String title,
			String artist) {
		super(-65529, 
				new String[] {String.valueOf(position), 
				path, album, title, artist});
	}
	public int getPosition() {
		try {
			return Integer.valueOf(getString(0));
		} catch (NumberFormatException e) {
			return 0;
		}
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
