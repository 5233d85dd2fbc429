/*
 * Wraps a file-browse entry and its optional thumbnail so that lists of them can be compared and
 * sorted by file title.
 */
package com.iflytek.mcv.data;

import android.graphics.Bitmap;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

public class AirFileInfo implements Comparable<AirFileInfo> {

	public UserResults.FileBrowseInfo mInfo = null;
	public Bitmap mThumb = null;

	/**
	 * Copy constructor; it shares the same info and bitmap references rather than duplicating
	 * them.
	 */
	public AirFileInfo(AirFileInfo info) {
		mInfo = info.mInfo;
		mThumb = info.mThumb;
	}

	public AirFileInfo(UserResults.FileBrowseInfo info) {
		mInfo = info;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AirFileInfo))
			return false;
		AirFileInfo cur = (AirFileInfo) o;

		// Equality ignores case and the thumbnail, so titles "Math" and "MATH" match; a null mInfo
		// throws NullPointerException.
		return mInfo.getFileTitle().equalsIgnoreCase(cur.mInfo.getFileTitle());
	}

	@Override
	public int compareTo(AirFileInfo other) {
		// A collator for the Chinese locale orders titles by that locale's collation rules instead
		// of raw char codes, and a new one is fetched on each comparison.
		Collator cmp = Collator.getInstance(Locale.CHINESE);

		CollationKey key1 = cmp.getCollationKey(this.mInfo.getFileTitle());
		CollationKey key2 = cmp.getCollationKey(other.mInfo.getFileTitle());

		return key1.compareTo(key2);
	}
}
