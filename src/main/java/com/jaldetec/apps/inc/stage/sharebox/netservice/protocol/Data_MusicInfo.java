/*
 * Packs position, duration, path, album, title, artist and a playing flag as seven ordered
 * strings, under the music info request's type constant. The numbers parse back to 0 when missing
 * or non-numeric. The flag reads false unless its text is "true", ignoring case. The no-argument
 * constructor gives zeros, nulls and not playing.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataStrings;

public class Data_MusicInfo extends NetDataStrings {

	public Data_MusicInfo() {
		this(0, 0, null, null, null, null, false);
	}
	public Data_MusicInfo(int currentPosition, int duration, 
			String path, String album, String title,
			String artist, boolean isPlaying) {
		super(-65527, 
				new String[] {String.valueOf(currentPosition), String.valueOf(duration), 
				path, album, title, artist, String.valueOf(isPlaying)});
	}
	public int getPosition() {
		try {
			return Integer.valueOf(getString(0));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public int getDuration() {
		try {
			return Integer.valueOf(getString(1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public String getPath() {
		return getString(2);
	}
	public String getAlbum() {
		return getString(3);
	}
	public String getTitle() {
		return getString(4);
	}
	public String getArtist() {
		return getString(5);
	}
	public boolean isPlaying() {
		return Boolean.valueOf(getString(6));
	}
}
