/*
 * Packs two integer error codes and the track path, album, title and artist as six ordered
 * strings. Both codes are stored as decimal text at indices 0 and 1. Their getters parse them back
 * and return 0 for a missing or non-numeric value, and the metadata getters start at index 2.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

import com.jaldetec.net.NetDataStrings;

public class Data_MusicError extends NetDataStrings {

	public Data_MusicError() {
		this(0, 0, null, null, null, null);
	}
	public Data_MusicError(int errorCode, int errorCodeExtra,
			String path, String album, String title,
			String artist) {
		super(-65528, 
				new String[] {String.valueOf(errorCode),
					String.valueOf(errorCodeExtra),
					path, album, title, artist});
	}
	public int getErrorCode() {
		try {
			return Integer.valueOf(getString(0));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public int getErrorCodeExtra() {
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
}
