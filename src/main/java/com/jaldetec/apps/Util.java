package com.jaldetec.apps;

import java.io.File;
import java.io.FilenameFilter;

import com.jaldetec.net.Utils;

public class Util
{
	public static byte[] intToByteArray(int value)
	{
		return Utils.intToByteArray(value);
	}
	
	public static int byteArrayToInt(byte[] b)
	{
		return Utils.byteArrayToInt(b);
	}
	
	public static byte[] longToByteArray(long value)
	{
		return Utils.longToByteArray(value);
	}
	
	/**
	 * Smallest power of two not below n (1 for n <= 1), e.g. a sample size for BitmapFactory.
	 */
	public static int nextPowerOf2(int n)
	{
		// e.g. 5 -> 8, 8 -> 8, 0 or negative -> 1.
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}
	
	/**
	 * Deletes the contents of a folder (sub folders too) and keeps the folder itself.
	 * With a filter, only the entries it accepts are deleted; null deletes all.
	 */
	public static void cleanupFolder(String path, FilenameFilter filter)
	{
		File[] files = filter == null ? new File(path).listFiles() : new File(path).listFiles(filter);
		// null when the path is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A folder is emptied before its own delete, since File.delete removes only empty
			// directories; everything inside an accepted folder goes, whatever the filter.
			if (f.isDirectory()) {
				cleanupFolder(f.getAbsolutePath(), null);
			}
			f.delete();
		}
	}
}
